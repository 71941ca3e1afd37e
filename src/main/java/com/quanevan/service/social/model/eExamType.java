package com.quanevan.service.social.model;

/**
 * 测评类型。代码中没有引用具体的值，服务端的值在这里没有列出，反序列化时未知的值为 null。
 */
public enum eExamType {
}
