/*
 * Types of public template; pubEditor is the only value defined.
 */
package com.quanevan.service.social.model;

/**
 * 公共作业模板类型
 */
public enum ePubTempTypeEnum {
    pubEditor
}
