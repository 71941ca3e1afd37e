/*
 * Has one constant, PlayVideo, so values() returns an array of length one.
 */
package com.quanevan.service.common.model;

/**
 * 完成学习后得分的方式。
 */
public enum eSCoreType {
    PlayVideo
}
