package com.quanevan.tyty.common.tools;

import android.text.TextUtils;

/**
 * Checks on texts.
 */
public class StringUtils {

    /** true when the text is one or more digits 0-9 (no sign, no point). */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
