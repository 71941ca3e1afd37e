/*
 * Load failure that takes both a server response and a cause and passes them on unchanged.
 */
package com.quanevan.tyty.common.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 载入失败，见 {@link ResponseException}。
 */
public class ResponseError extends ResponseException {
    public ResponseError(ServiceResponse response, Exception cause) {
        super(response, cause);
    }
}
