/*
 * A class-group context for the preview screen that adds nothing to GroupContext and only forwards
 * its two constructors.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.service.social.model.SGroupInfo;

/**
 * 预览界面用的班级环境（与 GroupContext 相同）。
 */
public class TaskAssignHelper extends GroupContext {

    public TaskAssignHelper() {
    }

    public TaskAssignHelper(SGroupInfo groupInfo) {
        super(groupInfo);
    }
}
