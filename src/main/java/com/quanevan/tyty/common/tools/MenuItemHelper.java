/*
 * Maps a main-menu action type to the title the menu shows. Twelve action types read their title
 * from a string resource, any other type shows its enum constant name as written, and null shows
 * an empty title. Each case only returns, so there is no fall-through between cases.
 */
package com.quanevan.tyty.common.tools;

import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.tyty.common.R;

import resources.ResourceUtil;

/**
 * The main-menu actions as the menu shows them.
 */
public class MenuItemHelper {

    /** The title of the action; "" for none. */
    public static String getTitle(eMainItemActionType type) {
        // Checked before the switch because switching on a null enum value throws
        // NullPointerException.
        if (type == null) {
            return "";
        }
        switch (type) {
            case instMoment:
                return ResourceUtil.getString(R.string.e2_action_inst_moment);
            case oxfordInterestingReadingCourse:
                return ResourceUtil.getString(R.string.e2_action_oxford_reading_course);
            case seriesCourses:
                return ResourceUtil.getString(R.string.e2_action_series_courses);
            case organizationStructure:
                return ResourceUtil.getString(R.string.e2_action_organization_structure);
            case notice:
                return ResourceUtil.getString(R.string.e2_action_notice);
            case mineCourses:
                return ResourceUtil.getString(R.string.e2_action_mine_courses);
            case member_period:
                return ResourceUtil.getString(R.string.e2_action_member_period);
            case leaveOverLiveTime:
                return ResourceUtil.getString(R.string.e2_action_leave_over_live_time);
            case task_example:
                return ResourceUtil.getString(R.string.e2_action_task_example);
            case task_statistics:
                return ResourceUtil.getString(R.string.e2_action_task_statistics);
            case create_task:
                return ResourceUtil.getString(R.string.e2_action_create_task);
            case task_ranking:
                return ResourceUtil.getString(R.string.e2_action_task_ranking);
            // An action type with no case above is shown untranslated, by its constant name as
            // declared in the enum.
            default:
                return type.name();
        }
    }
}
