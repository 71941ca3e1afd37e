/*
 * Extends ServiceResponse with a single remark template.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 默认的点评模板
 */
public class DefaultTemplateResponse extends ServiceResponse {
    public SRemarkTemplate template;
}
