/*
 * Holds the quick-add rule form state and builds the resulting task setting. initialize seeds
 * fields from the dorredex and then from the task setting. Picker callbacks for task type, start
 * and end lesson, task count, period and days update these fields and push them to the view.
 * Selecting a type fetches chapter-lesson data for the setting's contentId; refreshLessons then
 * recounts the lessons and pages in the chosen range that suit the task type. onNextClick checks
 * content, and validateCount, after an optional confirm, calls finishWithResult, which writes the
 * fields into taskSetting and finishes the activity with code 111.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.service.common.PagedDataSource;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ChapterLessonRelationshipResponse;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.SelectBookCreateHomework;

import callback.FinishCallback;

import java.util.ArrayList;
import java.util.List;

import contract.ISetAssignQuickAddRuleView;

import selector.LessonSelector;
import selector.PagedLoader;

import resources.ResourceUtil;

public class SetAssignQuickAddRulePresenter extends BasePresenter<ISetAssignQuickAddRuleView> implements PagedLoader {

    /**
     * Used for the pickers and dialogs, and to set the result and finish.
     */
    private final BaseActivity activity;

    // 传递过来的参数
    public GroupContext bookInfo;
    /**
     * Source of the default title, description, remark, type and duration in initialize.
     */
    public SDorredex dorredex;
    /**
     * When true, initialize reads period and the lesson range from taskSetting, and isSettingValid
     * checks the setting's titles instead of title.
     */
    public boolean editMode;
    /**
     * Replaced as a whole by updateSetting whenever a type or lesson is picked; fillSetting writes
     * the form values into it.
     */
    private STaskSetting taskSetting;

    private String dorredexId;
    public String title;
    public String desc;
    public String remark;

    /**
     * Chapters from the last successful load, reused by refreshLessons when only the lesson range
     * changes, so no new request is made.
     */
    private List<ChapterLessonRelationshipResponse.ChapterLessonRelationship> chapterLessonRelationships;

    // 选择的作业类型
    private eTaskType taskType;
    /**
     * Set only from the constructor's setting; later type picks don't change it, so
     * getOriginalTaskTypeName keeps the first label.
     */
    private eTaskType originalTaskType;

    // 人工设定 or 系统自动规划
    private boolean autoCalc = true;
    // 总天数 (系统自动规划)
    public int duration = 1;
    // 每天的任务数 (系统自动规划)
    private int taskCount = 1;
    // 开始日期 (系统自动规划)
    public int startDay = 1;
    // 结束日期 (系统自动规划)
    public int endDay = 1;
    // 课文总数
    private int totalLessonCount;
    // 课文总页数
    public int totalPageCount;
    // 多少天完成一个任务
    private int period = 1;
    // 最小天数
    public int minDuration = 1;
    // 最大天数
    public int maxDuration = 180;

    /**
     * Read only by isSettingValid outside edit mode, where it adds the rule duration > 0.
     */
    public boolean readCountRequired;

    //快速添加任务是否限制任务总天数  默认限制
    public boolean durationCapped = true;

    /**
     * Switches task counts from lessons to pages and makes fillSetting write page indexes for each
     * lesson.
     */
    public boolean pageAssign;

    private TaskLabelProvider taskTypeFormatter;
    private LessonSelector selector;

    private HomeworkTaskPicker ruleHelper;

    /**
     * Lessons in the chosen range that suit the task type. collectPages rebuilds the list, and its
     * size becomes totalLessonCount.
     */
    private List<ChapterLessonRelationshipResponse.LessonBean> lessonBeans = new ArrayList<>();

    public SetAssignQuickAddRulePresenter(BaseActivity activity, GroupContext bookInfo, String dorredexId, SDorredex dorredex, STaskSetting setting, boolean editMode) {
        this.activity = activity;
        this.bookInfo = bookInfo;
        this.dorredexId = dorredexId;
        this.dorredex = dorredex;
        this.taskSetting = setting;
        this.editMode = editMode;

        initialize();
    }

    public int getTaskCount() {
        return taskCount;
    }

    public int getPeriod() {
        return period;
    }

    public eTaskType getTaskType() {
        return taskType;
    }

    public STaskSetting getTaskSetting() {
        return taskSetting;
    }

    public int getTotalLessonCount() {
        return totalLessonCount;
    }

    /**
     * Order matters: dorredex values come first, and the setting then overrides the task type. In
     * edit mode taskSetting is dereferenced, so it must be non-null. For example, start index 3
     * and end index 7 give totalLessonCount 5.
     */
    public void initialize() {

        taskTypeFormatter = new TaskLabelProvider();
        taskTypeFormatter.setEditMode(editMode);
        ruleHelper = new HomeworkTaskPicker(this.activity, taskTypeFormatter);

        selector = new LessonSelector(activity, this);

        if (editMode) {
            period = this.taskSetting.period;

            totalLessonCount = taskSetting.mEndLessonIndex - taskSetting.mStartLessonIndex + 1;
        }

        if (null != dorredex) {
            this.dorredexId = dorredex.dorredexId;
            this.taskType = dorredex.taskType;
            this.title = dorredex.title;
            // Both end day and duration start at the dorredex duration, so the day range initially
            // spans the whole duration from day 1.
            this.endDay = dorredex.duration;
            this.duration = dorredex.duration;
            this.desc = dorredex.desc;
            this.remark = dorredex.remark;
        }

        // The setting's task type overrides the dorredex's. originalTaskType is set only from the
        // setting.
        if (null != taskSetting) {
            this.taskType = taskSetting.taskType;
            this.originalTaskType = this.taskType;
        }

        // With no title from the dorredex, the default is built from the current group's title.
        if (TextUtils.isEmpty(title)) {//填充默认的任务名称字段
            // The default title needs a current group in AppContext.session.
            String className = AppContext.session.group.title;
            title = String.format(ResourceUtil.getString(R.string.description_text_card_title_edit), className);
        }
    }

    /**
     * 点击下一步
     */
    public void onNextClick() {
        // Exam and watchVideo go through checkHasTask, whose callback decides autoCalc. Other
        // types need lessonBeans to be non-empty, which requires lessons to have been loaded and
        // filtered first.
        if (taskType == eTaskType.exam || taskType == eTaskType.watchVideo) {
            // Stays false until the checkHasTask callback sets it.
            autoCalc = false;

            ruleHelper.checkHasTask(taskSetting, needAutoCalc -> setAutoCalc(needAutoCalc), taskType);
        } else {
            if (null != lessonBeans && !lessonBeans.isEmpty()) {
                autoCalc = true;
                validateCount();
            } else {
                getView().showToast(noContentTip(taskType));
            }
        }
    }

    private void setAutoCalc(boolean needAutoCalc) {
        // Only when this is true does validateCount go on to produce a result.
        autoCalc = needAutoCalc;

        if (needAutoCalc) {
            validateCount();
        } else {
            // The dialog's answer is ignored, so the screen stays open with no result.
            ruleHelper.showNoTaskDialog(0, taskType, confirmed -> { });
        }
    }

    private String noContentTip(eTaskType taskType) {

        // This default message is used for every type except listen and record.
        String ret = "当前选择的课文不包含相应的内容，请重新选择其他内容";
        switch (taskType) {
            case listen:
                ret = ResourceUtil.getString(R.string.message_dig_task_no_audio);
                break;

            case record:
                ret = ResourceUtil.getString(R.string.message_dig_task_no_phto);
                break;
        }

        return ret;
    }

    /**
     * Returns false only when a lesson lacks the content the type needs; types not checked here
     * always pass. A read task accepts a lesson with a photo, link or office file, or with video
     * when the config enables video for read tasks.
     */
    public boolean isLessonAvailable(eTaskType taskType, ChapterLessonRelationshipResponse.LessonBean lessonBean) {

        boolean ret = true;

        if (taskType == eTaskType.exam && !lessonBean.hasExam) {
            return false;
        }

        if (taskType == eTaskType.dubbing && !lessonBean.hasDubbing) {
            return false;
        }

        if (taskType == eTaskType.record && !lessonBean.hasPhoto) {
            return false;
        }

        if (taskType == eTaskType.listen && !lessonBean.hasAudio) {
            return false;
        }

        if (taskType == eTaskType.read) {
            if (!lessonBean.hasPhoto
                    && !(lessonBean.hasVideo && AppContext.config.enableVideoSelectForReadTask())
                    && !lessonBean.hasLink && !lessonBean.hasOffice) {
                return false;
            }
        }

        if (taskType == eTaskType.watchVideo && !lessonBean.hasVideo) {
            return false;
        }

        return ret;
    }

    /**
     * Outside edit mode, the rule is a non-empty title, plus duration > 0 when readCountRequired
     * is set. In edit mode, the setting must exist with a non-empty taskTitle and endLessonTitle.
     * With no task type, the setting is always invalid.
     */
    public boolean isSettingValid() {

        if (null == taskType) {
            return false;
        }

        if (!editMode) {
            if (TextUtils.isEmpty(title)) {
                return false;
            } else if (readCountRequired) {
                return duration > 0;
            } else {
                return true;
            }

        } else {

            if (null == taskSetting) {
                return false;
            }
            if (TextUtils.isEmpty(taskSetting.taskTitle)) {
                return false;
            }
            if (TextUtils.isEmpty(taskSetting.endLessonTitle)) {
                return false;
            }
        }

        return true;
    }

    public void onPickStartLesson() {

        if (null == taskSetting) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_please_choose_textbook_first));
            return;
        }

        // The current end index is passed as the bound for the start pick.
        selector.selectLesson(taskSetting, SelectBookCreateHomework.eSelectLessonType.startLesson, taskSetting.mEndLessonIndex, startLessonSetting -> onStartLessonSelected(startLessonSetting));
    }

    public void onPickEndLesson() {

        if (null == taskSetting) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_please_choose_textbook_first));
            return;
        }

        // Picking an end lesson needs a taskTitle on the setting; otherwise only a toast is shown.
        if (TextUtils.isEmpty(taskSetting.taskTitle)) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_please_choose_the_beginning_and_ending_text));
            return;
        }

        // The current start index is passed as the bound for the end pick.
        selector.selectLesson(taskSetting, SelectBookCreateHomework.eSelectLessonType.endLesson, taskSetting.mStartLessonIndex, startLesson -> onEndLessonSelected(startLesson));
    }

    /**
     * Both lesson callbacks replace the setting, show it, and refilter the cached chapters without
     * a new request.
     */
    private void onEndLessonSelected(STaskSetting startLessonSetting) {
        updateSetting(startLessonSetting);

        if (null != getView()) {
            getView().showEndLesson(startLessonSetting);
        }

        refreshLessons();
    }

    private void onStartLessonSelected(STaskSetting startLessonSetting) {
        updateSetting(startLessonSetting);

        if (null != getView()) {
            getView().showStartLesson(startLessonSetting);
        }

        refreshLessons();
    }

    private void updateSetting(STaskSetting setting) {
        this.taskSetting = setting;
        // This count covers the raw range. refreshLessons later overwrites it with the filtered
        // lesson count.
        totalLessonCount = setting.mEndLessonIndex - setting.mStartLessonIndex + 1;
    }

    public void selectTaskType(eTaskType taskType, FinishCallback callback) {

        if (taskType == null) {
            getView().showToast(ResourceUtil.getString(R.string.description_task_type_select));
            return;
        }

        // A fresh setting is built for the type, and the selector returns the one the user
        // confirms.
        STaskSetting setting = STaskSetting.initTaskSetting(taskType, editMode);

        selector.selectTaskSetting(setting, selectedSetting -> onTaskTypeSelected(taskType, callback, selectedSetting));
    }

    private void onTaskTypeSelected(eTaskType taskType, FinishCallback callback, STaskSetting selectedSetting) {
        // 任务类型变化时 不支持整页的类型取消整页布置
        if (taskType != this.taskType) {
            this.taskType = taskType;
            clearPageAssign();
        }


        if (callback != null) {
            // The callback runs first, so the type label updates before the setting is applied.
            callback.onFinish(true);
        }

        updateSetting(selectedSetting);

        // 调用回调 更新UI
        if (null != getView()) {
            getView().showTaskSetting(selectedSetting);
            // Stats are shown with the raw range count before the task count is clamped;
            // refreshLessons replaces them once lessons load.
            getView().showTaskStats(totalLessonCount, totalPageCount, calcTaskCount());

            clampTaskCount();
        }

        // 根据条件刷新 课文及总页数
        loadLessons(taskSetting.contentId);
    }

    private void updateTaskTypeText(eTaskType taskType, boolean finished) {
        if (null != getView()) {
            getView().showTaskTypeName(taskTypeFormatter.getLabel(taskType));
        }
    }

    private void clearPageAssign() {

        if (!needsPages()) {
            pageAssign = false;
        }
    }

    /**
     * Page-based types are listen, read and record.
     */
    public boolean needsPages() {
        return taskType == eTaskType.listen || taskType == eTaskType.read
                || taskType == eTaskType.record;
    }


    public void onPickTaskCount() {

        // The maximum is capped at 50. For example, 120 pages give 50, while 8 lessons give 8. The
        // picker index is zero-based, hence taskCount - 1.
        int maxCount = Math.min(50, pageAssign ? totalPageCount : totalLessonCount);
        int selected = taskCount - 1;
        String title = ResourceUtil.getString(pageAssign ? R.string.description_pages_every_day : R.string.description_mtkws_tv);

        ruleHelper.showNumberPicker(maxCount, selected, title, val -> onTaskCountSelected(val));
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;

        if (null != getView()) {
            getView().onTaskCountChanged(taskCount);
        }
    }

    private void onTaskCountSelected(Integer val) {

        // 判断合法性
        if (pageAssign) {
            if (val > totalPageCount) {
                getView().showToast(ResourceUtil.getString(R.string.message_tst_mtys_bkdy_xzzys));
                return;
            }
        } else {
            if (val > totalLessonCount) {
                getView().showToast(ResourceUtil.getString(R.string.message_tst_readCount_cannot_more_than_total_count));
                return;
            }
        }

        setTaskCount(val);

        if (null != getView()) {
            getView().showTaskCount(String.valueOf(taskCount));
            getView().showTaskStats(totalLessonCount, totalPageCount, calcTaskCount());
        }
    }

    /**
     * 计算每天(周期内)的任务量
     */
    public int calcTaskCount() {

        if (taskCount == 0) {
            return 0;
        }

        int target = (pageAssign && totalPageCount > 0) ? totalPageCount : totalLessonCount;
        return ruleHelper.calcPages(target, taskCount, period);
    }

    public void setDurationCapped(boolean val) {
        durationCapped = val;
        // Assumes the view is attached.
        getView().showDurationCapped(val);
    }


    public void onPickPeriod() {
        // The picker index is zero-based, hence period - 1.
        ruleHelper.showDayPicker(period - 1, ResourceUtil.getString(R.string.description_cfts_tv), val -> onPeriodSelected(val));
    }

    private void onPeriodSelected(Integer val) {
        period = val;

        // 更新界面上的天数
        if (null != getView()) {
            getView().showPeriod(String.valueOf(period));
            getView().showTaskStats(totalLessonCount, totalPageCount, calcTaskCount());
        }
    }

    public void onPickStartDay() {
        // Start day ranges over 1..duration, with the picker index at startDay - 1.
        ruleHelper.showDayRangePicker(1, duration, startDay - 1, ResourceUtil.getString(R.string.description_start_day), val -> onStartDaySelected(val));
    }

    private void onStartDaySelected(Integer val) {
        startDay = val;
        // Keeps endDay at or after startDay: start 5 with end 3 makes end 5.
        if (endDay < startDay) {
            endDay = startDay;
        }

        // 通知调整 结束日期
        if (null != getView()) {
            getView().showDays(duration, startDay, endDay);
        }
    }

    public void onPickEndDay() {
        // The range begins at startDay, so the current end is at index endDay - startDay.
        ruleHelper.showDayRangePicker(startDay, duration, endDay - startDay, ResourceUtil.getString(R.string.description_end_day), val -> onEndDaySelected(val));
    }

    private void onEndDaySelected(Integer val) {
        endDay = val;

        // 通知调整 结束日期
        if (null != getView()) {
            getView().showDays(duration, startDay, endDay);
        }
    }

    /**
     * Empty input sets duration to 1 without a view update. A value outside
     * minDuration..maxDuration also sets 1, shows a toast and leaves the days unchanged.
     * Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public void onDurationInput(String sdur) {

        if (TextUtils.isEmpty(sdur)) {
            duration = 1;
            return;
        }

        int dur = Integer.parseInt(sdur);
        if (dur > maxDuration || dur < minDuration) {
            duration = 1;
            String smaxDuration = ResourceUtil.getString(R.string.message_tst_input_number_from_to);
            smaxDuration = String.format(smaxDuration, minDuration, maxDuration);
            getView().showToast(smaxDuration);

        }else {
            duration = dur;
            // A valid input clamps startDay and moves endDay to the new duration. For example,
            // input 30 with startDay 40 gives start 30 and end 30.
            if (startDay > duration) {
                startDay = duration;
            }
            if (endDay != duration) {
                endDay = duration;
            }
            // 值有变化
            getView().showDays(duration, startDay, endDay);
        }
    }

    public void onTaskTypeClick(eTaskType taskType) {
        // The type label is refreshed once the selection finishes.
        selectTaskType(taskType, finished -> updateTaskTypeText(taskType, finished));
    }

    /**
     * Keeps taskCount within 1..total when the total is positive. For example, 10 with 6 lessons
     * becomes 6. A zero total pulls any positive count down to 0.
     */
    public void clampTaskCount() {
        if (pageAssign) {
            if (taskCount > totalPageCount) {
                setTaskCount(totalPageCount);
            } else if (totalPageCount > 0 && taskCount == 0) {
                setTaskCount(1);
            }
        } else {
            if (taskCount > totalLessonCount) {
                // 超过课文总数时 取总数
                setTaskCount(totalLessonCount);
            } else if (totalLessonCount > 0 && taskCount == 0) {
                // 刚选完课文 每天1次做完
                setTaskCount(1);
            }
        }
    }

    /**
     * These loader callbacks do nothing; selections arrive through the lambdas passed to the
     * selector.
     */
    @Override
    public void onTaskSettingSelected(STaskSetting taskSetting) {

    }

    @Override
    public void onTaskSettingsLoaded(List<STaskSetting> dataArray) {

    }

    private void validateCount() {

        if (!autoCalc) {
            return;
        }

        // With a capped duration, the duration becomes the count, up to 180. Only a count over 180
        // asks for confirmation: 200 gives 180 plus a confirm, while 40 gives 40 and finishes
        // directly. Without a cap, any difference between the count and the entered duration asks
        // for confirmation.
        int count = calcTaskCount();
        String message = null;

        if (durationCapped) {
            if (count > 180) {
                message = ResourceUtil.getString(R.string.message_fast_add_content_tip_over_max);
                duration = 180;
            } else {
                duration = count;
            }

        } else {
            if (count > duration) {
                message = ResourceUtil.getString(R.string.message_fast_add_content_tip_over);
            } else if (count < duration) {
                message = ResourceUtil.getString(R.string.message_fast_add_content_tip_remain);
            }
        }

        if (null != message) {
            getView().showConfirm(message, finished -> finishIfConfirmed(finished));
        } else {
            finishWithResult();
        }
    }

    private void finishIfConfirmed(boolean finished) {
        // Only a positive confirm produces the result.
        if (finished) {
            finishWithResult();
        }
    }

    /**
     * The caller must read result code 111 and the extras dorredex_update and dorredexDuration.
     */
    private void finishWithResult() {

        // 收集参数：STaskSetting
        fillSetting();

        // callback to parent
        Intent ret = new Intent();
        ret.putExtra("dorredex_update", taskSetting);
        ret.putExtra("dorredexDuration", duration);

        activity.setResult(111, ret);

        // 返回
        activity.finish();
    }

    /**
     * Requires a non-null taskSetting.
     */
    private void fillSetting() {

        taskSetting.taskType = taskType;
        taskSetting.taskCount = taskCount;
        taskSetting.period = period;
        taskSetting.duration = duration;

        //整页布置
        taskSetting.pageAssign = pageAssign;
        taskSetting.contentType = eContentType.EduBook;

        // 不限制总天数时 按开始-结束日期布置
        if (!durationCapped) {
            // 开始-结束日期至
            int n = endDay - startDay + 1;
            int[] dayIndexes = new int[n];
            for (int i = 0; i < n; i++) {
                dayIndexes[i] = startDay + i;
            }
            taskSetting.dayIndexs = dayIndexes;
        }

        // One PageLesson is made per filtered lesson; with page assignment, every page index from
        // 0 to pageCount - 1 is included. An empty lessonBeans leaves pageLessonArray unchanged.
        if (null != lessonBeans && !lessonBeans.isEmpty()) {

            List<STaskSetting.PageLesson> pageLessons = new ArrayList<>();

            for (ChapterLessonRelationshipResponse.LessonBean lesson : lessonBeans) {

                STaskSetting.PageLesson pageLesson = new STaskSetting.PageLesson(lesson.lessonId);

                if (pageAssign) {
                    int[] pgIndexes = new int[lesson.pageCount];
                    for (int i = 0; i < pgIndexes.length; i++) {
                        pgIndexes[i] = i;
                    }

                    pageLesson.pageIndex = pgIndexes;
                }

                pageLessons.add(pageLesson);
            }

            taskSetting.pageLessonArray = pageLessons;
        }
    }

    public String getOriginalTaskTypeName() {

        String desc;

        // Falls back to the "select a type" text when the setting gave no type.
        if (null != this.originalTaskType) {
            desc = taskTypeFormatter.getLabel(this.originalTaskType);
        } else {
            desc = ResourceUtil.getString(R.string.description_task_type_select);
        }

        return desc;
    }

    public String getTaskTypeDescription() {

        if (taskType == null) {
            return "";
        }

        String str;

        // Edit mode uses the label text, while creation uses the type name.
        if (editMode) {
            str = ruleHelper.getTaskTypeLabel(taskType);
        } else {
            str = ruleHelper.getTaskTypeName(taskType);
        }

        return str;
    }

    public void reloadLessons() {
        loadLessons(taskSetting.contentId);
    }

    private void loadLessons(String contentId) {

        // An empty contentId sends no request and shows no loading.
        if (TextUtils.isEmpty(contentId)) {
            return;
        }

        getView().showLoading();
        ServiceHub.media.getChapterLessonRelationship(contentId, (roomList, error) -> {
            onLessonsLoaded(roomList, error);
        });
    }

    public String getTaskTypeTitle() {

        String str;

        if (editMode) {
            str = ruleHelper.getTaskTypeLabel(taskType);
        } else {

            // Outside edit mode, a dorredex with a type is described from the dorredex itself.
            if (null != dorredex && null != dorredex.taskType) {
                str = ruleHelper.describeTaskTypes(dorredex);
            } else {

                // 新建
                str = ruleHelper.getTaskTypeName(taskType);
            }
        }

        return str;
    }

    private void onLessonsLoaded(ChapterLessonRelationshipResponse response, Exception exception) {

        // Loading is hidden before the response check, so it is hidden on errors too.
        getView().hideLoading();

        // Only a response that passes checkResponse is cached and refreshed.
        if (PagedDataSource.checkResponse(getView(), response, exception)) {

            this.chapterLessonRelationships = response.chapterLessonRelationship;

            refreshLessons();
        }
    }

    private void refreshLessons() {

        List<ChapterLessonRelationshipResponse.ChapterLessonRelationship> chapters = this.chapterLessonRelationships;
        STaskSetting setting = taskSetting;
        // Needs a non-null taskSetting. When chapters are null or empty, collectPages returns 0
        // without clearing lessonBeans, so the previous list and its size stay.
        int startLessonIndex = setting.mStartLessonIndex;
        int endLessonIndex = setting.mEndLessonIndex;

        totalPageCount = collectPages(chapters, startLessonIndex, endLessonIndex);
        // Must run after collectPages, which rebuilds lessonBeans as a side effect.
        totalLessonCount = lessonBeans.size();

        clampTaskCount();

        getView().showLessonTotals(totalLessonCount, totalPageCount);
        getView().showTaskStats(totalLessonCount, totalPageCount, calcTaskCount());
    }

    private int collectPages(List<ChapterLessonRelationshipResponse.ChapterLessonRelationship> chapters, int startLessonIndex, int endLessonIndex) {

        int count = 0;

        if (null == chapters || chapters.isEmpty()) {
            return count;
        }

        if (lessonBeans == null) {
            lessonBeans = new ArrayList<>();
        } else {
            lessonBeans.clear();
        }

        // index is a global lesson position across chapters and counts unavailable lessons too;
        // chapters with no lessons don't advance it. The range is inclusive. For example, chapters
        // of 3 and 4 lessons with range 2..4 take chapter 1's third lesson and chapter 2's first
        // two, then return.
        int index = -1;

        for (ChapterLessonRelationshipResponse.ChapterLessonRelationship chapter : chapters) {

            if (chapter.lesson == null || chapter.lesson.isEmpty()) {
                continue;
            }

            for (int i = 0; i < chapter.lesson.size(); i++) {

                if (startLessonIndex <= ++index) {

                    ChapterLessonRelationshipResponse.LessonBean lessonBean = chapter.lesson.get(i);
                    if (isLessonAvailable(taskType, lessonBean)) {
                        lessonBeans.add(lessonBean);

                        // Only available lessons add their pageCount.
                        count += chapter.lesson.get(i).pageCount;
                    }
                }

                if (index >= endLessonIndex) {
                    return count;
                }
            }
        }

        return count;
    }

    public boolean supportsPageAssign() {
        // The page-assign types here are listen, read and watchVideo.
        return taskType == eTaskType.listen || taskType == eTaskType.read
                || taskType == eTaskType.watchVideo;
    }
}
