/*
 * Member query scope: all group members, or only admins and teachers.
 */
package com.quanevan.service.social.model;

/**
 * 查询小组成员的范围
 */
public enum eGroupQueryType {
    groupMember,
    adminAndTeacher
}
