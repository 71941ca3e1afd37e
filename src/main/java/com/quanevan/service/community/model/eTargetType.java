/*
 * Two constants, passed as targetType to both CommunityService requests.
 */
package com.quanevan.service.community.model;

/**
 * 动态所属的对象类型。
 */
public enum eTargetType {
    institution,
    group
}
