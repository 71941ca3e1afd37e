package com.quanevan.service.common;

/**
 * ResponseChecker for presenters: the first argument is the presenter's view, which may be an
 * activity, a view, a fragment or none of them (then the application context shows the toast).
 */
public class ResponseHandler {
    public static boolean check(Object view, ServiceResponse response, Exception e) {
        return ResponseChecker.check(ResponseChecker.contextOf(view), response, e);
    }

    public static boolean checkAndToast(Object view, ServiceResponse response, Exception e, String action, boolean report) {
        return ResponseChecker.check(ResponseChecker.contextOf(view), response, e, action, report);
    }
}
