/*
 * User record with profile, role and validity fields; its query methods derive the display name
 * and the role checks. The admin-level checks first require the role groupAdmin, so an adminRole
 * string on a non-admin role yields false. getShowName falls back from nicknameNote to nickname
 * and then to username.
 */
package com.quanevan.service.user.model;

import android.text.TextUtils;

import com.quanevan.service.social.model.eGroupRole;

import java.io.Serializable;

/**
 * 一个用户（老师、学员、员工），以及他在当前机构/班级中的角色。
 */
public class SUser implements Serializable {
    /** adminRole 的取值 */
    public static final String ADMIN_SUPER = "super";
    public static final String ADMIN_CAMPUS = "campus";
    public static final String ADMIN_SUBJECT = "subject";

    public String userId;
    public String username;
    public String nickname;
    /** 机构给用户起的备注名 */
    public String nicknameNote;
    public String photourl;
    public String mobile;
    public String email;
    /** "1" 女，其他为男 */
    public String gender;
    public String birthday;
    public String remark;
    public eGroupRole role;
    /** 管理员的级别：super、campus、subject */
    public String adminRole;
    public int level;
    /** 收到的小红花数 */
    public int flower;
    /** 是否是负责人 */
    public boolean charger;
    /** 是否在有效期内 */
    public boolean isvalidate;
    /** 机构的示例学员/老师 */
    public boolean isSample;
    public String groupId;
    public String hxUsername;
    public String txImUserId;
    /** 有效期：到期日 */
    public String endDate;
    /** 有效期：按激活天数时的时长和单位 */
    public eTimeDurType timeDurType;
    public int duration;

    public String getID() {
        return userId;
    }

    /** 显示名：有备注名用备注名，否则昵称，再否则用户名。 */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty note falls through to the next
        // name. For example, note "", nickname "Ann" and username "a01" give "Ann". If both note
        // and nickname are empty, username is returned as is, even when it is null.
        if (!TextUtils.isEmpty(nicknameNote)) {
            return nicknameNote;
        }
        return !TextUtils.isEmpty(nickname) ? nickname : username;
    }

    public String getMemberShowName() {
        return getShowName();
    }

    public boolean isSampleStudentOrTeacher() {
        return isSample;
    }

    public boolean isAdmin() {
        return role == eGroupRole.groupAdmin;
    }

    public boolean isSuperAdmin() {
        // The constant comes first in ADMIN_SUPER.equals, so a null adminRole gives false instead
        // of throwing.
        return isAdmin() && ADMIN_SUPER.equals(adminRole);
    }

    public boolean isSupperAdmin() {
        return isSuperAdmin();
    }

    public boolean isCampusAdmin() {
        return isAdmin() && ADMIN_CAMPUS.equals(adminRole);
    }

    public boolean isSubjectAdmin() {
        return isAdmin() && ADMIN_SUBJECT.equals(adminRole);
    }

    public boolean isTeacher() {
        // Both plain teachers and head teachers count as teachers.
        return role == eGroupRole.groupTeacher || role == eGroupRole.groupHeadTeacher;
    }

    public boolean isMember() {
        return role == eGroupRole.groupMember;
    }

    public boolean isSaler() {
        return role == eGroupRole.saler;
    }

    /** 试听学员 */
    public boolean isAudition() {
        return role == eGroupRole.groupTrial;
    }
}
