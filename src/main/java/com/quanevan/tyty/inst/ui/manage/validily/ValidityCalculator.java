/*
 * Turns the chosen validity type and its text value into the fields that are submitted, all set
 * once in the constructor. A type other than activeDays or endDate leaves the defaults: timeType
 * end and an empty endDate.
 */
package com.quanevan.tyty.inst.ui.manage.validily;

import android.text.TextUtils;

import com.quanevan.service.user.model.eTimeDurType;
import com.quanevan.service.user.model.eTimeType;
import com.quanevan.tyty.common.model.eValidityType;

import java.util.Calendar;

/**
 * 把选好的有效期换成提交的形式：
 * 长期有效 → 不设截止日期；
 * 按激活后天数（value 是天数）→ 没激活的账号按天数算（active_day），已激活的从今天算出截止日期；
 * 到指定日期（value 是日期）→ 截止到那天。
 */
public class ValidityCalculator {
    public eTimeType timeType = eTimeType.end;
    public eTimeDurType durationType;
    public int duration;
    public String endDate = "";

    public ValidityCalculator(eValidityType validityType, String value, boolean activated) {
        // activated decides between an end date fixed now and a day count kept as a duration.
        if (validityType == eValidityType.activeDays) {
            int days = parseDays(value);
            if (activated) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, days);
                // Calendar months are zero-based, hence the +1. The end is the last second of that
                // day, in yyyy-MM-dd HH:mm:ss form.
                endDate = String.format("%04d-%02d-%02d 23:59:59", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            } else {
                timeType = eTimeType.active_day;
                durationType = eTimeDurType.day;
                duration = days;
                // In this branch endDate is null, and the limit is carried by timeType,
                // durationType and duration.
                endDate = null;
            }
        } else if (validityType == eValidityType.endDate) {
            endDate = value == null ? "" : value;
        }
    }

    /**
     * Null, empty or non-numeric text counts as 0 days. Spaces around the number are trimmed, so "
     * 7 " gives 7.
     */
    private static int parseDays(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
