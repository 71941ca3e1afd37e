/*
 * Request for submitting lecture remarks. The first constructor sets the target students and
 * operation for a new remark. The second sets only the template-change flag for an edit. In both
 * cases the remark body is attached afterwards through setRecord.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;
import java.util.List;

/**
 * 提交点评的参数：点评哪些学员，点评内容放在 record
 */
public class SLectureRemarkArgu implements Serializable {
    public List<String> studentIds;
    public String studentId;
    public eDataOper attendType;
    public boolean isHasAllRemark;
    public boolean hasUpdTemplate;
    public SLectureRemarkContentArgu record;

    /** 新点评 */
    public SLectureRemarkArgu(List<String> studentIds, String studentId, eDataOper attendType, boolean isHasAllRemark) {
        this.studentIds = studentIds;
        this.studentId = studentId;
        this.attendType = attendType;
        this.isHasAllRemark = isHasAllRemark;
    }

    /** 修改点评 */
    public SLectureRemarkArgu(boolean hasUpdTemplate) {
        this.hasUpdTemplate = hasUpdTemplate;
    }

    public void setRecord(SLectureRemarkContentArgu record) {
        this.record = record;
    }
}
