/*
 * Follow-up records for a prospective student or a student, split into planned follow-ups and ones
 * already done. Each record can become an AddTraceArgu to start editing when it is completed.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.user.model.AddTraceArgu;

import java.io.Serializable;
import java.util.List;

/**
 * 跟进记录：计划中的跟进（plan）和已有的跟进（list）
 */
public class SIntendTraceList implements Serializable {
    public List<SIntendTrace> plan;
    public List<SIntendTrace> list;

    /**
     * 一条跟进记录。traceStatus 是服务器上的状态值（见 eTraceStatus.mState）。
     */
    public static class SIntendTrace implements Serializable {
        public String id;
        public String content;
        public String planTime;
        public String traceStatus;
        /** 1 跟进意向用户，2 跟进学员 */
        public int type;
        public String intendedStudentId;

        /** 列表中本组的第一条（显示分组标题），只在本地使用 */
        public transient boolean isFirstItem;

        /** 完成这条跟进时提交的内容，从这条记录的内容开始编辑 */
        public AddTraceArgu toTraceDetail() {
            AddTraceArgu argu = new AddTraceArgu();
            argu.id = id;
            argu.content = content;
            argu.type = type;
            argu.intendedStudentId = intendedStudentId;
            return argu;
        }
    }
}
