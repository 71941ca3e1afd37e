/*
 * CustomTask built only through the preview-aware constructor, so the preview flag is always set
 * explicitly.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 查看任务说明时用的自定义任务。
 */
public class CustomTaskElement extends CustomTask {
    public CustomTaskElement(TaskElement element, boolean previewMode) {
        super(element, previewMode);
    }
}
