/*
 * Serializable settings for the class picker, passed as an intent extra. Besides flags and a
 * message, it carries two creators: one for the source of group data and one for what happens on a
 * pick. Because the whole object is serialized, both creators must be Serializable too.
 */
package com.quanevan.tyty.inst.ui.group.list;

import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import java.io.Serializable;

/**
 * 选班级界面的设置（extra "kSelectClassConfig"）：能否多选、显示哪些班、为哪位学员选、
 * 是否去换班、能否新建班级，空列表的提示，以及班级数据来源与选中后做什么（两个创建参数）。
 */
public class SelectClassConfig implements Serializable {
    public boolean multiSelect;
    public boolean showAllClasses;
    public boolean hideCurrentClass;
    /** 只为一位学员选班时是他的 id。 */
    public String userId;
    public boolean isGoChange;
    public boolean showMine;
    /**
     * Defaults to true, and neither constructor changes it.
     */
    public boolean mCanCreateClass = true;
    public String noDataMessage;
    /**
     * When null, the picker screen loads groups itself.
     */
    public iActivityListenerCreator<?> pageDataRequesterCreator;
    /**
     * Read on every pick; the picker casts what it builds to one of its listener types.
     */
    public iActivityListenerCreator<?> selectGroupListenerCreator;

    public SelectClassConfig() {
    }

    public SelectClassConfig(boolean multiSelect, boolean showAllClasses, boolean hideCurrentClass, String userId, boolean isGoChange, boolean showMine) {
        this.multiSelect = multiSelect;
        this.showAllClasses = showAllClasses;
        this.hideCurrentClass = hideCurrentClass;
        this.userId = userId;
        this.isGoChange = isGoChange;
        this.showMine = showMine;
    }

    public void setNoDataMessage(String noDataMessage) {
        this.noDataMessage = noDataMessage;
    }

    public void setPageDataRequesterCreator(iActivityListenerCreator<?> creator) {
        this.pageDataRequesterCreator = creator;
    }

    public void setSelectGroupListenerCreator(iActivityListenerCreator<?> creator) {
        this.selectGroupListenerCreator = creator;
    }

    public void setmCanCreateClass(boolean canCreateClass) {
        this.mCanCreateClass = canCreateClass;
    }

    @Override
    public String toString() {
        // Covers only four of the fields.
        return "multiSelect=" + multiSelect + ", userId=" + userId + ", isGoChange=" + isGoChange + ", canCreateClass=" + mCanCreateClass;
    }
}
