/*
 * Status filter for public templates; all is the only value.
 */
package com.quanevan.service.social.model;

/**
 * 公共作业模板状态筛选
 */
public enum ePubTempStatus {
    all
}
