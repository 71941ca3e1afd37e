/*
 * Whether loading a task's content includes the learner's recording; noRecord is the only value.
 */
package com.quanevan.tyty.common.model.bookview;

/**
 * 加载任务内容时是否带上学员的录音。
 */
public enum eLoadStoryType {
    noRecord
}
