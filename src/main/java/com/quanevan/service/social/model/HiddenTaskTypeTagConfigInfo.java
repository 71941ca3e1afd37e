/*
 * Extended organization setting that hides the task type tag in assignment lists.
 */
package com.quanevan.service.social.model;

/**
 * 机构扩展设置：作业列表不显示任务类型标签
 */
public class HiddenTaskTypeTagConfigInfo implements iConfigInfo {
    /**
     * True hides the task type tag on assignment list items.
     */
    public boolean isHiddenTaskTypeTag;

    public HiddenTaskTypeTagConfigInfo(boolean isHiddenTaskTypeTag) {
        this.isHiddenTaskTypeTag = isHiddenTaskTypeTag;
    }
}
