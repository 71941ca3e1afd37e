/*
 * Turns a lecture kind into the label shown for it. Six kinds read a string resource of their own,
 * any other kind falls back to its enum constant name, and null gives an empty text; nameOf only
 * forwards to getTypeName, so both give the same label.
 */
package com.quanevan.tyty.common.tools;

import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.common.R;

import resources.ResourceUtil;

/**
 * The names shown for the kinds of lectures (线下, 线上一对一, ...).
 */
public class LectureTypeNames {

    public static String getTypeName(eLectureType type) {
        // This check comes before the switch because switching on a null enum throws
        // NullPointerException.
        if (type == null) {
            return "";
        }
        switch (type) {
            case all:
                return ResourceUtil.getString(R.string.button_q_bu);
            case offline:
                return ResourceUtil.getString(R.string.description_x_xia);
            case one_to_one_live:
                return ResourceUtil.getString(R.string.title_online_one_to_one);
            case one_to_many_live:
                return ResourceUtil.getString(R.string.title_online_one_to_many);
            case public_course:
                return ResourceUtil.getString(R.string.e4_lecture_type_public_course);
            case smartClassroom:
                return ResourceUtil.getString(R.string.e4_lecture_type_smart_classroom);
            default:
                return type.name();
        }
    }

    public static String nameOf(eLectureType type) {
        return getTypeName(type);
    }
}
