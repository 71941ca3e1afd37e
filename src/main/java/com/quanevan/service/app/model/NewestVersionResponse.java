/*
 * Carries version, description and url on top of ServiceResponse's own fields.
 */
package com.quanevan.service.app.model;

import com.quanevan.service.common.ServiceResponse;

public class NewestVersionResponse extends ServiceResponse {
    public String version;
    public String description;
    public String url;
}
