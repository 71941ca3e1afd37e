package com.quanevan.service.media.model.evaluate;

/**
 * 测评记录的来源。代码中没有引用具体的值，反序列化时未知的值为 null。
 */
public enum eEvaluateOrigin {
}
