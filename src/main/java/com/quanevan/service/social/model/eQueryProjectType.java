/*
 * Project query range; all is the only value defined here.
 */
package com.quanevan.service.social.model;

/**
 * 查询的项目范围
 */
public enum eQueryProjectType {
    all
}
