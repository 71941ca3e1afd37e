/*
 * Service response that adds one public day count to the fields it inherits from ServiceResponse.
 */
package com.quanevan.service.social.model.task;

import com.quanevan.service.common.ServiceResponse;

public class AutoAddSettingResponse extends ServiceResponse {
    public int dayCount;
}
