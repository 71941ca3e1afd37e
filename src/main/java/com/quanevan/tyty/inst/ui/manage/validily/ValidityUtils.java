/*
 * Builds one user's validity text from SUser fields, checked in a fixed order.
 */
package com.quanevan.tyty.inst.ui.manage.validily;

import android.text.TextUtils;

import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.eTimeDurType;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 账号有效期的文字：长期有效、激活后 N 天（月、年），或截止日期。
 */
public class ValidityUtils {

    public static String getValidityText(SUser user) {
        // An account not yet validated, with a duration type and a positive duration, gets the
        // after-activation text even if endDate is also set. Duration 0 falls through to the date
        // checks.
        if (!user.isvalidate && user.timeDurType != null && user.duration > 0) {
            return String.format(ResourceUtil.getString(R.string.g1_validity_after_active), user.duration, unit(user.timeDurType));
        }
        if (TextUtils.isEmpty(user.endDate)) {
            return ResourceUtil.getString(R.string.g1_validity_forever);
        }
        // Only the first ten characters are kept, cutting off anything after the date; ten or
        // fewer are shown as they are.
        return user.endDate.length() > 10 ? user.endDate.substring(0, 10) : user.endDate;
    }

    private static String unit(eTimeDurType type) {
        // Any type other than month or year, day included, is shown in days.
        switch (type) {
            case month:
                return ResourceUtil.getString(R.string.g1_unit_month);
            case year:
                return ResourceUtil.getString(R.string.g1_unit_year);
            default:
                return ResourceUtil.getString(R.string.g1_unit_day);
        }
    }
}
