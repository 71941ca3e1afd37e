/*
 * Serializable, immutable holder that carries a task element and a preview flag into the screen
 * that opens an AI chat task.
 */
package com.quanevan.tyty.common.model.bookview;

import com.quanevan.tyty.common.model.task.TaskElement;

import java.io.Serializable;

/**
 * 打开 AI 对话任务的参数：任务元素，以及是否是预览。
 */
public class AIChatParameter implements Serializable {
    public final TaskElement element;
    public final boolean isPreviewMode;

    public AIChatParameter(TaskElement element, boolean isPreviewMode) {
        this.element = element;
        this.isPreviewMode = isPreviewMode;
    }
}
