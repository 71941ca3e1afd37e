/*
 * Extended organization setting that says whether registration needs review before it is accepted.
 */
package com.quanevan.service.social.model;

/**
 * 机构扩展设置：报名是否需要审核
 */
public class EnableRegistrationReviewConfigInfo implements iConfigInfo {
    /**
     * True turns on review of registrations.
     */
    public boolean enableRegistrationReview;

    public EnableRegistrationReviewConfigInfo(boolean enableRegistrationReview) {
        this.enableRegistrationReview = enableRegistrationReview;
    }
}
