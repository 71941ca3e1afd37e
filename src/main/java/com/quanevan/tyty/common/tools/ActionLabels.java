package com.quanevan.tyty.common.tools;

import com.quanevan.service.apppages.model.eMainItemActionType;

/**
 * The label of a main-menu action, as the menu shows it.
 */
public class ActionLabels {
    public static String labelOf(eMainItemActionType type) {
        return MenuItemHelper.getTitle(type);
    }
}
