/*
 * Collects one remark on a lecture, for one student or for a batch, with scoring items and
 * attached media. setVdoings fills the items from a template, and emptyVdoing checks whether any
 * item is still unscored.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一节课对学员的点评：各评分项的星级和评语。批量点评时 studentIds 是全部学员。
 */
public class LectureRemarkContent implements Serializable {
    /** 已有点评的 id，新点评为空 */
    public String id;
    public String lectureId;
    public String studentId;
    public String studentName;
    public List<String> studentIds;
    /** 批量点评的范围（按出勤情况） */
    public eDataOper attendType;
    /** 是否点评全部学员 */
    public boolean isHasAllRemark;
    /** 修改点评时是否换了模板 */
    public boolean hasUpdTemplate;
    public String templateId;
    public String content;
    public List<SRemarkTemplate.VdoingsBean> vdoings;
    /** 点评带上的语音、视频、图片（上传后的地址） */
    public List<MediaItem> medias;

    /** 用模板的评分项（星级清零）作为点评项 */
    public void setVdoings(SRemarkTemplate template) {
        // vdoings always gets a new list first, so a null template leaves an empty list and clears
        // templateId.
        vdoings = new ArrayList<>();
        if (template == null) {
            templateId = null;
            return;
        }
        templateId = template.id;
        if (template.vdoings != null) {
            for (SRemarkTemplate.VdoingsBean item : template.vdoings) {
                // Copies carry only the id and title, so scores from the template's items are not
                // carried over and the template's own list is not changed.
                SRemarkTemplate.VdoingsBean copy = new SRemarkTemplate.VdoingsBean();
                copy.id = item.id;
                copy.vdoingTitle = item.vdoingTitle;
                vdoings.add(copy);
            }
        }
    }

    /** 没有评分项 */
    /** 还没打分：没有评分项，或有一项还没打星。 */
    public boolean emptyVdoing() {
        if (vdoings == null || vdoings.isEmpty()) {
            return true;
        }
        for (SRemarkTemplate.VdoingsBean item : vdoings) {
            // Any score of 0 or less counts as unscored. Scores 3, 0, 5 return true at the second
            // item; scores 3, 4, 5 return false.
            if (item.score <= 0) {
                return true;
            }
        }
        return false;
    }
}
