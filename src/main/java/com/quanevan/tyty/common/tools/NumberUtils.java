/*
 * Static helpers for number text: a digits-only check (isNumeric is an alias), a count of decimal
 * digits, and rounding of decimal text with BigDecimal.
 */
package com.quanevan.tyty.common.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number checks and formatting for input fields and labels.
 */
public class NumberUtils {

    /** 是否为非负整数（只含数字）。 */
    public static boolean isNumber(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts Unicode digits outside 0-9, such as full-width ones.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumeric(String text) {
        return isNumber(text);
    }

    /** 十进制位数：0..9 为 1，10..99 为 2。 */
    public static int lengthOf(int number) {
        // Widening to long before abs keeps Integer.MIN_VALUE positive: -2147483648 gives 10; a
        // minus sign is never counted.
        return String.valueOf(Math.abs((long) number)).length();
    }

    /** 把小数文本按给定位数取舍，如 "0.746" 保留 2 位得 "0.75"。 */
    public static String getDoublePercentage(String value, int scale, RoundingMode mode) {
        return new BigDecimal(value).setScale(scale, mode).toPlainString();
    }
}
