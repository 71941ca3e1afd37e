/*
 * Sort order of a user's works; latest is the only value.
 */
package com.quanevan.service.social.model;

/**
 * 用户作品的排序
 */
public enum eUserShareRankType {
    latest
}
