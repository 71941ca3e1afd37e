/*
 * Institution id, title and join code, plus nested InstExtendConfig flags and limits. All fields
 * are public, and the config fields are false or zero until they are set.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 机构
 */
public class SInstitution implements Serializable {
    public String id;
    public String title;
    /** 机构码，家长/学员凭它加入机构 */
    public String code;
    /**
     * Starts as null until it is assigned, so check it before reading its flags.
     */
    public InstExtendConfig instExtendConfig;

    /**
     * 机构的扩展配置
     */
    public static class InstExtendConfig implements Serializable {
        public boolean hasOpenRegistration;
        public boolean hasOpenCodeRegistration;
        /** 注册需要审核 */
        public boolean enableRegistrationReview;
        /** 请假至少要提前的分钟数 */
        public int requestLeaveMinMinutes;
        /** 请假需要审核 */
        public boolean leaveNeedReviewed;
        /** 作业音频允许调速和拖动进度 */
        public boolean assignmentNeedSpeedAndDrag;
        /** 作业列表不显示任务类型标签 */
        public boolean isHiddenTaskTypeTag;
    }
}
