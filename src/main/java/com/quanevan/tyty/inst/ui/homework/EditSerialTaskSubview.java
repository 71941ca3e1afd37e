/*
 * Drives an Android screen for editing a multi-day task card: its title, explanation, note, cover
 * image, day count and task content, plus save, assign and back handling. The constructor stores
 * the arguments, and initView binds the views, hands the starting record to
 * EditSerialTaskModelPresenter and attaches the listeners. Edits go to the presenter, which holds
 * the working state (title, desc, remark, snapshotUrl, dayCount, dorredex, hasDorredex,
 * assignMode) and calls back through the EditSerialTaskView methods here to refresh text and
 * visibility. Content editing runs through openTaskEditor, which may first create or modify the
 * record through the presenter, then launches one of two editor activities and applies its result.
 * Save and assign both submit through the presenter before the screen closes or moves on.
 */
package com.quanevan.tyty.inst.ui.homework;

import app.common.ToastUtils;
import app.common.FastClickGuard;
import dialog.ConfirmDialog;
import app.schedule.InputLimiter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.tyty.common.customView.RoundImageView;
import com.quanevan.tyty.common.customView.ShadowLayout.AutoShadowLayout;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.ImageLoadUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.ui.homework.dialog.ModifyDaysDialog;

import tracking.ClickTracker;

import contract.EditSerialTaskView;

import com.quanevan.tyty.common.customView.InputDialog;

import resources.ResourceUtil;

import image.ImageLoader;

import books.SelectedBooksConverter;

import ui.base.BaseSubview;

public class EditSerialTaskSubview extends BaseSubview<EditSerialTaskView, EditSerialTaskModelPresenter> implements EditSerialTaskView {

    /**
     * Computed once in initView from a fast-only TaskLabelProvider; it decides whether fastBtn may
     * be shown, both there and in refreshContentViews.
     */
    private boolean hasFastTasks;
    private TextView handBtnText;
    private TextView completedDaysText;
    private View addHandIcon;
    private View coverAddButton;
    private AutoShadowLayout editCoverLayout;
    private View selectedContentLayout;
    private View previewButton;
    private View handBtn;
    private View fastBtn;
    private RoundImageView coverImage;
    public View saveButton;
    private TextView contentAddedTipText;
    private TextView selectTaskTypeText;
    private EditText cardTitleEdit;
    private EditText cardExplainEdit;
    private EditText noteInfoEdit;
    /**
     * Passed only to the non-custom editor in editDorredex.
     */
    private final String sourceId;
    private ImageView addTaskContentIcon;
    private ImageView editTaskContentIcon;
    private ImageView previewContentIcon;
    /**
     * Starting record handed to presenter.init; later code reads presenter.dorredex rather than
     * this field.
     */
    SDorredex dorredex;
    public View saveOtherButton;
    private View assignButton;
    private final boolean fromHomework;
    /**
     * Read only when initView calls presenter.init, so setCourseId must run before initView for
     * the value to reach the presenter.
     */
    private String courseId;
    /**
     * In standalone mode updateTaskTypeViews never shows the content-added state when no content
     * exists, and the flag is also passed to both editor activities.
     */
    private final boolean isStandalone;

    /**
     * Only stores the arguments and the layout id; the view fields stay null until initView binds
     * them.
     */
    public EditSerialTaskSubview(BaseActivity activity, SDorredex dorredex, String sourceId, boolean fromHomework, boolean isStandalone) {
        super(activity, R.layout.edit_serial_task_layout);
        this.dorredex = dorredex;
        this.sourceId = sourceId;
        this.fromHomework = fromHomework;
        this.isStandalone = isStandalone;
    }

    @Override
    protected void initView() {
        super.initView();
        // An empty fast-only type list hides the fast button, and the hand button then switches to
        // its plain add form with the add icon.
        TaskLabelProvider helper = new TaskLabelProvider();
        helper.setFastOnly(true);
        hasFastTasks = helper.getTaskTypes().length > 0;
        cardTitleEdit = findView(R.id.card_title_edit);
        cardExplainEdit = findView(R.id.card_explain_edit);
        noteInfoEdit = findView(R.id.note_info_et);
        previewButton = findView(R.id.btn_preview);
        saveButton = findView(R.id.btn_save);
        coverImage = findView(R.id.iv_cover);
        coverAddButton = findView(R.id.course_cover_add);
        editCoverLayout = (AutoShadowLayout) findView(R.id.edit_cover);
        completedDaysText = findView(R.id.completed_days_num);
        contentAddedTipText = findView(R.id.tv_content_added_tip);
        selectTaskTypeText = findView(R.id.select_task_type);
        selectedContentLayout = findView(R.id.layout_selected_content);

        addTaskContentIcon = findView(R.id.iv_add_task_content);
        editTaskContentIcon = findView(R.id.iv_edit_task_content);
        previewContentIcon = findView(R.id.iv_preview_content);

        handBtn = findView(R.id.hand_btn);
        handBtnText = (TextView) findView(R.id.tv_hand_btn);
        addHandIcon = findView(R.id.iv_add_hand);
        fastBtn = findView(R.id.fast_btn);
        fastBtn.setVisibility(hasFastTasks ? View.VISIBLE : View.GONE);
        // The label follows the visibility just set, so the two buttons always agree: with a fast
        // button the add icon is hidden and the other label is used.
        updateHandButtonText(fastBtn.getVisibility() == View.VISIBLE);


        ImageView newTagView = findView(R.id.iv_new_tag);
        // Loads an animated drawable into the new-tag badge through the image loader.
        ImageLoader.with(getActivity()).load(R.drawable.ls_tyty_mall_new_tag_icon_gif).into(newTagView);


        saveOtherButton = findView(R.id.btn_save_other);
        assignButton = findView(R.id.btn_assign);


        // Runs before bindInputListeners, so presenter.desc and presenter.remark are available
        // when the text fields are preset below.
        presenter.init(dorredex, fromHomework, courseId);

        bindInputListeners();
        bindClickListeners();
    }

    /**
     * With a fast task entry present, the hand button drops its add icon and shows a different
     * label; without one it shows the add icon.
     */
    private void updateHandButtonText(boolean hasFastTask) {
        addHandIcon.setVisibility(hasFastTask ? View.GONE : View.VISIBLE);
        handBtnText.setText(ResourceUtil.getString(hasFastTask ? R.string.button_sdtj : R.string.button_t_jia));
    }

    private void bindInputListeners() {
        cardTitleEdit.setHint(ResourceUtil.getString(R.string.description_qsrzymc));
        // Caps the title at a limit of 200.
        InputLimiter.of(cardTitleEdit).limit(200, EditSerialTaskSubview::onTitleLengthChanged);
        cardTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit marks the presenter pending before storing the text, so
                // hasUnsavedChanges turns true and onBackClick asks for confirmation.
                presenter.markPending();
                presenter.setTitle(s.toString(), false);
            }
        });
        completedDaysText.setOnClickListener(this::onCompletedDaysClick);
        handBtn.setOnClickListener(this::onHandBtnClick);
        fastBtn.setOnClickListener(this::onFastBtnClick);
        coverAddButton.setOnClickListener(this::onCoverAddClick);
        editCoverLayout.setOnClickListener(this::onEditCoverClick);

        cardExplainEdit.setHint(ResourceUtil.getString(R.string.description_hint_card_explain_edit));
        InputLimiter.of(cardExplainEdit).limit(300, EditSerialTaskSubview::onExplainLengthChanged);
        // The stored description is written before its watcher is attached, so restoring it does
        // not mark the screen as changed.
        if (!TextUtils.isEmpty(presenter.desc)) {
            cardExplainEdit.setText(presenter.desc);
        }

        cardExplainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Guards the callback in case text changes arrive while no presenter is attached.
                if (presenter != null) {
                    presenter.markPending();
                    presenter.setDesc(cardExplainEdit.getText().toString(), false);
                }
            }
        });
        // Note is limited to 100; as with the description, a stored remark is preset before its
        // watcher is added.
        InputLimiter.of(noteInfoEdit).limit(100, EditSerialTaskSubview::onNoteLengthChanged);
        if (!TextUtils.isEmpty(presenter.remark)) {
            noteInfoEdit.setText(presenter.remark);
        }
        noteInfoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (presenter != null) {
                    presenter.markPending();
                    presenter.setRemark(s.toString(), false);
                }
            }
        });
        selectedContentLayout.setOnClickListener(this::onSelectedContentClick);
        previewButton.setOnClickListener(this::onPreviewClick);

    }

    private static void onTitleLengthChanged(int count, int type) {

    }

    private static void onExplainLengthChanged(int count, int type) {

    }

    private static void onNoteLengthChanged(int count, int type) {

    }

    /**
     * Both save buttons share saveTask; the assign button submits and then opens the assignment
     * screen.
     */
    private void bindClickListeners() {
        saveButton.setOnClickListener(this::onSaveClick);
        saveOtherButton.setOnClickListener(this::onSaveOtherClick);
        assignButton.setOnClickListener(this::onAssignClick);
    }

    /**
     * Callback for the type picker in showTaskTypeDialog; the chosen type is passed to the
     * presenter.
     */
    private void applyTaskType(eTaskType type) {
        if (presenter != null) presenter.addTaskOfType(type);
    }

    private void onCompletedDaysClick(View v) {
        ClickTracker.onClick(v);
        // the day count of a normal dorredex that already has days is fixed
        boolean normalType = !TextUtils.isEmpty(presenter.dorredexModel) &&
                "normal".equalsIgnoreCase(presenter.dorredexModel) &&
                presenter.dorredex != null && presenter.dorredex.days > 0;
        // Any other dorredex, including one with no model set or zero days, may have its day count
        // edited.
        if (!normalType) {
            // For example a model of "Normal" with 7 days matches case-insensitively and opens
            // nothing, while "normal" with 0 days or an empty model opens the dialog.
            showTaskDaysDialog();
        }
    }

    private void onHandBtnClick(View v) {
        ClickTracker.onClick(v);
        // The guard drops a second tap that follows too quickly, so the editor is not launched
        // twice.
        if (!FastClickGuard.isTooFast(v)) {
            // Both entry buttons switch the dorredex to the custom model. Only assignMode tells
            // them apart, and it later decides whether the type dialog is skipped.
            presenter.dorredexModel = "custom";
            presenter.assignMode = false;
            openTaskEditor();
        }
    }

    private void onFastBtnClick(View v) {
        ClickTracker.onClick(v);
        if (!FastClickGuard.isTooFast(v)) {
            presenter.dorredexModel = "custom";
            // With assignMode true, handleDorredexForAdd and handleDorredexForEdit call
            // presenter.chooseTaskType directly instead of showing the type picker.
            presenter.assignMode = true;
            openTaskEditor();
        }
    }

    private void onCoverAddClick(View v) {
        ClickTracker.onClick(v);
        openMediaSelector();
    }

    private void onEditCoverClick(View v) {
        ClickTracker.onClick(v);
        openMediaSelector();
    }

    /**
     * Lets the user pick one image; the chosen file path goes to uploadCover, which uploads it and
     * stores the resulting URL as the cover.
     */
    private void openMediaSelector() {
        MediaPicker.create()
                .singleImage()
                .options(MediaPicker.defaultOptions())
                .pick(getActivity(), this::uploadCover);
    }

    private void onSelectedContentClick(View v) {
        ClickTracker.onClick(v);
        openTaskEditor();
    }

    private void onPreviewClick(View v) {
        ClickTracker.onClick(v);
        // Preview needs at least one task setting; otherwise a toast asks the user to choose task
        // content first.
        if (presenter.dorredex != null && presenter.dorredex.taskSettingsCount > 0) {
            // The detail screen gets the current title and description, today's date and a literal
            // "-" as its last argument.
            TaskDetailActivity_V.start(getActivity(), presenter.dorredex.dorredexType, presenter.title, presenter.getDorredexId(), presenter.desc, DateUtils.instance.getCurrentDate(), "-");
        } else {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_select_task_content));
        }
    }


    /**
     * Shows one of three states: content added (edit icon and label), standalone without content
     * (falls back to refreshContentViews), or plain add state.
     */
    private void updateTaskTypeViews(boolean hasDorredex) {
        if (selectTaskTypeText != null) {
            if (hasDorredex) {
                contentAddedTipText.setVisibility(View.VISIBLE);
                selectTaskTypeText.setText(ResourceUtil.getString(R.string.button_b_ji_bian));
                addTaskContentIcon.setVisibility(View.GONE);
                editTaskContentIcon.setVisibility(View.VISIBLE);
                previewContentIcon.setVisibility(View.GONE);
            } else if (isStandalone) {
                // 单独做卡不显示已添加任务内容
                presenter.hasDorredex = false;
                refreshContentViews();
            } else {
                contentAddedTipText.setVisibility(View.GONE);
                selectTaskTypeText.setText(ResourceUtil.getString(R.string.button_t_jia));
                addTaskContentIcon.setVisibility(View.VISIBLE);
                editTaskContentIcon.setVisibility(View.GONE);
                previewContentIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showDesc(String description) {
        // Skips the update when initView has not bound the field yet; showRemark and showTitle use
        // the same check.
        if (cardExplainEdit != null) {
            cardExplainEdit.setText(description);
        }
    }

    @Override
    public void showRemark(String remark) {
        if (noteInfoEdit != null) {
            noteInfoEdit.setText(remark);
        }
    }

    @Override
    public void showTitle(String title) {
        if (cardTitleEdit != null) {
            cardTitleEdit.setText(title);
        }
    }

    private void onSaveClick(View v) {
        ClickTracker.onClick(v);
        saveTask();
    }

    private void onSaveOtherClick(View v) {
        ClickTracker.onClick(v);
        saveTask();
    }

    private void onAssignClick(View v) {
        ClickTracker.onClick(v);
        assignWithoutGroup();
    }

    @Override
    public void showShortToast(String mediaId) {
        // Toast duration flag 0 here, 1 for showLongToast.
        showToast(mediaId, 0);
    }

    @Override
    public void refreshTaskViews() {
        // Content counts as present when the presenter reports more than zero task settings.
        updateTaskTypeViews(presenter.getTaskSettingsCount() > 0);
    }

    @Override
    public void showDayCount(int count) {
        // A count of zero or less leaves the previous text in place; showDays below follows the
        // same rule.
        if (count > 0) {
            completedDaysText.setText(String.valueOf(count));
        }
    }

    @Override
    public void onTaskCountChanged(int duration) {
        // The argument is treated as a task count: any positive value switches the views to the
        // content-added state.
        updateTaskTypeViews(duration > 0);
    }

    @Override
    public void showDays(int days) {
        if (days > 0) {
            completedDaysText.setText(String.valueOf(days));
        }
    }

    @Override
    public void showLongToast(String mediaId) {
        showToast(mediaId, 1);
    }

    @Override
    public void showCover(boolean succeed, String snapshotUrl) {
        // Both cover views are made visible before loading, and the default activity cover
        // drawable is passed to the loader as its fallback image.
        coverImage.setVisibility(View.VISIBLE);
        editCoverLayout.setVisibility(View.VISIBLE);
        ImageLoadUtils.loadImage(snapshotUrl, 0, R.drawable.ls_check_in_activity_cover, coverImage, getActivity());
    }

    /**
     * Without content the two entry buttons are shown, with fastBtn visibility recomputed from
     * hasFastTasks; with content only the selected-content area and tip are shown.
     */
    @Override
    public void refreshContentViews() {
        if (!presenter.hasDorredex) {
            handBtn.setVisibility(View.VISIBLE);
            fastBtn.setVisibility(hasFastTasks ? View.VISIBLE : View.GONE);
            updateHandButtonText(fastBtn.getVisibility() == View.VISIBLE);
            selectedContentLayout.setVisibility(View.GONE);
            this.contentAddedTipText.setVisibility(View.GONE);
        } else {
            handBtn.setVisibility(View.GONE);
            fastBtn.setVisibility(View.GONE);
            selectedContentLayout.setVisibility(View.VISIBLE);
            this.contentAddedTipText.setVisibility(View.VISIBLE);
        }
    }

    public void finish() {
        getActivity().finish();
    }

    @Override
    public void onDataChanged() {
    }

    /**
     * Called by the base subview to obtain the presenter, built with the hosting activity.
     */
    @Override
    protected EditSerialTaskModelPresenter createPresenter() {
        return new EditSerialTaskModelPresenter(getActivity());
    }

    /**
     * With unsaved changes, leaving needs confirmation. Otherwise a dorredex that was created here
     * but never submitted is deleted before the screen closes.
     */
    public void onBackClick() {
        if (hasUnsavedChanges()) {
            ConfirmDialog.show(getActivity(),
                    ResourceUtil.getString(R.string.title_qxdj),
                    ResourceUtil.getString(R.string.message_alt_creat_work_back),
                    ResourceUtil.getString(R.string.cancel), EditSerialTaskSubview::onCancelClick,
                    ResourceUtil.getString(R.string.button_q_ding), this::onBackConfirmClick);
        } else {
            if (presenter != null) {
                // Deletion reports back through a callback, and the screen closes only inside it,
                // whatever boolean that callback receives.
                if (presenter.isNew && !presenter.submitted) {
                    presenter.deleteDorredex(this::onExitResponse);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    public boolean hasUnsavedChanges() {
        // True only when a presenter exists and it reports pending edits set by markPending.
        return presenter != null && presenter.isPending();
    }

    private static void onCancelClick(View v) {

    }

    private void onBackConfirmClick(View v) {
        // This mirrors the no-changes path of onBackClick: an unsubmitted new dorredex is deleted
        // before closing.
        if (presenter.isNew && !presenter.submitted) {
            presenter.deleteDorredex(this::onExitConfirmed);
        } else {
            finish();
        }
    }

    /**
     * Closes the screen for either result of the deletion.
     */
    private void onExitResponse(boolean response) {
        finish();
    }

    private void onExitConfirmed(boolean response) {
        finish();
    }

    private void uploadCover(String filename) {
        // The loading indicator stays up until onUploadResult runs.
        getActivity().showLoading();
        ServiceHub.uploadService.upload(filename, EditSerialTaskSubview::onUploadProgress, (s, k) -> onUploadResult(s, k));
    }

    private static void onUploadProgress(String filePath, long fileTotalSize, long offset) {

    }

    private void onUploadResult(boolean s, String k) {
        getActivity().hideLoading();
        // On success the returned string is stored as the cover URL after marking the screen
        // changed; on failure a toast asks the user to try later.
        if (s) {
            presenter.markPending();
            presenter.setSnapshotUrl(k, true);
        } else {
            getActivity().hideLoading();
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_pic_upload_fail_try_later));
        }
    }

    public void assignWithoutGroup() {
        // Assigns with no group and the group flag off.
        assignToGroup(null, false);
    }

    public void assignToGroup(SGroupInfo group, boolean bForGroup) {
        if (presenter != null) {
            // The dorredex is submitted first. The assignment screen opens with the dorredex from
            // the submit response.
            presenter.submitDorredex(response -> onAssignWithGroup(group, bForGroup, response));
        }
    }

    private void onAssignWithGroup(SGroupInfo group, boolean bForGroup, DorredexResponse response) {
        // The assignment screen gets the record returned by submit, not presenter.dorredex, and
        // this screen closes only when that screen reports RESULT_OK.
        AssignTaskOverviewActivity.startForResult(getActivity(), response.dorredex, group, bForGroup,
                (v, data) -> onAssignResult(v, data));
    }

    private void onAssignResult(int v, Intent data) {
        if (v == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Submits through the presenter and closes the screen from the submit callback.
     */
    public void saveTask() {
        if (presenter != null) {
            presenter.submitDorredex(this::onSaveResponse);
        }
    }

    private void onSaveResponse(DorredexResponse response) {
        finish();
    }

    private void handleDorredexForAdd(DorredexResponse response) {
        // The response argument is not read; the decision uses presenter.dorredex, which must be
        // set once creation completes. A normal record or assign mode goes straight to
        // chooseTaskType, any other record gets the type picker.
        if (presenter.dorredex.checkIsNormal() || presenter.assignMode) {
            presenter.chooseTaskType();
        } else {
            showTaskTypeDialog();
        }
    }

    public void showTaskDaysDialog() {
        // The dialog starts with the current day count; the confirmed text is handed to the
        // presenter unparsed, so validation is left to setDayCountFromText.
        final ModifyDaysDialog dialog = new ModifyDaysDialog(getActivity());
        dialog.setInitialText(String.valueOf(presenter.dayCount));
        dialog.setCallback(new InputDialog.OnInputListener() {
            @Override
            public void onConfirm(String input) {
                dialog.dismiss();
                presenter.setDayCountFromText(input);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void openTaskEditor() {
        // There are three paths. With no dorredex yet, one is created first. With a dorredex but
        // no content, it is modified first. With content already added, it goes straight to the
        // editor.
        if (presenter.dorredex == null) {
            presenter.createDorredex(response -> handleDorredexForAdd(response));
        } else if (!presenter.hasDorredex) {
            presenter.modifyDorredex(response -> handleDorredexForEdit(response));
        } else {
            editDorredex(presenter.dorredex);
        }
    }

    private void handleDorredexForEdit(DorredexResponse response) {
        // Same decision as handleDorredexForAdd, used after an existing record without content has
        // been modified.
        if (presenter.dorredex.checkIsNormal() || presenter.assignMode) {
            presenter.chooseTaskType();
        } else {
            showTaskTypeDialog();
        }
    }

    private void showTaskTypeDialog() {
        // Shows the task type picker and passes the chosen type to applyTaskType.
        new TaskLabelProvider().showPicker(getActivity(), false, this::applyTaskType);
    }

    @Override
    public void editDorredex(SDorredex currentCell) {
        // The in-progress title, description and cover are copied onto the passed cell object
        // itself, so the hand editor starts from the unsaved values. From openTaskEditor this is
        // presenter.dorredex, which is changed in place.
        if (currentCell.checkIsCustom()) {
            currentCell.title = presenter.title;
            currentCell.desc = presenter.desc;
            currentCell.snapshotUrl = presenter.snapshotUrl;

            CreateCardByHandActivityNew_H.startCreatePage(getActivity(),
                    null,
                    currentCell,
                    1,
                    isStandalone,
                    presenter.getQuickAddRule(),
                    (v, data) -> onCustomEditResult(v, data));
        } else {
            // The non-custom editor gets a fresh argument object built from the presenter's
            // current values, so currentCell itself is not changed on this path.
            SDorredexArgu taskArg = new SDorredexArgu();
            taskArg.dorredexId = presenter.getDorredexId();
            taskArg.title = presenter.title;
            taskArg.desc = presenter.desc;
            taskArg.snapshotUrl = presenter.snapshotUrl;
            taskArg.dorredexType = presenter.dorredex.dorredexType;
            taskArg.dorredexModel = presenter.dorredex.dorredexModel;
            EditTaskActivityNew_H.startForResult(
                    getActivity(),
                    sourceId,
                    taskArg,
                    isStandalone,
                    (v, data) -> onTaskEditResult(v, data));
        }
    }

    /**
     * On RESULT_OK the content state is switched on first, then the record returned in the intent
     * is bound to the presenter.
     */
    private void onTaskEditResult(int v, Intent data) {
        if (v == Activity.RESULT_OK) {
            presenter.hasDorredex = true;
            refreshContentViews();
            SDorredex freshCell = CommonUtils.readFromIntent(data, SDorredex.class);
            presenter.bindDorredex(freshCell, true);
        }
    }

    private void onCustomEditResult(int v, Intent data) {
        if (v == Activity.RESULT_OK) {
            presenter.hasDorredex = true;
            refreshContentViews();
            // When the extra is absent the current day count is kept, so the duration does not
            // change.
            int days = data.getIntExtra("extra_dorredex_duration", presenter.dayCount);
            presenter.setDuration(days);
            presenter.reloadDorredexDays();
            Bundle taskBundle = data.getBundleExtra("task_selected_books");
            // The selected-books bundle becomes the quick-add rule, which is passed to the custom
            // editor the next time it is opened.
            presenter.setQuickAddRule(SelectedBooksConverter.fromBundle(taskBundle));
        }
    }

    /**
     * Returns this for chaining; call it before initView so presenter.init receives the course id.
     */
    public EditSerialTaskSubview setCourseId(String courseId) {
        this.courseId = courseId;
        return this;
    }
}
