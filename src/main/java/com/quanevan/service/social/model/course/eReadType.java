/*
 * Read-state filter; all is the only value defined here.
 */
package com.quanevan.service.social.model.course;

/**
 * 已读状态筛选
 */
public enum eReadType {
    all
}
