/*
 * Wraps a request exception with no server response, so response stays null.
 */
package com.quanevan.tyty.common.model;

/**
 * 载入失败，见 {@link ResponseException}。
 */
public class ApiError extends ResponseException {
    public ApiError(Exception cause) {
        super(null, cause);
    }
}
