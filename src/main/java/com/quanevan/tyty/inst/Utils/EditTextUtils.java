/*
 * Turns an EditText into a masked password field whose input is filtered in order: whitespace is
 * stripped first, then the result is capped at 20 characters.
 */
package com.quanevan.tyty.inst.Utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * 输入框的常用设置。
 */
public class EditTextUtils {
    private static final int PASSWORD_MAX_LENGTH = 20;

    /** A hidden password field: no spaces, at most 20 characters. */
    public static void setupPasswordInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Accepts the source unchanged unless it finds whitespace; only then does it build a copy,
        // so "ab c" becomes "abc".
        InputFilter noSpaces = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(source.charAt(i));
                }
            }
            // kept stays null when nothing was dropped, which tells the framework to keep the
            // input as typed.
            return kept;
        };
        editText.setFilters(new InputFilter[]{noSpaces, new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});
    }
}
