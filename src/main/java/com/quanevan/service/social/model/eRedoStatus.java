/*
 * Task redo state; redo is the only value defined here.
 */
package com.quanevan.service.social.model;

/**
 * 任务重做状态
 */
public enum eRedoStatus {
    redo
}
