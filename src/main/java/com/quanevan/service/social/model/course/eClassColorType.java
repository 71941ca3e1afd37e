/*
 * Colour scheme of a live classroom: standard or cartoon.
 */
package com.quanevan.service.social.model.course;

/**
 * 直播课堂配色
 */
public enum eClassColorType {
    standard,
    cartoon
}
