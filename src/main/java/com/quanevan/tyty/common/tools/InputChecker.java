package com.quanevan.tyty.common.tools;

import android.content.Context;
import android.text.TextUtils;

import com.quanevan.tyty.common.R;

import app.common.ToastUtils;

/**
 * Checks what the user typed before it is sent; a wrong input is told in a toast.
 */
public class InputChecker {

    /**
     * The account (a mobile number when isMobile) and the password must be filled in; a mobile
     * number has 11 digits.
     */
    public static boolean checkAccount(Context context, String account, String password, boolean isMobile) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(account.trim())) {
            ToastUtils.show(context, context.getString(isMobile ? R.string.description_qsrsjh : R.string.description_qsrsjhhyhm));
            return false;
        }
        if (isMobile && !account.trim().matches("1\\d{10}")) {
            ToastUtils.show(context, context.getString(R.string.message_tst_input_correct_phone_num));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(context, context.getString(R.string.message_mmbnwk));
            return false;
        }
        return true;
    }
}
