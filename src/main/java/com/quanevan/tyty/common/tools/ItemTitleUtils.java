package com.quanevan.tyty.common.tools;

import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

/**
 * The titles shown for the home page's items.
 */
public class ItemTitleUtils {
    /** The item's title; items without a title of their own show their type's name. */
    public static String getTitle(eMainItemActionType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case oxfordInterestingReadingCourse:
                return AppContext.context.getString(R.string.e3_title_oxford_reading);
            default:
                return type.name();
        }
    }
}
