/*
 * Service response that carries one SCourseDeductionArgu in its course field.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 补扣课时的情况
 */
public class SCourseDeductionResponse extends ServiceResponse {
    public SCourseDeductionArgu course;
}
