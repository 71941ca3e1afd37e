/*
 * Holds one student's remaining or exceeded class time on one course. The counts arrive as
 * strings, and isSelected is transient, so the local selection is dropped when the object is
 * serialized.
 */
package com.quanevan.service.social.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 课时预警中的一条：一个学员在一门课程上的剩余（或超出）课时和天数
 */
public class SWarningInfo implements Serializable {
    public String userId;
    public String username;
    public String nickname;
    public String nicknameNote;
    public String mobile;
    /** 用户类型，打开用户信息页时用 */
    public int userType;
    public String courseId;
    public String courseTitle;
    public String buyCourseType;
    /** 剩余课时 */
    public String availableClassPeriod;
    /** 剩余天数 */
    public String availableClassDuration;
    /** 超出的课时 */
    public String exceedClassPeriod;
    /** 超出的天数 */
    public String exceedClassDuration;
    public boolean hasRemindedToday;
    /** 批量操作时是否选中，只在本地使用 */
    public transient boolean isSelected;

    /** 有备注名用备注名，否则昵称，再否则用户名 */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so a note of "" falls through. If all three
        // are empty, username is returned even when it is null.
        if (!TextUtils.isEmpty(nicknameNote)) {
            return nicknameNote;
        }
        return !TextUtils.isEmpty(nickname) ? nickname : username;
    }

    public String getExceedClassPeriod() {
        return exceedClassPeriod;
    }
}
