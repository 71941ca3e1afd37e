/*
 * Types an ExtendConfig value can take; num is the only one.
 */
package com.quanevan.service.media.model;

/**
 * 扩展配置值的类型。
 */
public enum eConfigValueType {
    num
}
