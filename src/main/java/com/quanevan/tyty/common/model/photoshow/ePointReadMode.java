package com.quanevan.tyty.common.model.photoshow;

/**
 * 点读的方式。代码中没有引用具体的值，反序列化时未知的值为 null。
 */
public enum ePointReadMode {
}
