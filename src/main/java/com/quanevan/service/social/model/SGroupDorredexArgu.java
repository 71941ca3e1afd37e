package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 修改已布置作业的起止时间、标题和是否允许补交
 */
public class SGroupDorredexArgu implements Serializable {
    /**
     * Identifies the already given assignment by shareId. The other fields replace its title,
     * start and end dates and late hand-in setting.
     */
    public String shareId;
    public String title;
    public String startDate;
    public String endDate;
    public boolean hasSupportLateTask;
}
