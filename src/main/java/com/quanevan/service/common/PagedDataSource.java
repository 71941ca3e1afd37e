/*
 * Every method turns the view into a context with ResponseChecker.contextOf and returns
 * ResponseChecker's answer unchanged. checkResponse is an alias of check, and isSuccess is an
 * alias of showError, which maps to ResponseChecker.isSucceeded.
 */
package com.quanevan.service.common;

/**
 * ResponseChecker for presenters that page through server data: the first argument is the
 * presenter's view (see ResponseHandler).
 */
public class PagedDataSource {
    public static boolean check(Object view, ServiceResponse response, Exception e) {
        return ResponseChecker.check(ResponseChecker.contextOf(view), response, e);
    }

    public static boolean checkResponse(Object view, ServiceResponse response, Exception e) {
        return check(view, response, e);
    }

    /**
     * action and report pass straight through to the five-argument ResponseChecker.check.
     */
    public static boolean checkAndNotify(Object view, ServiceResponse response, Exception e, String action, boolean report) {
        return ResponseChecker.check(ResponseChecker.contextOf(view), response, e, action, report);
    }

    public static boolean showError(Object view, ServiceResponse response, Exception e, String action,
                                    boolean showToast, boolean report) {
        return ResponseChecker.isSucceeded(ResponseChecker.contextOf(view), response, e, action, showToast, report);
    }

    public static boolean isSuccess(Object view, ServiceResponse response, Exception e, String action,
                                    boolean showToast, boolean report) {
        return showError(view, response, e, action, showToast, report);
    }
}
