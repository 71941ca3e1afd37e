package com.quanevan.service.social.model;

/**
 * 统计的时间范围。代码中没有引用具体的值，反序列化时未知的值为 null。
 */
public enum eTimeScope {
}
