/*
 * Decides whether a service answer succeeded and, on failure, builds a message from the action and
 * the server's reply, then logs it, toasts it, or both. Every public check ends in isSucceeded,
 * either directly or through one of the check overloads. The other methods only forward their
 * arguments, filling in showToast and report when their parameter lists lack them. getErrorMessage
 * is the one place the message text is made, and contextOf lets wrappers that hold a presenter's
 * view reach a Context.
 */
package com.quanevan.service.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Tells whether a service answer succeeded, and on failure tells the user why.
 * All checks come down to isSucceeded; the other names are the forms callers use, with the
 * defaults their names say (forms without a Context toast through the application context,
 * "quiet"/"silent" forms show nothing).
 */
public class ResponseChecker {
    /**
     * Tag under which failures are written to the Android log when report is true.
     */
    private static final String TAG = "ResponseChecker";

    /**
     * action names what was tried, for the message; showToast shows the failure to the user and
     * report logs it.
     */
    public static boolean isSucceeded(Context context, ServiceResponse response, Exception e, String action,
                                      boolean showToast, boolean report) {
        // Success needs all three: no exception, an answer at all, and code 0. A parsed answer
        // with code 5 fails here, and so does a null answer that came with no exception.
        if (e == null && response != null && response.code == 0) {
            return true;
        }
        String message = getErrorMessage(response, e, action);
        if (report) {
            // e is null when the failure is a non-zero code rather than a thrown exception.
            Log.e(TAG, message, e);
        }
        // The caller's Context wins. Without one, the application context stands in, so the
        // Context-free overloads can still toast.
        Context toastContext = context != null ? context : AppContext.context;
        // With neither Context available the toast is skipped, but the check still returns
        // failure.
        if (showToast && toastContext != null) {
            Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /** The Context behind a screen object (activity, view or fragment); null when it has none. */
    static Context contextOf(Object host) {
        // An activity is itself a Context, so this test comes first and returns it unchanged.
        if (host instanceof Context) {
            return (Context) host;
        }
        if (host instanceof android.view.View) {
            return ((android.view.View) host).getContext();
        }
        // A fragment yields its activity, which is null while the fragment is not attached;
        // isSucceeded then falls back to the application context.
        if (host instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) host).getActivity();
        }
        // Any other object, and null, gives null, with the same fallback.
        return null;
    }

    /**
     * Chooses one reason and prefixes the action. Example: a reply with code 3 and no message,
     * with action 登录, gives 登录失败：错误码 3; with an empty action the result is just 错误码 3.
     */
    public static String getErrorMessage(ServiceResponse response, Exception e, String action) {
        String reason;
        // A server message takes priority, even when an exception is also present.
        if (response != null && !TextUtils.isEmpty(response.message)) {
            reason = response.message;
        } else if (e != null || response == null) {
            reason = "网络连接失败";
        } else {
            // Only a reply with a non-zero code and an empty message reaches here, and its code
            // number becomes the reason.
            reason = "错误码 " + response.code;
        }
        // TextUtils.isEmpty treats null and empty alike, so a null action also leaves the reason
        // unprefixed.
        return TextUtils.isEmpty(action) ? reason : action + "失败：" + reason;
    }

    /**
     * With no reply, the reason is always the connection-failure text, whether or not e is null.
     */
    public static String getErrorMessage(Exception e, String action) {
        return getErrorMessage(null, e, action);
    }

    // ---- (context, response, exception): toast on failure ----

    public static boolean check(Context context, ServiceResponse response, Exception e) {
        // An empty action means the toast and the log show the bare reason with no prefix.
        // Failures are both toasted and logged.
        return isSucceeded(context, response, e, "", true, true);
    }

    /**
     * Returns exactly what check(context, response, e) returns, as do the next four methods.
     */
    public static boolean checkResponse(Context context, ServiceResponse response, Exception e) {
        return check(context, response, e);
    }

    public static boolean isSuccess(Context context, ServiceResponse response, Exception e) {
        return check(context, response, e);
    }

    public static boolean showError(Context context, ServiceResponse response, Exception e) {
        return check(context, response, e);
    }

    public static boolean verify(Context context, ServiceResponse response, Exception e) {
        return check(context, response, e);
    }

    public static boolean checkMessage(Context context, ServiceResponse response, Exception e) {
        return check(context, response, e);
    }

    /** 不提示，只记日志。 */
    public static boolean checkQuietly(Context context, ServiceResponse response, Exception e) {
        // showToast is false, so the Context passed in is never used and the failure is only
        // logged.
        return isSucceeded(context, response, e, "", false, true);
    }

    public static boolean checkSilent(Context context, ServiceResponse response, Exception e) {
        return checkQuietly(context, response, e);
    }

    // ---- (response, exception, action): no context, toast through the application ----

    public static boolean check(ServiceResponse response, Exception e, String action) {
        // A null Context makes isSucceeded toast through the application context. Toast and log
        // are both on.
        return isSucceeded(null, response, e, action, true, true);
    }

    /**
     * This method and the next three forward to check(response, e, action) unchanged.
     */
    public static boolean checkResponse(ServiceResponse response, Exception e, String action) {
        return check(response, e, action);
    }

    public static boolean isSuccess(ServiceResponse response, Exception e, String action) {
        return check(response, e, action);
    }

    public static boolean checkResponseNoContext(ServiceResponse response, Exception e, String action) {
        return check(response, e, action);
    }

    public static boolean checkWithoutContext(ServiceResponse response, Exception e, String action) {
        return check(response, e, action);
    }

    /**
     * Logs the failure without showing it.
     */
    public static boolean checkQuietly(ServiceResponse response, Exception e, String action) {
        return isSucceeded(null, response, e, action, false, true);
    }

    public static boolean checkSilently(ServiceResponse response, Exception e, String action) {
        return checkQuietly(response, e, action);
    }

    // ---- (context, response, exception, action): toast on failure ----

    public static boolean check(Context context, ServiceResponse response, Exception e, String action) {
        // The action prefixes the message, for example 保存失败： followed by the reason. Failures are
        // toasted and logged.
        return isSucceeded(context, response, e, action, true, true);
    }

    /**
     * This method and every other one down to isValid forward to check(context, response, e,
     * action) with the same arguments, so none of them differs in behavior.
     */
    public static boolean checkActivityResponse(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkAndToast(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkResponse(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkResponseInContext(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkResponseWithContext(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkResponseWithTitle(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkResult(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkSimple(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkTitled(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkWithAlert(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkWithMessage(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean checkWithToast(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean isSuccess(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    public static boolean isValid(Context context, ServiceResponse response, Exception e, String action) {
        return check(context, response, e, action);
    }

    // ---- (context, response, exception, action, report): failures are always shown ----

    public static boolean check(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        // The toast is always requested here; report only decides whether the failure is logged.
        return isSucceeded(context, response, e, action, true, report);
    }

    /**
     * Each method in this group, down to verifyResponse, forwards unchanged to the method above.
     * So checkResponseSilently and checkLogin toast failures just as checkAndShow does.
     */
    public static boolean checkAndNotify(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return check(context, response, e, action, report);
    }

    public static boolean checkAndReport(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return check(context, response, e, action, report);
    }

    public static boolean checkAndShow(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return check(context, response, e, action, report);
    }

    public static boolean checkAndToast(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return check(context, response, e, action, report);
    }

    public static boolean checkLogin(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return check(context, response, e, action, report);
    }

    public static boolean checkResponse(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return check(context, response, e, action, report);
    }

    public static boolean checkResponseSilently(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return check(context, response, e, action, report);
    }

    public static boolean verifyResponse(Context context, ServiceResponse response, Exception e, String action, boolean report) {
        return check(context, response, e, action, report);
    }

    // ---- (response, exception, action, showToast, report): no context ----

    public static boolean check(ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        // Both flags are the caller's. The Context is null, so any toast goes through the
        // application context.
        return isSucceeded(null, response, e, action, showToast, report);
    }

    /**
     * This method and the next two forward unchanged to the method above.
     */
    public static boolean checkResult(ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return check(response, e, action, showToast, report);
    }

    public static boolean checkSuccess(ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return check(response, e, action, showToast, report);
    }

    public static boolean isSuccessWithOptions(ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return check(response, e, action, showToast, report);
    }

    // ---- (context, response, exception, action, showToast, report) ----

    public static boolean check(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        // Passes every argument through. The methods below, down to isSuccess, each call
        // isSucceeded directly with the same six arguments, so checkSilently stays silent only
        // when the caller passes showToast false.
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkAndNotify(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkResponse(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkResponseWith(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkResponseWithOptions(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkResult(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkSetting(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkSilently(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkWithFlags(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean checkWithOptions(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }

    public static boolean isSuccess(Context context, ServiceResponse response, Exception e, String action, boolean showToast, boolean report) {
        return isSucceeded(context, response, e, action, showToast, report);
    }
}
