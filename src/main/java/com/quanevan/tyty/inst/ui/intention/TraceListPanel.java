/*
 * Shows a pull-to-refresh list of follow-up traces for one intended user or student, with plan
 * traces listed first and ordinary traces after them. The refresh controller built in initListView
 * uses this panel's loadPage, which fetches the whole list and merges it in onTraceListLoaded.
 * Item actions arrive as bus event 95 and are routed to status, help, complete, plan-edit, delete
 * and cancel flows. Each server change that succeeds reloads the list, either directly or through
 * event 184, which the panel also listens for. While a side popup is open the activity window is
 * dimmed to half opacity, and it is restored when the popup is dismissed.
 */
package com.quanevan.tyty.inst.ui.intention;

import app.common.ToastUtils;
import dialog.ConfirmDialog;
import dialogs.HelpDialog;
import app.tabs.BaseGroupPage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import app.schedule.PlanEditDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.IntendTraceResponse;
import com.quanevan.service.social.model.SIntendTraceList;
import com.quanevan.service.social.model.SIntendUser;
import com.quanevan.service.user.model.AddTraceArgu;
import com.quanevan.service.user.model.eTraceStatus;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.PageLoadCallback;
import com.quanevan.tyty.common.model.ServiceException;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.intention.trace.CompleteTraceActivity;
import com.quanevan.tyty.inst.ui.intention.trace.TraceEditPopup;
import com.quanevan.tyty.inst.ui.intention.trace.TraceStatusPopup;
import com.quanevan.tyty.inst.ui.user.info.ShowUserInfoActivity;

import tracelist.TraceListRequest;

import java.util.ArrayList;
import java.util.List;

import events.EventListener;
import com.quanevan.tyty.common.customView.InputDialog;
import pullrefresh.PullRefreshController;
import resources.ResourceUtil;
import tracepicker.FollowPersonPicker;

public class TraceListPanel extends BaseGroupPage implements UserSelectable<SIntendTraceList.SIntendTrace> {
    /**
     * Created only in initListView, so it is null before then and reload does nothing until it
     * exists.
     */
    private PullRefreshController<SIntendTraceList.SIntendTrace, ListView, TraceListRequest> pullList;
    private String userId;
    private String courseId;
    private String traceType;
    private String tracerId;
    private String studentId;
    /**
     * Switches the request type, the empty-list text, the trace type sent on save (2 instead of 1)
     * and which id is sent as intendedStudentId.
     */
    private boolean forStudent;
    private boolean cycleBin;
    private TraceEditPopup traceEditPopup;
    /**
     * Cleared and refilled on every load with the plan traces from the server, then handed to
     * FollowPersonPicker so the user can choose an existing plan to follow up.
     */
    private final List<SIntendTraceList.SIntendTrace> planTraces = new ArrayList<>();

    /**
     * A null user leaves every id field null; courseId is never set by this constructor and stays
     * null.
     */
    public TraceListPanel(BaseActivity activity, SIntendUser user, boolean forStudent) {
        super(activity);
        if (user != null) {
            userId = user.id;
            traceType = user.traceType;
            tracerId = user.tracerId;
            cycleBin = user.isCycleBin > 0;
            studentId = user.formastudentId;
        }
        this.forStudent = forStudent;
    }

    /**
     * tracerId is not set here, so onAddTraceClick treats the tracer as 0 and always asks for
     * confirmation first.
     */
    public TraceListPanel(BaseActivity activity, String userId, String courseId, String traceType, String studentId, boolean forStudent) {
        super(activity);
        this.userId = userId;
        this.courseId = courseId;
        this.traceType = traceType;
        this.forStudent = forStudent;
        this.studentId = studentId;
    }

    @Override
    protected void initListView() {
        super.initListView();

        // The base page's content view is expected to be a PullToRefreshListView for the
        // ePullToRefreshList style; the cast fails otherwise.
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) getContentView(iRightBaseViewListener.eContentStyle.ePullToRefreshList);
        pullToRefreshListView.setDividerHeight(0);
        pullToRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        // This panel is passed as the data source, so rows come from loadPage below; the request
        // object is chosen by student mode and trace type.
        pullList = new PullRefreshController<>(baseActivity, this,
                TraceListRequest.create(forStudent, traceType),
                pullToRefreshListView, 0);
        // The empty-state text differs between student notes and ordinary follow-up traces.
        pullList.setEmptyView(R.drawable.ls_default_comments_icon,
                forStudent ? R.string.description_zwbzxx : R.string.description_zwgjxx, 0);
        pullList.setPullEnabled(true);
        pullList.start();
        // Event 96 opens the editor for the trace it carries, 95 carries item actions, and 184
        // triggers a reload; showCreateTrace posts 184 after a save that succeeds.
        getActivity().registerEvent(96, this::onEditTraceEvent);
        getActivity().registerEvent(95, this::onTraceItemAction);
        getActivity().registerEvent(184, new EventListener() {
            @Override
            public void onEvent(int eventId, Object param) {
                reload();
            }
        });
    }

    // ============================================= get data
    @Override
    public void loadPage(final int pageIndex,
                         final int pageSize,
                         final PageLoadCallback<SIntendTraceList.SIntendTrace> loadCallback) {
        // pageIndex and pageSize are not used, so every call returns the full list. String.valueOf
        // turns a null userId into the text "null". The boolean tells the service whether the host
        // is ShowUserInfoActivity.
        ServiceHub.intendTraceApi.getTraceList(String.valueOf(userId), courseId, studentId,
                getActivity() instanceof ShowUserInfoActivity,
                (response, exception) -> onTraceListLoaded(loadCallback, response, exception));
    }

    public void reload() {
        if (pullList != null) {
            pullList.refresh();
        }
    }

    /**
     * The popup is kept in traceEditPopup so onTraceSaved can close it after a save succeeds. A
     * null item opens an empty editor for a new trace; a non-null item is loaded for editing. The
     * dimming set here is undone by onEditorDismissed.
     */
    public void showTraceEditor(SIntendTraceList.SIntendTrace item) {
        TraceEditPopup editPopup = traceEditPopup = new TraceEditPopup(getActivity(), getRootLayout(), this::submitTrace);
        if (forStudent) {
            editPopup.setStudentMode(true);
        }
        traceEditPopup.showAtLocation(getRootLayout(), Gravity.RIGHT, 0, 0);
        setWindowAlpha(0.5f);
        traceEditPopup.setOnDismissListener(this::onEditorDismissed);
        if (item != null) {
            traceEditPopup.setTrace(item);
        }
    }

    /**
     * Student mode goes straight to the side editor. Otherwise, if the last load returned plan
     * traces, the picker lets the user choose one, and its id turns the save into an edit; with no
     * plans a new trace is created.
     */
    public void showFollowPicker() {
        if (forStudent) {
            showTraceEditor(null);
        } else {
            if (planTraces.size() > 0) {
                FollowPersonPicker followPersonPicker = new FollowPersonPicker(getActivity(), planTraces, this::showCreateTrace);
                followPersonPicker.show();
            } else {
                showCreateTrace(null);
            }
        }
    }

    /**
     * A non-null trace copies its id into the argument, which selects editTrace instead of
     * addTrace. The type is always 1 and the target is always userId, whatever student mode is.
     * Empty content shows a toast and sends nothing.
     */
    public void showCreateTrace(SIntendTraceList.SIntendTrace trace) {
        TraceCreatActivity.start(getActivity(), new TraceCreatActivity.OnSubmitListener() {
            @Override
            public void onSubmit(AddTraceArgu addTraceArgu) {
                if (TextUtils.isEmpty(addTraceArgu.content)) {
                    ToastUtils.show(getActivity(), com.quanevan.tyty.inst.R.string.description_qsrbz);
                } else {
                    addTraceArgu.type = 1;
                    addTraceArgu.intendedStudentId = String.valueOf(userId);
                    if (trace != null) {
                        addTraceArgu.id = trace.id;
                    }
                    getActivity().showLoading();
                    if (TextUtils.isEmpty(addTraceArgu.id)) {
                        ServiceHub.intendTraceApi.addTrace(addTraceArgu, new ResponseCallback<ServiceResponse>() {
                            @Override
                            public void onResponse(ServiceResponse serviceResponse, Exception ex) {
                                getActivity().hideLoading();
                                if (ResponseChecker.check(getActivity(), serviceResponse, ex, ResourceUtil.getString(R.string.button_g_jin), false)) {
                                    // Posting 184 reaches this panel's own listener, which reloads
                                    // the list; 99 is broadcast for other listeners.
                                    AppContext.instance.eventBus.post(99, null);
                                    AppContext.instance.eventBus.post(184, null);
                                }
                            }
                        });
                    } else {
                        ServiceHub.intendTraceApi.editTrace(addTraceArgu, new ResponseCallback<ServiceResponse>() {
                            @Override
                            public void onResponse(ServiceResponse serviceResponse, Exception ex) {
                                getActivity().hideLoading();
                                if (ResponseChecker.check(getActivity(), serviceResponse, ex, ResourceUtil.getString(R.string.button_g_jin), false)) {
                                    AppContext.instance.eventBus.post(99, null);
                                    AppContext.instance.eventBus.post(184, null);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * tracerId is parsed as an integer: "12" gives 12 and opens the picker, while null, "" or "0"
     * give the confirmation dialog. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void onAddTraceClick() {
        if ((TextUtils.isEmpty(tracerId) ? 0 : Integer.parseInt(tracerId)) > 0) {
            showFollowPicker();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi))
                    .setMessage(ResourceUtil.getString(R.string.message_clue_no_follow_person_tips))
                    .setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null)
                    .setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), this::onFollowPickerClick);
            confirmDialog.show();
        }
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
    }

    /**
     * param must be a TraceListRequest.TraceItemEvent or the cast throws. Codes 1 and 3, like any
     * other code not listed, fall to the default branch and do nothing.
     */
    private void onTraceItemAction(int eventId, final Object param) {
        TraceListRequest.TraceItemEvent event = (TraceListRequest.TraceItemEvent) param;
        SIntendTraceList.SIntendTrace trace = event.trace;
        switch (event.action) {
            case 0:
                // Hanging or overdue traces get no status popup.
                if (!isTraceClosed(trace)) {
                    TraceStatusPopup editDialog;
                    if (getActivity() instanceof IntentionDetailActivity) {
                        IntentionDetailActivity activity = (IntentionDetailActivity) getActivity();
                        editDialog = new TraceStatusPopup(getActivity(), trace, activity.getIntendUser());
                    } else if (getActivity() instanceof ShowUserInfoActivity) {
                        ShowUserInfoActivity activity = (ShowUserInfoActivity) getActivity();
                        editDialog = new TraceStatusPopup(getActivity(), trace, activity.getUserInfo());
                    } else {
                        // The status popup needs the user object from one of the two known host
                        // activities; any other host makes this case return without showing
                        // anything.
                        return;
                    }
                    editDialog.showAtLocation(getRootLayout(), Gravity.RIGHT, 0, 0);
                    setWindowAlpha(0.5f);
                    // The window is restored and the list reloaded only if the popup reports a
                    // change.
                    editDialog.setOnResultListener(isChanged -> onTraceEditorDismissed(isChanged));
                }
                break;
            case 2:
                showPlanHelp();
                break;
            case 4:
                openCompleteTrace(trace);
                break;
            case 5:
                showPlanEditor(trace);
                break;
            case 6:
                showDeleteConfirm(trace);
                break;
            case 7:
                showCancelDialog(trace);
                break;
            default:
                break;
        }
    }

    private void showPlanEditor(SIntendTraceList.SIntendTrace trace) {
        // The dialog opens with the trace's current plan time and content; confirming sends both
        // to updatePlanTrace.
        PlanEditDialog alertDialog = new PlanEditDialog(getActivity(), trace.planTime, trace.content,
                (time, content) -> planTrace(trace, time, content));
        alertDialog.show();
    }

    private void showCancelDialog(SIntendTraceList.SIntendTrace trace) {
        InputDialog alertDialog = new InputDialog(getActivity());
        alertDialog.setHint(ResourceUtil.getString(R.string.description_input_placeholder_qtxqxyy));
        // An empty reason is rejected by the dialog with the given message before closeTrace runs.
        alertDialog.setRequired(true, ResourceUtil.getString(R.string.message_cancel_reason_empty));
        alertDialog.setOnConfirmListener((view, input) -> closeTrace(trace, alertDialog, view, input));
        alertDialog.show();
        // The title is set after show() and the input is focused last.
        alertDialog.setTitleText(ResourceUtil.getString(R.string.pull_down_title_qxgj));
        alertDialog.focusInput();
    }

    private void showDeleteConfirm(SIntendTraceList.SIntendTrace trace) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi))
                .setMessage(ResourceUtil.getString(R.string.description_delete_follow_tip_title))
                .setMessageGravity(Gravity.CENTER)
                .setSubMessage(ResourceUtil.getString(R.string.description_delete_follow_tip_content))
                .setSubMessageGravity(Gravity.CENTER)
                .setCancelText(ResourceUtil.getString(R.string.button_q_xiao))
                .setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), view -> deleteTrace(trace, confirmDialog, view))
                .show();
    }

    private void onTraceDeleted(ServiceResponse serviceResponse, Exception ex, ConfirmDialog confirmDialog) {
        // On failure ResponseChecker handles the error and the dialog stays open.
        if (ResponseChecker.checkResult(getActivity(), serviceResponse, ex, ResourceUtil.getString(R.string.button_s_chu), false, false)) {
            reload();
            confirmDialog.dismiss();
        }
    }

    private void planTrace(SIntendTraceList.SIntendTrace trace, String time, String content) {
        // The result is handled by onTraceUpdated, which reloads on success.
        ServiceHub.intendTraceApi.updatePlanTrace(trace.id, time, content, (response, exception) -> onTraceUpdated(response, exception));
    }

    private void onTraceUpdated(ServiceResponse serviceResponse, Exception ex) {
        if (ResponseChecker.checkResult(getActivity(), serviceResponse, ex, ResourceUtil.getString(R.string.button_follow_info), false, false)) {
            reload();
        }
    }

    private void closeTrace(SIntendTraceList.SIntendTrace trace, InputDialog alertDialog, View view, String content) {
        // The view argument is not used; the reason text becomes the cancel content.
        ServiceHub.intendTraceApi.cancelTrace(trace.id, content, (response, exception) -> onTraceClosed(response, exception, alertDialog));
    }

    private void onTraceClosed(ServiceResponse serviceResponse, Exception ex, InputDialog alertDialog) {
        // The input dialog is dismissed only on success, so a failed cancel keeps the typed
        // reason.
        if (ResponseChecker.checkResult(getActivity(), serviceResponse, ex, ResourceUtil.getString(R.string.button_s_chu), false, false)) {
            reload();
            alertDialog.dismiss();
        }
    }
    
    private void deleteTrace(SIntendTraceList.SIntendTrace trace, ConfirmDialog confirmDialog, View view) {
        ServiceHub.intendTraceApi.deleteTrace(trace.id, (response, exception) -> onTraceDeleted(response, exception, confirmDialog));
    }

    private void onTraceSaved(ServiceResponse serviceResponse, Exception ex) {
        // Matches the showLoading in submitTrace and runs before the result check, so the spinner
        // clears on failure too.
        getActivity().hideLoading();
        if (ResponseChecker.check(getActivity(), serviceResponse, ex, ResourceUtil.getString(R.string.button_g_jin), false)) {
            reload();
            AppContext.instance.eventBus.post(99, null);
            // The field may be null if no editor has been shown yet; after a failure the editor
            // stays open.
            if (traceEditPopup != null) {
                traceEditPopup.dismiss();
            }
        }
    }

    private void submitTrace(AddTraceArgu addTraceArgu) {
        if (TextUtils.isEmpty(addTraceArgu.content)) {
            ToastUtils.show(getActivity(), com.quanevan.tyty.inst.R.string.description_qsrbz);
        } else {
            // Student mode saves type 2 against studentId; otherwise type 1 against userId. An
            // empty id means a new trace (addTrace); otherwise the existing trace is edited.
            addTraceArgu.type = forStudent ? 2 : 1;
            addTraceArgu.intendedStudentId = forStudent ? studentId : userId;
            getActivity().showLoading();
            if (TextUtils.isEmpty(addTraceArgu.id)) {
                ServiceHub.intendTraceApi.addTrace(addTraceArgu, (response, exception) -> onTraceSaved(response, exception));
            } else {
                ServiceHub.intendTraceApi.editTrace(addTraceArgu, (response, exception) -> onTraceSaved(response, exception));
            }
        }
    }

    private void onEditTraceEvent(int eventId, final Object param) {
        // Event 96 must carry an SIntendTrace or the cast throws; a null param opens a blank
        // editor.
        SIntendTraceList.SIntendTrace clueUser = (SIntendTraceList.SIntendTrace) param;
        showTraceEditor(clueUser);

    }

    /**
     * Sets the alpha of the whole activity window; 0.5 dims it behind a popup and 1 restores it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    private void onEditorDismissed() {
        setWindowAlpha(1f);
    }

    private void onTraceEditorDismissed(boolean isChange) {
        if (isChange) {
            reload();
        }
        setWindowAlpha(1.0f);
    }

    /**
     * Plan traces go first, then ordinary traces, and the first item of each group is flagged. For
     * example, plan [p1, p2] and list [a, b, c] give rows p1, p2, a, b, c, with p1 and a flagged
     * and planTraces set to [p1, p2]. planTraces is cleared even when both groups are empty.
     */
    private void onTraceListLoaded(PageLoadCallback<SIntendTraceList.SIntendTrace> loadCallback, IntendTraceResponse response, Exception ex) {
        if (ResponseChecker.checkResult(getActivity(), response, ex, ResourceUtil.getString(R.string.button_follow_info), false, false)) {
            if (response != null && response.data != null) {
                SIntendTraceList traceList = response.data;
                List<SIntendTraceList.SIntendTrace> planList = traceList.plan;
                List<SIntendTraceList.SIntendTrace> list = traceList.list;
                List<SIntendTraceList.SIntendTrace> tracesList = new ArrayList<>();
                planTraces.clear();
                if (planList != null && planList.size() > 0) {
                    planList.get(0).isFirstItem = true;
                    tracesList.addAll(planList);
                    planTraces.addAll(planList);
                }
                if (list != null && list.size() > 0) {
                    list.get(0).isFirstItem = true;
                    tracesList.addAll(list);
                }
                loadCallback.onLoaded(tracesList, null);
            } else {
                loadCallback.onLoaded(null, new ServiceException(response));
            }
            // onLoadFinished runs in both branches so the pull-refresh state always ends.
            onLoadFinished();
        } else {
            // The error is built from the response when there is one, otherwise from the
            // exception.
            loadCallback.onLoaded(null, response != null ? new ServiceException(response) : new ServiceException(ex));
            onLoadFinished();
        }
    }

    private void onFollowPickerClick(View view) {
        showFollowPicker();
    }

    private boolean isTraceClosed(SIntendTraceList.SIntendTrace trace) {
        // equals is called on the enum's state, so a null traceStatus counts as not closed.
        return eTraceStatus.HANGING.mState.equals(trace.traceStatus) ||
                eTraceStatus.OVERDUE.mState.equals(trace.traceStatus);
    }

    private static void dismissHelp(HelpDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private void showPlanHelp() {
        HelpDialog alertDialog = new HelpDialog(getActivity());
        alertDialog.setContentText(ResourceUtil.getString(R.string.description_trace_plan_help));
        alertDialog.setButtonText(ResourceUtil.getString(R.string.button_zdl));
        // 3 is the value of Gravity.LEFT, so the help text is left-aligned.
        alertDialog.setContentGravity(3);
        alertDialog.setButtonClickListener((view) -> dismissHelp(alertDialog, view));
        alertDialog.show();
    }

    /**
     * Only RESULT_OK posts event 99 and reloads; a cancelled completion changes nothing.
     */
    private void onCompleteResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            AppContext.instance.eventBus.post(99, null);
            reload();
        }
    }

    private void openCompleteTrace(SIntendTraceList.SIntendTrace trace) {
        if (trace == null) {
            return;
        }
        // The trace is converted to a detail object for the completion screen, and its result
        // comes back through onCompleteResult.
        CompleteTraceActivity.start(getActivity(), trace.toTraceDetail(), this::onCompleteResult);
    }
}
