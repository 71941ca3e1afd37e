/*
 * Adds a single SMoment field to what ServiceResponse already carries.
 */
package com.quanevan.service.community.model;

import com.quanevan.service.common.ServiceResponse;

/** The posted moment. */
public class CreateMomentResponse extends ServiceResponse {
    public SMoment moment;
}
