/*
 * Role of a user in a live room; patrol is the only value.
 */
package com.quanevan.service.social.model.course;

/**
 * 直播间用户身份
 */
public enum eLiveUserType {
    patrol
}
