/*
 * Plain serializable record for one shared assignment. The constructor fills the core fields.
 * startDate and hasSupportLateTask have void setters, while coverUrl, desc, duration and
 * hideAssignInfo have methods that return this, so they can be chained onto the constructor call.
 * Fields that are never set stay null or false.
 */
package com.quanevan.tyty.inst.ui.group.homework;

import com.quanevan.service.social.model.eDorredexType;

import java.io.Serializable;

/**
 * 一次布置（分享）的作业，给检查作业界面和详情卡片用：分享 id、标题、类型、日期、布置人等。
 */
public class DataItem implements Serializable {
    /**
     * Key the homework check screen uses to fetch this assignment's report.
     */
    public String shareId;
    public String title;
    public eDorredexType dorredexType;
    public String date;
    /**
     * Not set by the constructor; only setStartDate sets it.
     */
    public String startDate;
    public String endDate;
    /** 已结束的分享的完成日期；进行中为 null。 */
    public String completeDate;
    public String userName;
    public String userId;
    /** 所在班级。 */
    public String teamId;
    public boolean hasSupportLateTask;
    public String coverUrl;
    public String desc;
    /** 打卡的天数。 */
    public String duration;
    /** 卡片上不显示起止日期等布置信息。 */
    public boolean hideAssignInfo;

    public DataItem(String shareId, String title, eDorredexType dorredexType, String date, String endDate,
                    String completeDate, String userName, String userId) {
        this.shareId = shareId;
        this.title = title;
        this.dorredexType = dorredexType;
        this.date = date;
        this.endDate = endDate;
        this.completeDate = completeDate;
        this.userName = userName;
        this.userId = userId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setHasSupportLateTask(boolean hasSupportLateTask) {
        this.hasSupportLateTask = hasSupportLateTask;
    }

    /**
     * Returns the same instance, not a copy.
     */
    public DataItem withCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public DataItem withDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public DataItem withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public DataItem hideAssignInfo(boolean hide) {
        this.hideAssignInfo = hide;
        return this;
    }
}
