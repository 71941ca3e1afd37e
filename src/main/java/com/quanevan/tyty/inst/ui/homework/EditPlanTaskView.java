/*
 * Lets the user edit the title, note and explanation of a plan dorredex, then open a task editor,
 * preview the dorredex or save it. initView finds the views, and initListeners attaches length
 * caps and watchers that pass each edit to the presenter. The presenter then receives the
 * dorredex, and the select button is bound to save. The dorredex field is shared state: an OK
 * result from the task editor replaces it, and both the task label and the preview button read its
 * taskSettingsCount. Once a save completes, its callback finishes the activity.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

import dialog.TipDialog;

import tracking.ClickTracker;

import app.common.ToastUtils;

import contract.IEditPlanTaskView;

import widget.SongNameDialogHelper;

import ui.base.BaseSubview;

import resources.ResourceUtil;

/**
 * Editor for a plan dorredex. It holds the dorredex and hands it to the presenter in initView.
 */
public class EditPlanTaskView extends BaseSubview<IEditPlanTaskView, EditPlanTaskModelPresenter> implements IEditPlanTaskView {

    private EditText titleEdit;
    private EditText noteEdit;
    private TextView noteDescText;
    private TextView noteCountText;
    private TextView explainCountText;
    private EditText explainEdit;
    private TextView taskTypeText;
    public ColorFiltButton taskSelectButton;
    private View previewButton;

    private GroupContext host;

    /**
     * Replaced as a whole in onTaskEdited, so other code holding the old instance keeps reading
     * stale data.
     */
    SDorredex dorredex;

    /**
     * Only stores its arguments; no view is looked up until initView runs.
     */
    public EditPlanTaskView(GroupContext host, BaseActivity activity, SDorredex dorredex) {
        super(activity, R.layout.edit_plan_task_layout_port);
        this.host = host;
        this.dorredex = dorredex;
    }

    /**
     * Each edit field gets a hint and a length cap through SongNameDialogHelper: 200 for the
     * title, 100 for the note and 300 for the explanation. The note and explanation callbacks
     * update a count label and push the text to the presenter. The title callback is empty, so the
     * title reaches the presenter only through the TextWatcher below.
     */
    private void initListeners() {
        titleEdit.setHint(ResourceUtil.getString(R.string.description_hint_card_title_edit));
        SongNameDialogHelper.with(titleEdit).setMaxLength(200, (limit, count) -> {
            onTitleLimit(limit, count);
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including setText from showTitle, and always passes the
                // whole text with false as the second argument.
                presenter.updateTitle(s.toString(), false);
            }
        });

        noteEdit.setHint(ResourceUtil.getString(R.string.description_can_see_only_teacher));
        SongNameDialogHelper.with(noteEdit).setMaxLength(100, (limit, count) -> {
            updateNoteCount(limit, count);
        });

        explainEdit.setHint(ResourceUtil.getString(R.string.description_hint_card_explain_edit));
        SongNameDialogHelper.with(explainEdit).setMaxLength(300, (limit, count) -> {
            updateExplainCount(limit, count);
        });

        // The prefill happens after the 300 cap is attached, and only when presenter.explain is
        // non-empty.
        if (!TextUtils.isEmpty(presenter.explain)) {
            explainEdit.setText(presenter.explain);
        }

        // taskTypeText is found here rather than in initView. refreshTaskState's null check covers
        // any earlier call.
        taskTypeText = findView(R.id.select_task_type_2);

        refreshTaskState();

        taskTypeText.setOnClickListener(v -> onTaskTypeClick(v));

        previewButton.setOnClickListener(v -> onPreviewClick(v));
    }

    /**
     * Any result other than RESULT_OK keeps the current dorredex. On OK the dorredex is replaced
     * from the returned intent and the label is refreshed.
     */
    private void onTaskEdited(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            dorredex = CommonUtils.readExtra(data, SDorredex.class);
            refreshTaskState();
        }
    }

    /**
     * The count comes before the limit, so 12 characters under the 100 cap shows "12/100". The
     * presenter update is skipped while the presenter is null.
     */
    private void updateNoteCount(int limit, int count) {
        noteCountText.setText(String.format("%d/%d", count, limit));
        if (presenter != null) {
            presenter.updateNote(noteEdit.getText().toString(), false);
        }
    }

    private void updateExplainCount(int limit, int count) {
        explainCountText.setText(String.format("%d/%d", count, limit));
        if (presenter != null) {
            presenter.updateExplain(explainEdit.getText().toString(), false);
        }
    }

    private void onTaskTypeClick(View view) {
        ClickTracker.onClick(view);
        openTaskEditor();
    }

    private void onPreviewClick(View view) {
        ClickTracker.onClick(view);

        // Preview needs at least one task setting; with a count of 0 only a toast is shown. The
        // preview receives presenter.explain rather than the edit field text, plus the current
        // time and "-" as fixed arguments.
        if (dorredex.taskSettingsCount > 0) {
            TaskDetailActivity_V.start(getActivity(), dorredex.dorredexType, dorredex.title,
                    dorredex.dorredexId, presenter.explain, DateUtils.instance.now(), "-");
        } else {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_select_task_content));
        }
    }

    /**
     * Saving reports back through onTaskSaved, which finishes the activity and ignores the
     * response.
     */
    private void onTaskSelectClick(View view) {
        ClickTracker.onClick(view);
        if (presenter != null) {
            presenter.save(this::onTaskSaved);
        }
    }

    /**
     * The cancel handler is empty. Only the confirm button acts, and it finishes the activity
     * without calling save, so unsaved edits are dropped.
     */
    public void showBackConfirm() {
        TipDialog.show(getActivity(), ResourceUtil.getString(R.string.title_qxdj), ResourceUtil.getString(R.string.message_alt_edit_work_back), ResourceUtil.getString(R.string.cancel),
                (b) -> {
                }, ResourceUtil.getString(R.string.button_q_ding), (b) -> {
            getActivity().finish();
        });
    }

    @Override
    public void refreshTaskState() {
        // Before initListeners has found the label, this call does nothing, so the
        // constructor-time dorredex is shown only once the label exists.
        if (taskTypeText != null) {
            // A count above 0 shows the manage-or-add text; 0 or below shows the add text.
            if (dorredex.taskSettingsCount > 0) {
                taskTypeText.setText(ResourceUtil.getString(R.string.description_has_task_click_to_manage_or_add));
            } else {
                taskTypeText.setText(ResourceUtil.getString(R.string.description_click_to_add));
            }
        }
    }

    @Override
    public void showTitle(String title) {
        // The null guard drops presenter calls made before initView has found the field.
        if (titleEdit != null) titleEdit.setText(title);
    }

    /**
     * All fields must be found before initListeners uses them. bindDorredex comes after the title
     * watcher is attached, so any title it shows through setText is also passed to
     * presenter.updateTitle. This class never assigns taskSelectButton, so the owner must set it
     * before initView.
     */
    @Override
    protected void initView() {
        super.initView();

        titleEdit = findView(R.id.card_title_edit);
        noteEdit = findView(R.id.note_info_et);
        noteDescText = findView(R.id.note_desc_tv);


        noteEdit.setVisibility(View.VISIBLE);
        noteDescText.setVisibility(View.VISIBLE);

        noteCountText = findView(R.id.note_edit_num_tv);
        explainCountText = findView(R.id.explain_edit_num_tv);
        explainEdit = findView(R.id.card_explain_edit);
        previewButton = findView(R.id.btn_preview);

        initListeners();

        presenter.bindDorredex(dorredex);

        bindSelectClicks();
    }

    @Override
    public void showError(String title) {
        // Errors and notices share showMessage and differ only in its second argument: 0 here, 1
        // in showNotice.
        showMessage(title, 0);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showExplain(String explain) {
        if (explainEdit != null) explainEdit.setText(explain);
    }

    @Override
    public void showNote(String note) {
        if (noteEdit != null) noteEdit.setText(note);
    }

    @Override
    public void showOwnership(boolean isOwn, String acardIdx) {
    }

    @Override
    public void showNotice(String title) {
        showMessage(title, 1);
    }

    public void finish() {
        getActivity().finish();
    }

    /**
     * Always opens the editor with the plan type and this dorredex's id. The result comes back
     * through onTaskEdited.
     */
    private void openTaskEditor() {
        EditTaskActivityNew_V.start(getActivity(), eDorredexType.plan, dorredex.dorredexId, presenter.needsPages(),
                presenter.groupId, true, true, this::onTaskEdited);
    }

    @Override
    protected EditPlanTaskModelPresenter createPresenter() {
        // The presenter is built from the activity; this class reads its explain and groupId
        // fields directly.
        return new EditPlanTaskModelPresenter(this.getActivity());
    }

    private void bindSelectClicks() {
        taskSelectButton.setOnClickListener(v -> onTaskSelectClick(v));
    }

    private static void onTitleLimit(int limit, int count) {
    }

    /**
     * The response is not inspected; any save completion closes the screen.
     */
    private void onTaskSaved(DorredexResponse dorredexResponse) {
        finish();
    }
}
