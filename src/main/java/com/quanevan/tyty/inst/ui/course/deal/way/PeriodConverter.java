/*
 * Static helpers, reached through Companion, that format period counts with BigDecimal so decimal
 * strings stay exact.
 */
package com.quanevan.tyty.inst.ui.course.deal.way;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 课时数的写法：显示时去掉多余的 0（"2.50" → "2.5"），扣课时时取超出课时的绝对值。
 */
public class PeriodConverter {
    public static final Companion Companion = new Companion();

    public static class Companion {
        /** 不是数字时抛 NumberFormatException。 */
        public String formatPeriod(String period) {
            if (TextUtils.isEmpty(period)) {
                return "0";
            }
            BigDecimal value = new BigDecimal(period.trim()).stripTrailingZeros();
            // Zero is tested separately because stripTrailingZeros can keep a scale on zero, as in
            // "0.00". Example: "2.50" gives "2.5", and "100" gives "100" because toPlainString
            // avoids "1E+2".
            return value.signum() == 0 ? "0" : value.toPlainString();
        }

        /** 超出的课时（可能记为负数）要扣多少；空或不是数字时为 "0"。 */
        public String toDeductPeriod(String exceedPeriod) {
            try {
                // Example: "-1.50" becomes "1.50" and then "1.5"; a non-number is caught here and
                // gives "0".
                return formatPeriod(TextUtils.isEmpty(exceedPeriod) ? "0" : new BigDecimal(exceedPeriod.trim()).abs().toPlainString());
            } catch (NumberFormatException e) {
                return "0";
            }
        }
    }
}
