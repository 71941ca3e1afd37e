/*
 * Load failure built from a server response plus a cause, or from a cause alone with response left
 * null.
 */
package com.quanevan.tyty.common.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 载入失败，见 {@link ResponseException}。
 */
public class SpeedDialog extends ResponseException {
    public SpeedDialog(ServiceResponse response, Exception cause) {
        super(response, cause);
    }

    public SpeedDialog(Exception cause) {
        super(null, cause);
    }
}
