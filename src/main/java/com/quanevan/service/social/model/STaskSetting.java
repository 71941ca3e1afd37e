/*
 * Mutable task-setting model, extending ServiceResponse, whose public fields describe one task:
 * its content, type, counts, lesson range, schedule and attached material. Static factories build
 * instances for different starting points. createEmptyClassTask and createTask give one task over
 * a period of 365, while initTaskSetting and defaultCount apply per-type counts with a period of
 * 1. getEmptyTaskSetting marks a placeholder, and createSTaskSetting maps an SElmTask plus an
 * SElement into a setting. copy transfers a chosen subset of fields, while clone makes a shallow
 * copy of all of them.
 */
package com.quanevan.service.social.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ExtendConfig;
import com.quanevan.service.media.model.PagePointReadItemArgus;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.media.model.SElmTask;
import com.quanevan.service.media.model.WordItem;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.utils.LSLogUtils;

import util.ArrayConvertUtils;

import java.io.Serializable;
import java.util.List;

public class STaskSetting extends ServiceResponse implements Serializable, Cloneable {
    public eContentType contentType;
    public String contentId;
    public long contentTimestamp;
    public eTaskType taskType;
    public int period;

    /**
     * 频率
     */
    public String days;
    public int taskCount;
    public boolean enabled;
    //课程id
    public String lessonId;
    public String lessonTitle;
    //设置了课程有几节
    public int lessonCount;
    public String id;

    //task
    public String mediaId;
    public String mediaTitle;
    public String taskTitle;
    public String mediaSanpShotUrl;
    public String taskSanpShotUrl;
    public String openUrl;
    public eExamType examType;
    public String oneOrMoreExamType;
    public String examUrl;
    public String title;
    /**
     * Stays false except in getEmptyTaskSetting, which sets it true for a placeholder carrying
     * only a task type; createSTaskSetting sets it false explicitly.
     */
    public boolean isEmpty = false;

    public String endLessonTitle;

    /**
     * 进行完的位置
     */
    public int lessonPos;

    public String endLessonId;

    public int[] dayIndexs;
    public String dayIndex;

    /**
     * Both lesson indexes start at -1, unlike the other int fields, which start at 0, and no
     * method here changes them.
     */
    public int mStartLessonIndex = -1;
    public int mEndLessonIndex = -1;

    /**
     * Defaults to 1; createSTaskSetting overwrites it with the source task's cycle.
     */
    public int cycle = 1;

    public boolean isSelectedDel = false;

    public List<PageLesson> pageLessonArray;

    public int duration;

    public List<WordItem> wordItems;

    public String paidBookType;

    public boolean pageAssign;

    public boolean isAuto;

    public String wordbookId;

    public List<ExtendConfig> extendConfigs;

    public boolean hasSubLessonTag() {
        return pageAssign;
    }

    public String photoUrl;

    public List<PagePointReadItemArgus> workReadItems;

    /**
     * True only for the listen, read, record and exam types; a null taskType gives false because
     * the comparisons use ==.
     */
    public boolean checkSTaskSettingLast() {
        return (taskType == eTaskType.listen || taskType == eTaskType.read || taskType == eTaskType.record || taskType == eTaskType.exam);
    }

    /**
     * Pairs a lesson id, set by the constructor, with page indexes that stay null until assigned.
     */
    public static class PageLesson implements Serializable {
        public String lessonId;
        public int[] pageIndex;
        public PageLesson(String lessonId) {
            this.lessonId = lessonId;
        }
    }

    /**
     * Copies only the fields listed below into a new instance; others such as mediaId, openUrl,
     * examType, wordItems, contentIndexs and pageLessonArray keep their defaults. A null setting
     * throws NullPointerException at the first read.
     */
    public static STaskSetting copy(STaskSetting setting) {
        STaskSetting staskSetting = new STaskSetting();
        staskSetting.id = setting.id;
        staskSetting.taskType = setting.taskType;
        staskSetting.contentId = setting.contentId;
        staskSetting.contentTimestamp = setting.contentTimestamp;
        staskSetting.contentType = setting.contentType;
        staskSetting.period = setting.period;
        staskSetting.taskCount = setting.taskCount;
        staskSetting.enabled = setting.enabled;
        staskSetting.mediaTitle = setting.mediaTitle;
        staskSetting.mediaSanpShotUrl = setting.mediaSanpShotUrl;
        staskSetting.taskSanpShotUrl = setting.taskSanpShotUrl;
        staskSetting.lessonTitle = setting.lessonTitle;
        staskSetting.days = setting.days;
        staskSetting.lessonId = setting.lessonId;
        staskSetting.lessonCount = setting.lessonCount;
        staskSetting.lessonPos = setting.lessonPos;
        staskSetting.endLessonId = setting.endLessonId;
        staskSetting.taskTitle = setting.taskTitle;
        staskSetting.endLessonTitle = setting.endLessonTitle;
        staskSetting.cycle = setting.cycle;
        staskSetting.examUrl = setting.examUrl;

        return staskSetting;
    }

    public eContentType sourceContentType;
    public String sourceContentId;

    public Integer[] contentIndexs;

    /**
     * 课程类型
     */
    public eDorredexType dorredexType;

    public String chapterId;

    public static STaskSetting createEmptyClassTask(eTaskType taskType) {
        STaskSetting staskSetting = new STaskSetting();
        staskSetting.taskType = taskType;
        staskSetting.enabled = true;
        staskSetting.taskCount = 1;
        staskSetting.period = 365;
        staskSetting.cycle = 1;

        return staskSetting;
    }

    /**
     * Overwrites taskCount and period in place by type: listen gets 3, read, watchVideo and record
     * get 2, and spell and all other types get 1, with period 1 in every branch. A null taskType
     * throws NullPointerException. The same table is repeated in both initTaskSetting overloads,
     * so a change to the defaults must be made in all three places.
     */
    public static void defaultCount(STaskSetting staskSetting) {
        if (staskSetting.taskType.equals(eTaskType.listen)
        ) {
            staskSetting.taskCount = 3;
            staskSetting.period = 1;
        } else if (staskSetting.taskType.equals(eTaskType.read)
                || staskSetting.taskType == eTaskType.watchVideo
                || staskSetting.taskType.equals(eTaskType.record)) {
            staskSetting.taskCount = 2;
            staskSetting.period = 1;
        } else if (staskSetting.taskType.equals(eTaskType.spell)) {
            staskSetting.taskCount = 1;
            staskSetting.period = 1;
        } else {
            staskSetting.taskCount = 1;
            staskSetting.period = 1;
        }
    }

    /**
     * Fills only the type, so taskCount and period stay 0 and enabled stays false.
     */
    public static STaskSetting getEmptyTaskSetting(eTaskType taskType) {
        STaskSetting staskSetting = new STaskSetting();
        staskSetting.isEmpty = true;
        staskSetting.taskType = taskType;
        return staskSetting;
    }

    /**
     * 作业详情初始化
     */
    public static STaskSetting initTaskSetting(eTaskType type) {
        // Produces an enabled setting with the same per-type counts as defaultCount; for example,
        // listen gives taskCount 3 and period 1. A null type throws NullPointerException.
        STaskSetting staskSetting = new STaskSetting();
        staskSetting.taskType = type;
        staskSetting.enabled = true;

        if (type.equals(eTaskType.listen)
        ) {
            staskSetting.taskCount = 3;
            staskSetting.period = 1;
        } else if (staskSetting.taskType.equals(eTaskType.read)
                || staskSetting.taskType == eTaskType.watchVideo
                || staskSetting.taskType.equals(eTaskType.record)) {
            staskSetting.taskCount = 2;
            staskSetting.period = 1;
        } else if (staskSetting.taskType.equals(eTaskType.spell)) {
            staskSetting.taskCount = 1;
            staskSetting.period = 1;
        } else {
            staskSetting.taskCount = 1;
            staskSetting.period = 1;
        }


        return staskSetting;
    }

    /**
     * Behaves like the one-argument overload, but also stores the isAuto flag on the result.
     */
    public static STaskSetting initTaskSetting(eTaskType type, boolean isAuto) {
        STaskSetting staskSetting = new STaskSetting();
        staskSetting.taskType = type;
        staskSetting.enabled = true;
        staskSetting.isAuto = isAuto;

        if (type.equals(eTaskType.listen)
        ) {
            staskSetting.taskCount = 3;
            staskSetting.period = 1;
        } else if (staskSetting.taskType.equals(eTaskType.read)
                || staskSetting.taskType == eTaskType.watchVideo
                || staskSetting.taskType.equals(eTaskType.record)) {
            staskSetting.taskCount = 2;
            staskSetting.period = 1;
        } else if (staskSetting.taskType.equals(eTaskType.spell)) {
            staskSetting.taskCount = 1;
            staskSetting.period = 1;
        } else {
            staskSetting.taskCount = 1;
            staskSetting.period = 1;
        }


        return staskSetting;
    }

    /**
     * Passes the source task's own title as the custom title, so lessonTitle and taskTitle end up
     * with the same text.
     */
    public static STaskSetting createSTaskSetting(SElmTask staskSetting, SElement mediaTitle,
                                                  String subjectCourseTitle, eContentType contentType) {
        return createSTaskSetting(staskSetting, mediaTitle, subjectCourseTitle, contentType, staskSetting.title);
    }

    /**
     * 创建task时自定义命名
     */
    public static STaskSetting createSTaskSetting(SElmTask staskSetting, SElement lessonEle,
                                                  String courseIdName, eContentType courseType, String customTitle) {

        STaskSetting task = new STaskSetting();

        task.lessonTitle = staskSetting.title;
        task.taskTitle = customTitle;
        task.taskType = staskSetting.taskType;

        // lessonId is copied only when it is non-empty, so a null or empty source lessonId leaves
        // the field null.
        if (!TextUtils.isEmpty(staskSetting.lessonId)) {
            task.lessonId = String.valueOf(staskSetting.lessonId);
        }

        task.taskSanpShotUrl = staskSetting.snapShotUrl;
        task.isEmpty = false;


        // Falls back to courseIdName when the source contentId is null or empty; for example, an
        // empty contentId with courseIdName "42" gives contentId "42".
        task.contentId = TextUtils.isEmpty(staskSetting.contentId) ? courseIdName : staskSetting.contentId;
        task.contentType = courseType;
        task.id = staskSetting.taskId;

        // openUrl, examType, oneOrMoreExamType and mediaTitle come from the SElement, so lessonEle
        // must not be null.
        task.openUrl = lessonEle.openUrl;
        task.examType = lessonEle.examType;

        task.oneOrMoreExamType = lessonEle.oneOrMoreExamType;
        task.examUrl = staskSetting.examUrl;

        task.pageAssign = staskSetting.pageAssign;

        task.contentIndexs = ArrayConvertUtils.toIntegerArray(staskSetting.contentIndexs);
        task.wordbookId=staskSetting.wordbookId;
        // Both item lists are assigned by reference, so the result shares wordItems and
        // workReadItems with the source task.
        task.wordItems=staskSetting.wordItems;

        task.mediaTitle = lessonEle.title;

        task.cycle = staskSetting.cycle;

        task.workReadItems = staskSetting.workReadItems;

        return task;
    }

    /**
     * Builds an enabled CustomTask setting with one task over a period of 365; the given title
     * fills both taskTitle and lessonTitle.
     */
    public static STaskSetting createTask(eTaskType type, String title, String mediaTitle, String contentId) {

        STaskSetting task = new STaskSetting();
        task.taskTitle = title;
        task.mediaTitle = mediaTitle;

        task.lessonTitle = title;
        task.contentId = contentId;
        task.contentType = eContentType.CustomTask;
        task.taskType = type;
        task.period = 365;
        task.taskCount = 1;
        task.enabled = true;
        return task;
    }

    /**
     * Makes a shallow copy, so arrays and lists such as dayIndexs, pageLessonArray and wordItems
     * stay shared with the original. If cloning throws, the exception is logged and this same
     * instance is returned, so changes to the result would then reach the original.
     */
    @Override
    @NonNull
    public STaskSetting clone() {
        try {
            return (STaskSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            LSLogUtils.d(e);
        }
        return this;
    }
}
