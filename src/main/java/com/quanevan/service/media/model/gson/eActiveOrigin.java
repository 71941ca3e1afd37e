/*
 * Three origin tags sent along when content is unlocked.
 */
package com.quanevan.service.media.model.gson;

/**
 * 激活（解锁）内容时的来源：作业、听力训练或其他。
 */
public enum eActiveOrigin {
    dorredex,
    listenTrain,
    other
}
