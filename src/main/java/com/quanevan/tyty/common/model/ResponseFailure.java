/*
 * Load failure taking a server response and a cause, both handed straight to ResponseException.
 */
package com.quanevan.tyty.common.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 载入失败，见 {@link ResponseException}。
 */
public class ResponseFailure extends ResponseException {
    public ResponseFailure(ServiceResponse response, Exception cause) {
        super(response, cause);
    }
}
