package com.quanevan.service.common;

import android.content.Context;

/**
 * Handles the result of a service call made from a screen: true on success, otherwise the
 * failure is shown.
 */
public class ResultHandler {
    public static boolean handle(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return ResponseChecker.check(context, response, e, action, report);
    }
}
