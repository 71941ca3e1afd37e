/*
 * Adds a single int, resId, to the common service response fields.
 */
package com.quanevan.service.social.model.task;

import com.quanevan.service.common.ServiceResponse;

/**
 * 布置（或修改）作业的结果。失败时 resId 是具体原因。
 */
public class UpdateShareResponse extends ServiceResponse {
    public int resId;
}
