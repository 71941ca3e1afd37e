/*
 * Holds the enum naming the four template-management actions, which TaskTemplateManageActivity
 * reads from its intent extras.
 */
package com.quanevan.tyty.inst.ui.homework;

/**
 * 管理作业模板（添加、删除、移动、排序）的操作种类。
 */
public class TaskTemplateManagePresenter {

    public enum EActionType {
        ADD,
        DELETE,
        MOVE,
        SORT
    }
}
