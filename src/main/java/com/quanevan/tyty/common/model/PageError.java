/*
 * Load failure built from a server response alone or from a cause alone. The other one stays null.
 */
package com.quanevan.tyty.common.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 载入失败，见 {@link ResponseException}。
 */
public class PageError extends ResponseException {
    public PageError(ServiceResponse response) {
        super(response, null);
    }

    public PageError(Exception cause) {
        super(null, cause);
    }
}
