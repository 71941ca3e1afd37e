package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 当前用户的资料，以及他所在的校区和科目。
 */
public class MyProfileResponse extends ServiceResponse {
    public SUser userProfile;
    public List<SCampus> schoolsAndCourses;
}
