/*
 * Display modes for the course picker: normal or share.
 */
package com.quanevan.service.social.model;

/**
 * 选课页的显示方式
 */
public enum eShowType {
    eNormal,
    eShare
}
