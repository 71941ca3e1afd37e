/*
 * Roles a member can hold in a group, eight in all.
 */
package com.quanevan.service.social.model;

/**
 * 小组（机构）中的角色
 */
public enum eGroupRole {
    groupAdmin,
    groupHeadTeacher,
    groupTeacher,
    groupEducator,
    groupUGC,
    groupMember,
    groupTrial,
    saler
}
