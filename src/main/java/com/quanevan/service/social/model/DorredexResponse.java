/*
 * Response that wraps one SDorredex with its full server content.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 一份作业
 */
public class DorredexResponse extends ServiceResponse {
    public SDorredex dorredex;
}
