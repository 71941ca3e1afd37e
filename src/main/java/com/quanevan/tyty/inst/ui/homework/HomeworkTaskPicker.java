/*
 * Supports a homework task editor with number and day pickers, server checks on whether a task has
 * exams or videos, and highlighted texts for task counts and required pages. Every picker is shown
 * through DatePickerHelper and passes the chosen first-column value to a ResultCallback. The day
 * options are built once in the constructor and shared by each showDayPicker call, while the range
 * and number pickers build a fresh list on every call. updateCountViews stores the page total that
 * getPageCount returns, so that value is 0 until it has been called with a positive count. Every
 * task type label comes from the injected TaskLabelProvider.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import dialogs.HelpDialog;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.LessonExamCountResponse;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.inst.R;

import callback.FinishCallback;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import pickerdialog.DatePickerHelper;

import picker.PickerOption;

import resources.ResourceUtil;

import display.ActivityTracker;
import display.SpannableHelper;

public class HomeworkTaskPicker {
    private BaseActivity activity;
    private TaskLabelProvider labelProvider;
    /**
     * Seven fixed entries built in the constructor; each entry holds i and i + 1 and is labelled
     * "1" through "7".
     */
    private List<PickerOption<Integer>> dayOptions;
    private List<PickerOption<Integer>> countOptions;

    public HomeworkTaskPicker(BaseActivity activity, TaskLabelProvider labelProvider) {
        this.activity = activity;
        this.labelProvider = labelProvider;
        this.initDayOptions();
        this.initCountOptions();
    }

    private void initDayOptions() {
        if (this.dayOptions == null) {
            this.dayOptions = new ArrayList();
        }

        for(int i = 0; i < 7; ++i) {
            this.dayOptions.add(new PickerOption(i, i + 1, "" + (i + 1)));
        }

    }

    private void initCountOptions() {
        if (this.countOptions == null) {
            this.countOptions = new ArrayList();
        }

        // Builds one option per entry of getCounts(), labelled by position through getCountLabel.
        for(int i = 0; i < this.labelProvider.getCounts().length; ++i) {
            this.countOptions.add(new PickerOption(i, i, this.labelProvider.getCountLabel(i)));
        }

    }

    /**
     * Written only by updatePagesText, so it keeps its last value whenever updateCountViews skips
     * a non-positive count.
     */
    private int totalPages;

    /**
     * Rounds count / quantity up to whole batches and multiplies by pages per batch: count 10,
     * quantity 4, pages 3 gives ceil(2.5) = 3, so 9. A quantity of 0 with a positive count makes
     * the division infinite, and the int cast turns that into Integer.MAX_VALUE before the
     * multiplication.
     */
    protected int calcPages(int count, int quantity, int pages) {
        return ((int)Math.ceil((double)count / (double)quantity)) * pages;
    }

    public int getPageCount() {
        return totalPages;
    }

    private SpannableString buildPagesText(int pageCount) {
        // The page number is formatted into the resource text, and the same number's text is
        // passed as the part to highlight with the stress colour and normal content font size.
        return (new SpannableHelper()).highlight(String.format(ResourceUtil.getString(R.string.description_gxylxstwc_enq_s), pageCount), String.valueOf(pageCount), ResourceUtil.getColor(R.color.text_stress_color), ActivityTracker.getDimensionPx(activity, R.dimen.text_content_normal_font));
    }

    private SpannableString updatePagesText(int count, int quantity, int pages) {
        totalPages = calcPages(count, quantity, pages);
        return this.buildPagesText(totalPages);
    }

    private SpannableString buildCountText(int totalCount) {
        // A comma is appended to the pattern before formatting, so the count text ends with ","
        // ahead of whatever follows it.
        return (new SpannableHelper()).highlight(String.format(ResourceUtil.getString(R.string.description_gxzlspkw_enq_s) + ",", totalCount), String.valueOf(totalCount), this.activity.getResources().getColor(R.color.text_stress_color), ActivityTracker.getDimensionPx(this.activity, R.dimen.text_content_normal_font));
    }

    public void checkHasTask(STaskSetting mTask, FinishCallback finishCallback, eTaskType mTaskType){
        activity.showLoading();
        // Exam tasks query the exam count; any other task type queries the video count. Both
        // responses are read through the same examCount field.
        if (mTaskType == eTaskType.exam){
            ServiceHub.lesson.requestExamCount(mTask, new ResponseCallback<LessonExamCountResponse>() {
                @Override
                public void onResponse(LessonExamCountResponse response, Exception error) {
                    // Loading is hidden before any branch runs, so the indicator closes on success
                    // and on failure alike.
                    activity.hideLoading();
                    if (ResponseChecker.check(activity,response,error, ResourceUtil.getString(R.string.tst_q_qiu))){
                        // The callback receives false only when the check passes and the count is
                        // exactly 0, meaning the task has nothing to offer.
                        if(response.examCount == 0){
                            finishCallback.onFinish(false);
                        }else{
                            finishCallback.onFinish(true);
                        }
                    }else{
                        // A failed check still reports true, so callers treat an unreachable
                        // server the same as a task that has items.
                        finishCallback.onFinish(true);
                    }
                }
            });
        }else{
            ServiceHub.lesson.requestVideoCount(mTask, new ResponseCallback<LessonExamCountResponse>() {
                @Override
                public void onResponse(LessonExamCountResponse response, Exception error) {
                    activity.hideLoading();
                    if (ResponseChecker.check(activity,response,error,ResourceUtil.getString(R.string.tst_q_qiu))){
                        if(response.examCount == 0){
                            finishCallback.onFinish(false);
                        }else{
                            finishCallback.onFinish(true);
                        }
                    }else{
                        finishCallback.onFinish(true);
                    }
                }
            });
        }

    }

    /**
     * A null dorredex gives an empty string. A dorredex without taskSettings gives the single
     * label of its own taskType. Otherwise the result is the distinct labels in first-seen order,
     * joined by ",". An empty settings list gives "".
     */
    public  String describeTaskTypes(SDorredex dorredex) {
        StringBuilder types = new StringBuilder();
        if (null != dorredex) {
            if (dorredex.taskSettings == null) {
                return this.labelProvider.getLabel(dorredex.taskType);
            } else {
                ArrayList<String> arr = new ArrayList();

                for(int i = 0; i < dorredex.taskSettings.size(); ++i) {
                    String typeLabel = this.labelProvider.getLabel(dorredex.taskSettings.get(i).taskType);
                    if (!arr.contains(typeLabel)) {
                        arr.add(typeLabel);
                    }
                }

                for(int j = 0; j < arr.size(); ++j) {
                    types.append(arr.get(j));
                    if (j != arr.size() - 1) {
                        types.append(",");
                    }
                }
            }
        }

        return types.toString();
    }

    public void showDayRangePicker(int minDay, int maxDay, int selectDay, String title, final ResultCallback<Integer> onResultCallback) {
        List<PickerOption<Integer>> options = new ArrayList();

        // The bounds are inclusive: minDay 3 and maxDay 5 give the options 3, 4 and 5. If minDay
        // is greater than maxDay, the list is empty.
        for(int i = minDay; i <= maxDay; ++i) {
            options.add(new PickerOption(i, i, String.format(ResourceUtil.getString(R.string.description_d_tian_space), i)));
        }

        (new DatePickerHelper<>(this.activity)).setOnSelected((opt1, opt2, opt3, view) -> {
            onResultCallback.onResult((Integer)opt1.getValue());
        }).show(options, null, null, selectDay, title);
    }

    public void showNumberPicker(int maxCount, int selected, String title, final ResultCallback<Integer> onResultCallback) {
        List<PickerOption<Integer>> optionList = new ArrayList();

        // The options are labelled 1 through maxCount; a maxCount of 0 or less yields an empty
        // list.
        for(int i = 0; i < maxCount; ++i) {
            optionList.add(new PickerOption(i, i + 1, "" + (i + 1)));
        }

        (new DatePickerHelper<>(this.activity)).setOnSelected((opt1, opt2, opt3, view) ->{
            onResultCallback.onResult((Integer)opt1.getValue());
        }).show(optionList, null, null, selected, title);
    }

    public void showDefaultNumberPicker(int maxCount, ResultCallback<Integer> onResultCallback) {
        // Uses selection 0 and an empty title.
        this.showNumberPicker(maxCount, 0, "", onResultCallback);
    }

    public void showDayPicker(int selected, String title, final ResultCallback<Integer> onResultCallback) {
        (new DatePickerHelper<>(this.activity)).setOnSelected((opt1, opt2, opt3, view) ->{
            onResultCallback.onResult((Integer)opt1.getValue());
        }).show(this.dayOptions, null, null, selected, title);
    }

    public void showDefaultDayPicker(ResultCallback<Integer> onResultCallback) {
        this.showDayPicker(0, "", onResultCallback);
    }

    public void updateCountViews(int count, int quantity, int pages, TextView tvTaskCount, TextView tvRequestPages) {
        // A count of 0 or less leaves both views and totalPages untouched.
        if (count > 0) {
            tvTaskCount.setText(this.buildCountText(count));
            tvRequestPages.setText(this.updatePagesText(count, quantity, pages));
        }

    }

    public void setViewEnabled(boolean enable, View view) {
        // Only clickability and alpha change: the view is dimmed to half opacity, and setEnabled
        // is never called.
        if (enable) {
            view.setClickable(true);
            view.setAlpha(1.0F);
        } else {
            view.setClickable(false);
            view.setAlpha(0.5F);
        }

    }

    public void showNoTaskDialog(final int position, eTaskType mTaskType,final FinishCallback finishCallback) {
        if (mTaskType == eTaskType.exam){
            // The exam and video dialogs differ only in their message; confirming either one
            // reports false.
            HelpDialog.show(activity,ResourceUtil.getString(R.string.message_dig_task_no_exam), ResourceUtil.getString(R.string.button_zdl), new HelpDialog.ConfirmListener(){
                @Override
                public void onClick() {
                    finishCallback.onFinish(false);
                }
            });
        }else {
            HelpDialog.show(activity, ResourceUtil.getString(R.string.message_dig_task_no_video), ResourceUtil.getString(R.string.button_zdl), new HelpDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    finishCallback.onFinish(false);
                }
            });
        }
    }

    /**
     * Returns the same result as getTaskTypeLabel, since both delegate to labelProvider.getLabel.
     */
    public String getTaskTypeName(eTaskType type){
        return labelProvider.getLabel(type);
    }

    public String getTaskTypeLabel(eTaskType taskType) {
        return this.labelProvider.getLabel(taskType);
    }
}
