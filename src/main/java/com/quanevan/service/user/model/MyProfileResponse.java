package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.tyty.common.model.user.MyProfile;

import java.util.List;

/**
 * 当前用户的资料，以及他所在的校区和科目。
 */
public class MyProfileResponse extends ServiceResponse {
    /** The full profile, so that its fields (creatingCampus...) reach the session's user. */
    public MyProfile userProfile;
    public List<SCampus> schoolsAndCourses;
}
