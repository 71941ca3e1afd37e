/*
 * Turns task elements into the matching task classes and sorts them by status. create switches on
 * the task type, and splits lecture and custom tasks further by content type, score config or
 * content id; anything without a type falls back to SimpleTaskElement. getStatusKey derives one
 * status from the start time and the redo, review and done flags, and filter applies a type and a
 * status key to a list of tasks.
 */
package com.quanevan.tyty.common.model.bookview.task;

import android.text.TextUtils;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ExtendConfig;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.media.model.eDorredexExtendConfigType;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.common.model.task.TaskElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 按任务类型创建任务，按状态归类和筛选任务。
 * 状态键：wait_start 未开始，redo 待重做，review 已点评，done 已完成，no_start 未完成。
 */
public class TaskElementFactory {
    public static final String KEY_ALL = "all";
    public static final String KEY_WAIT_START = "wait_start";
    public static final String KEY_REDO = "redo";
    public static final String KEY_REVIEW = "review";
    public static final String KEY_DONE = "done";
    public static final String KEY_NO_START = "no_start";

    /**
     * 按任务类型创建。showCompletion 表示列表显示完成情况，任务本身不受影响。
     */
    public static BaseTaskElement create(TaskElement element, boolean showCompletion) {
        // An element without task details has no type, so it becomes a simple task.
        eTaskType type = element.task != null ? element.task.taskType : null;
        if (type == null) {
            return new SimpleTaskElement(element);
        }
        switch (type) {
            case listen:
                return new ListenTaskElement(element);
            case read:
                return new ReadTask(element);
            case record:
            case dubbing:
                return new RecordTask(element);
            case watchVideo:
            case video:
                return new WatchVideoTask(element);
            case exam:
            case word:
            case spell:
                return new ExamTask(element);
            case examinationPaper:
                return new ExaminationPaperTask(element);
            case practice:
                return new BVStoryPractiseTask(element);
            case lecture:
                // Series-course lectures and series-course content become OxfordTask, and any
                // other lecture content becomes LectureTask.
                return element.contentType == eContentType.SeriesCourseLecture || element.contentType == eContentType.SeriesCourseContent
                        ? new OxfordTask(element) : new LectureTask(element);
            case book:
                return new BookTask(element);
            case custom:
                // A custom task with a content score config becomes an AI task before its content
                // id is checked. Otherwise a custom task with no content id is a simple task.
                if (hasAiScore(element)) {
                    return new AITaskElement(element);
                }
                return TextUtils.isEmpty(element.contentId) ? new SimpleTaskElement(element) : new CustomTask(element);
            default:
                return new SimpleTaskElement(element);
        }
    }

    /** 带合格分配置的自定义任务是 AI 评分任务。 */
    private static boolean hasAiScore(SElement element) {
        // The task's own config list wins whenever it is non-null, even when empty, so the
        // element's list is used only when the task has no list at all.
        List<ExtendConfig> configs = element.task != null && element.task.dorredexTaskExtendConfigs != null
                ? element.task.dorredexTaskExtendConfigs : element.dorredexTaskExtendConfigs;
        if (configs != null) {
            for (ExtendConfig config : configs) {
                if (config.dorredexExtendConfigType == eDorredexExtendConfigType.contentScore) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing task, a missing start time or a start time that fails to parse all count as
     * started, so such tasks are never shown as waiting.
     */
    private static boolean hasStarted(SElement element) {
        if (element.task == null || TextUtils.isEmpty(element.task.startDateTime)) {
            return true;
        }
        try {
            // The start time is parsed in the device's default time zone. A start equal to now
            // counts as started, because only a later start returns false.
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(element.task.startDateTime);
            return !start.after(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    /** 任务所处的状态。 */
    public static String getStatusKey(SElement element) {
        // Checks run in priority order: a task not yet started is waiting even if done, then redo
        // wins over review, and review wins over done. For example, a done task that has a review
        // gives review.
        if (!hasStarted(element)) {
            return KEY_WAIT_START;
        }
        if (element.isRedo()) {
            return KEY_REDO;
        }
        if (element.hasReview()) {
            return KEY_REVIEW;
        }
        return element.isDone() ? KEY_DONE : KEY_NO_START;
    }

    public static String getFilterKey(SElement element) {
        return getStatusKey(element);
    }

    /**
     * 类型为 type（all 为任何类型）、状态符合 filter 的任务。filter 为空或 all 不按状态筛选；
     * done 只要已完成且不用重做的。
     */
    public static List<BaseTaskElement> filter(List<BaseTaskElement> tasks, eTaskType type, String filter) {
        List<BaseTaskElement> result = new ArrayList<>();
        if (tasks == null) {
            return result;
        }
        for (BaseTaskElement task : tasks) {
            // A null type or all keeps every type; any other type must equal the task's own type
            // exactly.
            if (type != null && type != eTaskType.all && task.getTaskType() != type) {
                continue;
            }
            if (!TextUtils.isEmpty(filter) && !KEY_ALL.equals(filter)) {
                SElement element = task.getElement();
                // done is tested directly on the flags rather than through getStatusKey, so a
                // reviewed or not-yet-started task that is done and not redo still passes. Every
                // other key must equal the computed status.
                if (KEY_DONE.equals(filter) ? !(element.isDone() && !element.isRedo()) : !filter.equals(getStatusKey(element))) {
                    continue;
                }
            }
            result.add(task);
        }
        return result;
    }

    public static List<BaseTaskElement> filterByType(List<BaseTaskElement> tasks, eTaskType type, String filter) {
        return filter(tasks, type, filter);
    }
}
