/*
 * Builds two filters for a decimal field: the first refuses any edit whose resulting text is not
 * digits with an optional point and at most two decimals, and the second caps the length at 6.
 */
package com.quanevan.tyty.inst.Utils;

import android.content.Context;
import android.text.InputFilter;

/**
 * 课时数输入框的过滤：只能输入非负小数，最多两位小数，最长 6 个字符。
 */
public class InputFilterUtils {
    private static final int MAX_DECIMALS = 2;
    private static final int MAX_LENGTH = 6;

    /** context: the screen the input is on. */
    public static InputFilter[] createInputFilters(Context context) {
        InputFilter decimal = (source, start, end, dest, dstart, dend) -> {
            // Rebuilds the text as it would read after the edit, so the checks see the whole
            // value: "1.2" plus "5" gives "1.25", which is accepted, while "1.256" is refused by
            // returning "".
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            if (result.isEmpty()) {
                return null;
            }
            if (!result.matches("\\d*(\\.\\d{0," + MAX_DECIMALS + "})?") || result.startsWith(".")) {
                return "";
            }
            return null;
        };
        return new InputFilter[]{decimal, new InputFilter.LengthFilter(MAX_LENGTH)};
    }
}
