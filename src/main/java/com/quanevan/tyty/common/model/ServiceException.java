/*
 * Load failure built from a server response with no cause, or from a cause with no response.
 */
package com.quanevan.tyty.common.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 载入失败，见 {@link ResponseException}。
 */
public class ServiceException extends ResponseException {
    public ServiceException(ServiceResponse response) {
        super(response, null);
    }

    public ServiceException(Exception cause) {
        super(null, cause);
    }
}
