/*
 * Lets the user set a quick-add assignment rule: task type, book and lesson range, per-day count,
 * repeat period, cycle and a duration in days. The caller passes in the presenter, and
 * createPresenter returns that same instance, so this view and its owner share one presenter.
 * initView builds the sections in a fixed order, shows the duration, binds submit and then copies
 * presenter state into every label. Clicks are handed to presenter methods, and the presenter
 * updates the screen through the ISetAssignQuickAddRuleView callbacks here. After changes that can
 * affect validity, refreshSubmitState enables or disables submit from presenter.isSettingValid.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltCheckBox;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.LayoutRadioButton.RadioButtonGroup;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.dialog.ModifyDaysDialog;

import countdialog.CycleDialog;

import tracking.ClickTracker;

import app.common.FastClickGuard;

import contract.ISetAssignQuickAddRuleView;

import dialog.ConfirmDialog;

import com.quanevan.tyty.common.customView.InputDialog;

import ui.base.BaseSubview;

import resources.ResourceUtil;

import callback.FinishCallback;

import display.SpanUtils;

public class SetAssignQuickAddRuleView extends BaseSubview<ISetAssignQuickAddRuleView, SetAssignQuickAddRulePresenter> implements ISetAssignQuickAddRuleView {

    private TextView bookTitleText;
    private TextView taskTypeText;
    private ImageView coverImage;
    private TextView startLessonText;
    private TextView endLessonText;
    /**
     * Never assigned in this class, yet bindSubmitClick and refreshSubmitState use it, so the
     * owner must set it before initView.
     */
    public ColorFiltButton submitButton;

    private TextView lessonPageCountText;
    private TextView daysLessonsExplainText;

    private TextView dayLessonNumText;
    /**
     * A TextView, not an input: tapping it or its icon asks the presenter to open a count picker.
     */
    private TextView dayLessonNumEdit;

    private TextView repeatEdit;
    private TextView repeatNumText;

    /**
     * Typed input is not read; a click opens showDayNumDialog, and the value shown comes from
     * showDuration.
     */
    private EditText daysNumEdit;
    private TextView startDayText;
    private TextView endDayText;
    private ColorFiltCheckBox autoAssignCheckBox;
    private ColorFiltCheckBox customAssignCheckBox;
    private View customDaysLayout;
    private View assignWayLayout;
    private View doCycleLayout;

    /**
     * Keeps the supplied presenter; createPresenter hands back this same object instead of
     * building a new one.
     */
    public SetAssignQuickAddRuleView(BaseActivity activity, SetAssignQuickAddRulePresenter presenter) {
        super(activity, R.layout.subview_set_assign_quick_add_rule);
        this.presenter = presenter;
    }

    /**
     * The click is tracked before the fast-click guard, so rapid repeat taps are still recorded
     * but do not reach the presenter.
     */
    private void onLessonNumClick(View view) {
        ClickTracker.onClick(view);
        if (FastClickGuard.isFastClick(view)) return;

        if (presenter != null) presenter.onPickTaskCount();
    }

    private void onRepeatClick(View view) {
        ClickTracker.onClick(view);
        if (FastClickGuard.isFastClick(view)) return;

        if (presenter != null) presenter.onPickPeriod();
    }

    /**
     * The dialog edits the presenter's own task setting object, so a confirmed cycle is written
     * straight into presenter state.
     */
    private void onRepeatNumClick(View view) {
        ClickTracker.onClick(view);
        showCycleDialog(presenter.getTaskSetting());
    }

    /**
     * true means assign by page and false by lesson, matching the radio values in
     * initAssignWayViews. The count is clamped for the new mode before the label and summary are
     * redrawn, so the summary's day total comes from the clamped count.
     */
    private void onAssignModeChanged(Boolean value) {
        presenter.pageAssign = value;
        presenter.clampTaskCount();
        if (dayLessonNumText != null) {
            dayLessonNumText.setText(ResourceUtil.getString(value ? R.string.description_pages_every_day : R.string.description_mtkws_tv));
        }
        showAssignSummary(presenter.getTotalLessonCount(), presenter.totalPageCount, presenter.calcTaskCount());
    }

    private void onNextClick(View view) {
        ClickTracker.onClick(view);
        if (presenter != null) presenter.onNextClick();
    }

    /**
     * A book can only be changed once a task type label is showing; an empty label gives a toast
     * and stops. Otherwise the current task type is selected again with a null second argument.
     */
    private void onBookChangeClick(View view) {
        ClickTracker.onClick(view);
        if (TextUtils.isEmpty(taskTypeText.getText())) {
            showToast(ResourceUtil.getString(R.string.description_task_type_select));
            return;
        }
        if (presenter != null) presenter.selectTaskType(presenter.getTaskType(), null);
    }

    private void onStartLessonClick(View view) {
        ClickTracker.onClick(view);
        if (presenter != null) presenter.onPickStartLesson();
    }

    private void onEndLessonClick(View view) {
        ClickTracker.onClick(view);
        if (presenter != null) presenter.onPickEndLesson();
    }

    private void onTypeSelectClick(View view) {
        ClickTracker.onClick(view);
        if (FastClickGuard.isFastClick(view)) return;

        showTaskTypeDialog();
    }

    /**
     * The dialog's cycle is written into the setting before the label is updated. For example,
     * choosing 3 sets taskSetting.cycle to 3 and the label to "3". The dialog is then dismissed.
     */
    private void onCycleSelected(STaskSetting taskSetting, CycleDialog cycleDialog, View view) {
        ClickTracker.onClick(view);
        taskSetting.cycle = cycleDialog.getCycle();
        repeatNumText.setText(String.valueOf(taskSetting.cycle));
        cycleDialog.dismiss();
    }

    /**
     * The submit state is re-checked only when a presenter exists to handle the choice.
     */
    private void onTaskTypeSelected(eTaskType taskType) {
        if (presenter != null) {
            presenter.onTaskTypeClick(taskType);
            refreshSubmitState();
        }
    }

    /**
     * A null or empty photoUrl draws the default image for the setting's task type; any other
     * value is loaded as the cover.
     */
    private void refreshCover() {
        if (TextUtils.isEmpty(presenter.getTaskSetting().photoUrl)) {
            AppContext.imageLoader.displayDefault(null, coverImage, false, eTaskType.getDefaultImageId(presenter.getTaskSetting().taskType), null);
        } else {
            AppContext.imageLoader.display(presenter.getTaskSetting().photoUrl, coverImage, false);
        }
    }

    /**
     * Copies presenter state into the type, book title, start and end lesson labels, per-day
     * count, period and summary. The submit state is refreshed last so that it reflects the values
     * just shown.
     */
    private void refreshViews() {
        if (presenter != null) {
            taskTypeText.setText(presenter.getTaskTypeDescription());

            STaskSetting taskSetting = presenter.getTaskSetting();

            bookTitleText.setText(taskSetting.mediaTitle);
            startLessonText.setText(taskSetting.taskTitle);
            endLessonText.setText(taskSetting.endLessonTitle);

            daysLessonsExplainText.setVisibility(View.VISIBLE);
            int period = presenter.getPeriod();
            dayLessonNumEdit.setText(String.valueOf(presenter.getTaskCount()));
            repeatEdit.setText(String.valueOf(period));
            showAssignSummary(presenter.getTotalLessonCount(), presenter.totalPageCount, presenter.calcTaskCount());
        }

        refreshSubmitState();
    }

    /**
     * durationCapped picks the starting mode: true checks the auto box, false the custom box.
     */
    private void initAssignViews() {
        autoAssignCheckBox = findView(R.id.rb_auto_assign);

        autoAssignCheckBox.setChecked(presenter.durationCapped);

        customAssignCheckBox = findView(R.id.rb_custom_assign);
        customAssignCheckBox.setChecked(!presenter.durationCapped);

        // The clicks only report the choice to the presenter; the boxes are not re-checked here.
        autoAssignCheckBox.setOnClickListener(v -> onAutoAssignClick(v));
        customAssignCheckBox.setOnClickListener(v -> onCustomAssignClick(v));

        customDaysLayout = findView(R.id.layout_custom_days);
        daysLessonsExplainText = findView(R.id.card_daylessons_explain_tv);

        // Runs only after customDaysLayout and daysLessonsExplainText are found, because it
        // changes their visibility.
        setAutoAssign(presenter.durationCapped);

        daysNumEdit = findView(R.id.card_days_num_edit);
        daysNumEdit.setOnClickListener(v -> onDaysNumClick(v));

        startDayText = findView(R.id.tv_start_day);
        startDayText.setOnClickListener(v -> onStartDayClick(v));

        endDayText = findView(R.id.tv_end_day);
        endDayText.setOnClickListener(v -> onEndDayClick(v));
    }

    private void showTaskTypeDialog() {
        // editMode is passed through to the type list; a picked type goes to onTaskTypeSelected.
        new TaskLabelProvider().show(getActivity(), presenter.editMode, taskType -> onTaskTypeSelected(taskType));
    }

    /**
     * The label reads per-day pages when pageAssign is true and per-day lessons otherwise. The
     * text and icon of each row share one listener, so either opens the same picker.
     */
    private void initLessonNumViews() {
        dayLessonNumText = findView(R.id.card_day_lessonnum_tv);
        dayLessonNumText.setText(ResourceUtil.getString(presenter.pageAssign ? R.string.description_pages_every_day : R.string.description_mtkws_tv));

        dayLessonNumEdit = findView(R.id.card_day_lessonnun_edit);
        View dayLessonNumIconView = findView(R.id.card_day_lessonnum_iv);

        View.OnClickListener onLessonNumClickListener = v -> onLessonNumClick(v);
        dayLessonNumEdit.setOnClickListener(onLessonNumClickListener);
        dayLessonNumIconView.setOnClickListener(onLessonNumClickListener);

        repeatEdit = findView(R.id.card_days_repeat_edit);
        View repeatIconView = findView(R.id.card_days_repeat_iv);

        View.OnClickListener onRepeatClickListener = v -> onRepeatClick(v);
        repeatEdit.setOnClickListener(onRepeatClickListener);
        repeatIconView.setOnClickListener(onRepeatClickListener);

        doCycleLayout = findView(R.id.layout_do_cycle);
        // INVISIBLE rather than GONE keeps the cycle row's space in the layout when page
        // assignment is unsupported.
        doCycleLayout.setVisibility(presenter.supportsPageAssign() ? View.VISIBLE : View.INVISIBLE);

        repeatNumText = findView(R.id.tv_repeat_num);
        repeatNumText.setText(String.valueOf(presenter.getTaskSetting().cycle));

        View repeatNumIconView = findView(R.id.iv_do_repeat);

        View.OnClickListener onRepeatNumClickListener = v -> onRepeatNumClick(v);
        repeatNumText.setOnClickListener(onRepeatNumClickListener);
        repeatNumIconView.setOnClickListener(onRepeatNumClickListener);
    }

    /**
     * The lesson/page choice row is shown only when presenter.needsPages() is true.
     */
    private void initAssignWayViews() {
        assignWayLayout = findView(R.id.layout_assign_way);
        assignWayLayout.setVisibility(presenter.needsPages() ? View.VISIBLE : View.GONE);

        RadioButton lessonRadioButton = findView(R.id.rb_by_lesson);
        RadioButton pageRadioButton = findView(R.id.rb_by_page);

        // Maps the lesson button to false and the page button to true. It starts at
        // presenter.pageAssign, and the listener is attached after that initial selection.
        RadioButtonGroup<Boolean> group = new RadioButtonGroup<>();
        group.addButton(lessonRadioButton, Boolean.valueOf(false));
        group.addButton(pageRadioButton, Boolean.valueOf(true));
        group.setSelectedValue(presenter.pageAssign);
        group.setOnSelectedListener((RadioButtonGroup.OnSelectedListener<Boolean>) value -> onAssignModeChanged(value));
    }

    /**
     * The cover is drawn as soon as its image view is found.
     */
    private void initBookViews() {
        coverImage = findView(R.id.iv_book_cover);
        refreshCover();

        bookTitleText = findView(R.id.tv_book_title);

        View changeBookView = findView(R.id.layout_change_book);
        changeBookView.setOnClickListener(v -> onBookChangeClick(v));

        startLessonText = findView(R.id.card_select_start_edit);
        View startLessonIconView = findView(R.id.card_practice_select_start_iv);

        endLessonText = findView(R.id.card_select_end_edit);
        View endLessonIconView = findView(R.id.card_practice_select_end_iv);

        View.OnClickListener onStartLessonClickListener = v -> onStartLessonClick(v);
        startLessonText.setOnClickListener(onStartLessonClickListener);
        startLessonIconView.setOnClickListener(onStartLessonClickListener);

        View.OnClickListener onEndLessonClickListener = v -> onEndLessonClick(v);
        endLessonText.setOnClickListener(onEndLessonClickListener);
        endLessonIconView.setOnClickListener(onEndLessonClickListener);

        lessonPageCountText = findView(R.id.tv_lesson_and_page_count);

        // Runs after every book view, including lessonPageCountText, has been found.
        presenter.reloadLessons();
    }

    private void initTypeViews() {
        ColorFiltImageView typeIcon = findView(R.id.card_practice_type_iv);

        taskTypeText = findView(R.id.card_tv_type);
        if (presenter != null) taskTypeText.setText(presenter.getOriginalTaskTypeName());

        View.OnClickListener listener = v -> onTypeSelectClick(v);
        taskTypeText.setOnClickListener(listener);
        typeIcon.setOnClickListener(listener);

        if (presenter != null && presenter.getTaskType() != null) taskTypeText.setText(presenter.getTaskTypeTitle());
    }

    private void onDaysNumClick(View v) {
        ClickTracker.onClick(v);
        showDayNumDialog();
    }

    private void onStartDayClick(View view) {
        ClickTracker.onClick(view);
        if (FastClickGuard.isFastClick(view)) return;

        presenter.onPickStartDay();
    }

    private void onEndDayClick(View view) {
        ClickTracker.onClick(view);
        if (FastClickGuard.isFastClick(view)) return;

        presenter.onPickEndDay();
    }

    private void onAutoAssignClick(View view) {
        ClickTracker.onClick(view);
        presenter.setDurationCapped(true);
    }

    private void onCustomAssignClick(View view) {
        ClickTracker.onClick(view);
        presenter.setDurationCapped(false);
    }

    /**
     * num is shown as plain digits; startDay and endDay are each formatted into the same day
     * template.
     */
    @Override
    public void showDuration(int num, int startDay, int endDay) {
        daysNumEdit.setText(String.valueOf(num));
        startDayText.setText(String.format(ResourceUtil.getString(R.string.description_d_tian_enq_s), startDay));
        endDayText.setText(String.format(ResourceUtil.getString(R.string.description_d_tian_enq_s), endDay));
    }

    /**
     * Auto mode checks the auto box with white text, grays the custom box, hides the custom days
     * row and shows the summary text. Custom mode reverses all four.
     */
    @Override
    public void setAutoAssign(boolean isAuto) {
        autoAssignCheckBox.setChecked(isAuto);
        autoAssignCheckBox.setTextColor(ResourceUtil.getColor(isAuto ? R.color.ls_color_white : R.color.ls_color_gray));

        customAssignCheckBox.setChecked(!isAuto);
        customAssignCheckBox.setTextColor(ResourceUtil.getColor(isAuto ? R.color.ls_color_gray : R.color.ls_color_white));

        customDaysLayout.setVisibility(isAuto ? View.GONE : View.VISIBLE);
        daysLessonsExplainText.setVisibility(isAuto ? View.VISIBLE : View.GONE);
    }

    /**
     * Page mode uses totalPages with the pages unit and the page template; lesson mode uses total
     * with the lesson unit and the lesson template. For example, lesson mode with total 12 and
     * totalDays 4 builds "12" plus the lesson unit and "4" plus the day unit, formats both into
     * the template, and highlights both substrings in the theme color.
     */
    @Override
    public void showAssignSummary(int total, int totalPages, int totalDays) {
        String countStr;
        if (presenter.pageAssign) {
            countStr = String.format("%s%s", totalPages, ResourceUtil.getString(R.string.description_pages));
        } else {
            countStr = String.format("%s%s", total, ResourceUtil.getString(R.string.description_pian));
        }
        String daysStr = String.format("%s%s", totalDays, ResourceUtil.getString(R.string.description_day));
        String text = String.format(ResourceUtil.getString(presenter.pageAssign ? R.string.description_choose_page_total_day_total : R.string.description_choose_lesson_total_day_total), countStr, daysStr);
        SpannableString spannableString = SpanUtils.highlight(text, ResourceUtil.getColor(R.color.ls_color_theme),
                countStr, daysStr
        );
        daysLessonsExplainText.setText(spannableString);
    }

    /**
     * Makes the summary visible again in case setAutoAssign(false) had hidden it.
     */
    @Override
    public void onEndLessonSelected(STaskSetting taskData) {
        endLessonText.setText(taskData.endLessonTitle);
        daysLessonsExplainText.setVisibility(View.VISIBLE);
        refreshSubmitState();
    }

    public void showBackConfirm() {
        ConfirmDialog.show(getActivity(), ResourceUtil.getString(R.string.title_qxdj), ResourceUtil.getString(R.string.message_alt_edit_work_back), ResourceUtil.getString(R.string.cancel), SetAssignQuickAddRuleView::onNoopClick, ResourceUtil.getString(R.string.button_q_ding),
                this::onBackConfirmed);
    }

    /**
     * Android clickability and the button's own setCanClickable always get the same validity flag.
     */
    public void refreshSubmitState() {
        if (presenter.isSettingValid()) {
            submitButton.setClickable(true);
            submitButton.setCanClickable(true);
        } else {
            submitButton.setClickable(false);
            submitButton.setCanClickable(false);
        }
    }

    public void showDayNumDialog() {
        // One title is used for a duration of 0 and another for any other value. The dialog starts
        // with the current duration, so 0 shows "0".
        String title = ResourceUtil.getString(presenter.duration != 0 ? R.string.title_xgcgts : R.string.title_qszdkts);
        ModifyDaysDialog dialog = new ModifyDaysDialog(getActivity(), title);
        dialog.setInitialText(String.valueOf(presenter.duration));
        dialog.setCallback(new InputDialog.InputCallback() {
            @Override
            public void onConfirm(String enteredDaysNum) {
                // If onDurationInput throws NumberFormatException, refreshSubmitState is skipped.
                // The finally block dismisses the dialog whether or not the input parsed.
                try {
                    presenter.onDurationInput(enteredDaysNum);
                    refreshSubmitState();
                } catch (NumberFormatException e) {
                    // Input that is not a number is ignored
                } finally {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The dialog is seeded with the setting's cycle and task type. On confirm, onCycleSelected
     * writes the result back into this same taskData.
     */
    public void showCycleDialog(STaskSetting taskData) {
        CycleDialog cycleDialog = new CycleDialog(getActivity());
        cycleDialog.setCycle(taskData.cycle);
        cycleDialog.setTaskType(taskData.taskType);
        cycleDialog.setOnConfirmClickListener(view -> onCycleSelected(taskData, cycleDialog, view));
        cycleDialog.show();
    }

    @Override
    public void showTaskCount(int startLesson) {
        // The null guard lets this call arrive before initLessonNumViews without failing.
        if (dayLessonNumEdit != null) dayLessonNumEdit.setText(String.valueOf(startLesson));
    }

    /**
     * Unlike showAssignSummary, this always shows both the lesson total and the page total,
     * whatever the assign mode.
     */
    @Override
    public void showLessonPageCount(int total, int totalPages) {
        String countStr = String.format("%s%s", total, ResourceUtil.getString(R.string.description_pian));
        String pagesStr = String.format("%s%s", totalPages, ResourceUtil.getString(R.string.description_pages));
        String text = String.format(ResourceUtil.getString(R.string.description_choose_lesson_total_page_total), countStr, pagesStr);
        SpannableString spannableString = SpanUtils.highlight(text, ResourceUtil.getColor(R.color.ls_color_theme),
                countStr, pagesStr
        );
        lessonPageCountText.setText(spannableString);
    }

    @Override
    protected void initView() {
        super.initView();

        // Order matters: showDuration needs the day views from initAssignViews, and refreshViews
        // reads views from every init step as well as submitButton.
        initTypeViews();
        initBookViews();
        initAssignWayViews();
        initLessonNumViews();
        initAssignViews();

        showDuration(presenter.duration, presenter.startDay, presenter.endDay);

        bindSubmitClick();
        refreshViews();
    }

    @Override
    public void confirmContinueAdd(String alertMsg, FinishCallback finishCallback) {
        // Cancel reports false and continue-to-add reports true, so each button gives the callback
        // exactly one result.
        ConfirmDialog.show(getActivity(), ResourceUtil.getString(R.string.title_qxdj), alertMsg, ResourceUtil.getString(R.string.cancel), (v) -> {
            finishCallback.onFinish(false);
        }, ResourceUtil.getString(R.string.button_continue_to_add), (v) -> {
            finishCallback.onFinish(true);
        });
    }

    @Override
    public void onStartLessonSelected(STaskSetting taskData) {
        startLessonText.setText(taskData.taskTitle);
        refreshSubmitState();
    }

    @Override
    public void onBookSelected(STaskSetting taskData) {
        refreshCover();
        startLessonText.setText(taskData.taskTitle);
        endLessonText.setText(taskData.endLessonTitle);
        endLessonText.setText(taskData.endLessonTitle);
        daysLessonsExplainText.setVisibility(View.VISIBLE);

        // An empty media title is shown as null, which clears the label.
        bookTitleText.setText(TextUtils.isEmpty(taskData.mediaTitle) ? null : taskData.mediaTitle);
        refreshSubmitState();
    }

    @Override
    public void onTaskTypeChanged(String taskTypeTitle) {
        taskTypeText.setText(taskTypeTitle);
        // Re-checks both rows the same way the init steps did. The null guards allow a type change
        // to arrive before those rows are found.
        if (assignWayLayout != null) assignWayLayout.setVisibility(presenter.needsPages() ? View.VISIBLE : View.GONE);
        if (doCycleLayout != null) doCycleLayout.setVisibility(presenter.supportsPageAssign() ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindSubmitClick() {
        submitButton.setOnClickListener(v -> onNextClick(v));
    }

    private void onBackConfirmed(View v) {
        getActivity().finish();
    }

    private static void onNoopClick(View view) {

    }

    @Override
    protected SetAssignQuickAddRulePresenter createPresenter() {
        // Returns the presenter from the constructor rather than creating one.
        return presenter;
    }

    @Override
    public void setPeriodText(String text) {
        // Not null-guarded, unlike showTaskCount, so it needs initLessonNumViews to have run.
        repeatEdit.setText(text);
    }

    @Override
    public void setTaskCountText(String text) {
        // Writes the same label as showTaskCount but without its null guard.
        dayLessonNumEdit.setText(text);
    }
}
