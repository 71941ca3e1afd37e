package com.quanevan.service.social.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.quanevan.service.user.model.DorreDexShareUsers;
import com.quanevan.service.user.model.SUser;

import java.io.Serializable;
import java.util.List;

/**
 * 布置出去的一份作业（打卡活动）。列表里也用它做分组标题行（itemType 为 1）。
 */
public class SShareAssignment implements MultiItemEntity, Serializable, Cloneable {
    /** 分组标题行 */
    private static final int TYPE_HEADER = 1;
    /** 作业行 */
    private static final int TYPE_ASSIGNMENT = 2;

    /** 分享 id */
    public String id;
    public String dorredexId;
    public String mediaId;
    public String title;
    public String desc;
    public String remark;
    public String snapshotUrl;
    public eDorredexType dorredexType;
    /** 连续作业的方式："normal" 按进度，"custom" 自定义 */
    public String dorredexModel;
    public eDorredexStatus dorredexStatus;
    public String startDateTime;
    public String endDateTime;
    /** 总天数（编辑时由起止日期算出） */
    public String totalDays;
    public boolean hasSupportLateTask;
    public boolean autoCheck;
    public boolean autoEvaluate;
    /** 跟随任务开始时间推送（定时推送） */
    public boolean timingPush;
    public List<DorreDexShareUsers> dorredexShareUsers;
    /** 作业里的任务数 */
    public int taskSettingsCount;
    public SUser user;

    /**
     * Starts as an assignment row; only setItemType changes it.
     */
    private int itemType = TYPE_ASSIGNMENT;

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * The value is not checked, so any int is stored and returned as given.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isPublishing() {
        return dorredexStatus == eDorredexStatus.publishing;
    }

    public boolean isOngoing() {
        return dorredexStatus == eDorredexStatus.ongoing;
    }

    /** 定时推送、还没开始的作业还没推送给学生 */
    public boolean isUnpush() {
        return timingPush && isPublishing();
    }

    /** 按进度的连续作业 */
    public boolean isNormalSerial() {
        return dorredexType == eDorredexType.serial && "normal".equalsIgnoreCase(dorredexModel);
    }

    /** 编辑这份作业用的作业内容 */
    public SDorredex toDorredex() {
        SDorredex dorredex = new SDorredex();
        dorredex.dorredexId = dorredexId;
        dorredex.shareId = id;
        dorredex.title = title;
        dorredex.desc = desc;
        dorredex.remark = remark;
        dorredex.snapshotUrl = snapshotUrl;
        dorredex.dorredexType = dorredexType;
        dorredex.dorredexModel = dorredexModel;
        dorredex.startDateTime = startDateTime;
        dorredex.taskSettingsCount = taskSettingsCount;
        // totalDays is text: " 12 " trims to 12, while null, "" or "abc" give 0 through the catch.
        // Both days and duration then receive the same number.
        int days = 0;
        try {
            days = totalDays != null ? Integer.parseInt(totalDays.trim()) : 0;
        } catch (NumberFormatException e) {
            days = 0;
        }
        dorredex.days = days;
        dorredex.duration = days;
        return dorredex;
    }

    /** 浅拷贝：列表字段和原对象共用 */
    @Override
    public SShareAssignment clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, Object.clone succeeds here and copies field
        // values one for one.
        return (SShareAssignment) super.clone();
    }
}
