/*
 * Body of a remark submission, filled from a LectureRemarkContent. addFromContent clears id so the
 * body reads as new, and updateFromContent keeps the source id so it points at an existing remark.
 * Both then use copy for the other fields.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;
import java.util.List;

/**
 * 提交点评时的点评内容
 */
public class SLectureRemarkContentArgu implements Serializable {
    /** 修改时是点评的 id */
    public String id;
    public String lectureId;
    public String templateId;
    public String content;
    public List<SRemarkTemplate.VdoingsBean> vdoings;
    public List<MediaItem> medias;

    /** 新点评：取点评的内容 */
    public void addFromContent(LectureRemarkContent remark) {
        id = null;
        copy(remark);
    }

    /** 修改点评：带上点评的 id */
    public void updateFromContent(LectureRemarkContent remark) {
        id = remark.id;
        copy(remark);
    }

    private void copy(LectureRemarkContent remark) {
        lectureId = remark.lectureId;
        templateId = remark.templateId;
        content = remark.content;
        // The lists are assigned by reference, so later changes to the source's lists also show
        // here.
        vdoings = remark.vdoings;
        medias = remark.medias;
    }
}
