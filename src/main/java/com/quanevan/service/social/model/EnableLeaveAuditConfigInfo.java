/*
 * Extended organization setting that says whether leave requests need review.
 */
package com.quanevan.service.social.model;

/**
 * 机构扩展设置：请假是否需要审核
 */
public class EnableLeaveAuditConfigInfo implements iConfigInfo {
    /**
     * True means leave requests must be reviewed before they take effect.
     */
    public boolean leaveNeedReviewed;

    public EnableLeaveAuditConfigInfo(boolean leaveNeedReviewed) {
        this.leaveNeedReviewed = leaveNeedReviewed;
    }
}
