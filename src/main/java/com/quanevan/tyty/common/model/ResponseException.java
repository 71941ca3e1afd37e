/*
 * Exception for a failed load that keeps the server response in a public field. Its message is
 * built in messageOf, which runs before the super call.
 */
package com.quanevan.tyty.common.model;

import android.text.TextUtils;

import com.quanevan.service.common.ServiceResponse;

/**
 * 载入失败：服务器返回的错误，或请求本身的异常。消息取服务器的提示，没有时取异常的消息。
 */
public class ResponseException extends Exception {
    public final ServiceResponse response;

    public ResponseException(ServiceResponse response, Exception cause) {
        super(messageOf(response, cause), cause);
        this.response = response;
    }

    private static String messageOf(ServiceResponse response, Exception cause) {
        // The server's message wins. An empty message falls back to the cause's message, and with
        // both null there is no message.
        if (response != null && !TextUtils.isEmpty(response.message)) {
            return response.message;
        }
        return cause != null ? cause.getMessage() : null;
    }
}
