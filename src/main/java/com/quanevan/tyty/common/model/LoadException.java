/*
 * Load failure holding a server response and a cause. The one-argument form keeps only the cause.
 */
package com.quanevan.tyty.common.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 载入失败，见 {@link ResponseException}。
 */
public class LoadException extends ResponseException {
    public LoadException(ServiceResponse response, Exception cause) {
        super(response, cause);
    }

    public LoadException(Exception cause) {
        super(null, cause);
    }
}
