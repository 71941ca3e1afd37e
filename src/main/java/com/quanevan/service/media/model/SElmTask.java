/*
 * Serializable description of one assigned task: its type, the lesson, content, pages or words it
 * covers, the point-read items chosen per page, extra settings and its time window.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.model.eContentType;

import java.io.Serializable;
import java.util.List;

/**
 * 课程元素上的任务
 */
public class SElmTask implements Serializable {
    public String taskId;
    public eTaskType taskType;
    public String title;
    public String lessonId;
    public String contentId;
    public String sourceContentId;
    public eContentType sourceContentType;
    public String snapShotUrl;
    public String examUrl;
    public boolean pageAssign;
    public int[] contentIndexs;
    public String wordbookId;
    public List<WordItem> wordItems;
    public int cycle;
    /**
     * One entry per page, each naming the point-read item ids chosen on that page.
     */
    public List<PagePointReadItemArgus> workReadItems;
    public List<ExtendConfig> dorredexTaskExtendConfigs;
    public String dateDone;
    /** 任务的开始、结束时间，格式 yyyy-MM-dd HH:mm:ss */
    public String startDateTime;
    /**
     * Same text format as startDateTime.
     */
    public String endDateTime;
    /** 过期后是否还能补做 */
    public eWorkSupportStatusType workSupportStatus;
}
