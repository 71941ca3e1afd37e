/*
 * Full assignment template as returned by the server, adding schedule, template and library status
 * to the editable fields it inherits. Local-only state, the checked mark and the last task
 * setting, is transient so Java serialization skips it. The type checks read the inherited
 * dorredexType.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.media.model.eTaskType;

/**
 * 一份作业（模板），服务端返回的完整内容
 */
public class SDorredex extends SDorredexArgu {
    /** 天数（连续作业） */
    public int days;
    public int taskSettingsCount;
    public eTaskType taskType;
    public String startDateTime;
    public String endDateTime;
    /** 是否允许补交；null 时不改 */
    public Boolean hasSupportLateTask;
    /** 是否已存为模板 */
    public boolean hasTemplate;
    /** 是否已发布到公共作业库 */
    public boolean hasPublishCollection;
    /** 打卡集（公共作业库中的作业集合） */
    public String dorredexCollectorId;
    /** 打卡集中的作业数 */
    public int inCollectorDorredexCount;
    /** 在公共作业库中的条目 id */
    public String resourceId;

    /** 列表中是否选中，只在本地使用 */
    public transient boolean checked;

    /** 连续作业最后添加的按进度任务，新添加任务时从它接着往下排。只在本地使用。 */
    private transient STaskSetting taskSettingLast;

    public boolean checkIsPlanTask() {
        // Both plan and custom types count as plan tasks; serial does not. A null type gives false
        // for both checks.
        return dorredexType == eDorredexType.plan || dorredexType == eDorredexType.custom;
    }

    public boolean checkIsSerialTask() {
        return dorredexType == eDorredexType.serial;
    }

    /**
     * Meant for building serial assignments. It stays null until setTaskSettingLast is called and
     * is lost after serialization because it is transient.
     */
    public STaskSetting getTaskSettingLast() {
        return taskSettingLast;
    }

    public void setTaskSettingLast(STaskSetting setting) {
        this.taskSettingLast = setting;
    }
}
