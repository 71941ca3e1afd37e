/*
 * Service response carrying one SShowDetails and a check for a show that no longer exists.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 返回一个作品的详情。
 */
public class GetShowDetailResponse extends ServiceResponse {
    public SShowDetails showDetails;

    /** 请求成功但没有这个作品（已被删除）。 */
    public boolean isShowNotExist() {
        // Success is tested first, so a failed call without details is not reported as a deleted
        // show.
        return isSucceeded() && showDetails == null;
    }
}
