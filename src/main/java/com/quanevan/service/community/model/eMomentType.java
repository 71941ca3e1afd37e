/*
 * Two lower-case constants, passed as momentType to both CommunityService requests.
 */
package com.quanevan.service.community.model;

/**
 * 动态的类型：机构动态等。
 */
public enum eMomentType {
    inst_moment,
    class_moment
}
