/*
 * Forwards each call unchanged to the ResponseChecker overload with the same parameters, so every
 * failure here is toasted.
 */
package com.quanevan.service.common;

import android.content.Context;

/**
 * The checks of ResponseChecker under the names the task preview screen uses.
 */
public class ServiceResponseChecker {
    public static boolean check(Context context, ServiceResponse response, Exception e, String action) {
        return ResponseChecker.check(context, response, e, action);
    }

    /**
     * report only controls logging; the toast is shown either way.
     */
    public static boolean checkResult(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return ResponseChecker.check(context, response, e, action, report);
    }

    public static boolean validate(Context context, ServiceResponse response, Exception e) {
        return ResponseChecker.check(context, response, e);
    }
}
