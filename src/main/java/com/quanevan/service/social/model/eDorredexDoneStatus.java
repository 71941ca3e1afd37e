/*
 * Homework completion filter; all is the only value defined.
 */
package com.quanevan.service.social.model;

/**
 * 作业完成状态筛选
 */
public enum eDorredexDoneStatus {
    all
}
