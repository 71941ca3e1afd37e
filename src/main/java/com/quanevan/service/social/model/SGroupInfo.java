/*
 * One group (class) with its creator, head teacher, student counts and the current user's role in
 * it. The role checks compare myRole only, so a null role makes both return false.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.user.model.SUser;

import java.io.Serializable;
import java.util.List;

/**
 * 一个小组（班级）。myRole 是当前用户在这个小组里的角色。
 */
public class SGroupInfo implements Serializable {
    public String id;
    public String title;
    public String photoUrl;
    public SUser creator;
    public String creatorId;
    /** 班主任 */
    public SUser manager;
    public String managerId;
    /**
     * Counts are kept as the strings the server sends, not as numbers.
     */
    public String studentCount;
    public String studentMaxCount;
    public eGroupRole myRole;
    /** 班级关联的课程 */
    private List<SCourseArgu> courses;

    public String getID() {
        return id;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public List<SCourseArgu> getCourses() {
        return courses;
    }

    public void setCourses(List<SCourseArgu> courses) {
        this.courses = courses;
    }

    /**
     * Only groupAdmin counts as admin here; teacher roles do not.
     */
    public boolean amIAdmin() {
        return myRole == eGroupRole.groupAdmin;
    }

    public boolean amITeacher() {
        // Plain teachers and head teachers both count, but groupAdmin does not, so an admin gets
        // false here.
        return myRole == eGroupRole.groupTeacher || myRole == eGroupRole.groupHeadTeacher;
    }
}
