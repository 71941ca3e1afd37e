/*
 * Service response with recommended remarks grouped into categories.
 */
package com.quanevan.service.social.model.remark;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 推荐评语，按类分组
 */
public class RecommendRemarkListResponse extends ServiceResponse {
    public List<SRecommendRemark> remarkCategorys;
}
