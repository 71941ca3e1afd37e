/*
 * Holds the editable title, note and explanation of one dorredex between bindDorredex and save.
 * bindDorredex must come first, since save writes into the bound dorredex. save checks the title,
 * copies the fields back, and calls create or update depending on whether the dorredex has an id.
 * On success it posts an event and passes the response to the caller.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import callback.ResultCallback;
import contract.IEditPlanTaskView;
import resources.ResourceUtil;

/**
 * 当天作业编辑页的 presenter：记着标题、备注（只有老师看得到）和说明，保存时写回作业
 * （新的就新建），成功后发事件 34（作业列表变了）。
 */
public class EditPlanTaskModelPresenter extends BasePresenter<IEditPlanTaskView> {
    /**
     * Posted on the app event bus after each successful save.
     */
    private static final int EVENT_WORKCELLS_CHANGED = 34;

    private final BaseActivity activity;
    private SDorredex dorredex;
    public String title;
    public String note;
    public String explain;
    /** 作业所在的班级（从界面的 extra 来）。 */
    public String groupId;
    /**
     * Records whether the title was changed by the user rather than the server. It is saved as
     * hasModifyTitle.
     */
    private boolean titleModified;

    public EditPlanTaskModelPresenter(BaseActivity activity) {
        this.activity = activity;
        // Read once when the presenter is built. It is null when the launching intent had no group
        // id.
        this.groupId = activity.getIntent().getStringExtra(EditPlanTaskModelActivity_V.EXTRA_GROUP_ID);
    }

    /** 开始编辑这份作业：把它的标题、备注、说明放到页面上。 */
    public void bindDorredex(SDorredex dorredex) {
        this.dorredex = dorredex;
        title = dorredex.title;
        note = dorredex.remark;
        explain = dorredex.desc;
        IEditPlanTaskView view = getView();
        // The fields are set even without a view. But the title-modified flag is copied from the
        // dorredex only when a view is attached.
        if (view == null) {
            return;
        }
        view.showTitle(title);
        view.showNote(note);
        view.showExplain(explain);
        view.showOwnership(dorredex.hasTemplate, dorredex.dorredexCollectorId);
        view.refreshTaskState();
        titleModified = dorredex.hasModifyTitle;
    }

    /** fromServer 为 false 时是用户改的标题。 */
    public void updateTitle(String title, boolean fromServer) {
        // Any user edit marks the title as modified. Server updates leave the flag as it was.
        this.title = title;
        if (!fromServer) {
            titleModified = true;
        }
    }

    public void updateNote(String note, boolean fromServer) {
        this.note = note;
    }

    public void updateExplain(String explain, boolean fromServer) {
        this.explain = explain;
    }

    /** 任务要不要按课文页选内容：当天作业按页布置。 */
    public boolean needsPages() {
        // True when nothing is bound yet, or when the bound dorredex is a plan task.
        return dorredex == null || dorredex.checkIsPlanTask();
    }

    public void save(ResultCallback<DorredexResponse> callback) {
        // Rejects empty or whitespace-only titles. "  " shows the required-title error and nothing
        // is sent.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
            if (getView() != null) {
                getView().showError(ResourceUtil.getString(R.string.g1_title_required));
            }
            return;
        }
        // Requires bindDorredex first, because the dorredex is written to directly. The title is
        // stored trimmed.
        dorredex.title = title.trim();
        dorredex.remark = note;
        dorredex.desc = explain;
        dorredex.hasModifyTitle = titleModified;
        activity.showLoading();
        // Runs only after a successful response. It posts the change event first and then calls
        // the caller.
        ResultCallback<DorredexResponse> done = response -> {
            AppContext.instance.eventBus.post(EVENT_WORKCELLS_CHANGED, null);
            callback.onResult(response);
        };
        // An empty id means the dorredex was never saved, so it is created. Otherwise it is
        // updated.
        if (TextUtils.isEmpty(dorredex.dorredexId)) {
            ServiceHub.socialService.createDorredex(dorredex, (response, e) -> onSaved(response, e, done));
        } else {
            ServiceHub.socialService.updateDorredex(dorredex, (response, e) -> onSaved(response, e, done));
        }
    }

    private void onSaved(DorredexResponse response, Exception e, ResultCallback<DorredexResponse> done) {
        // The loading indicator is hidden on both success and failure. On failure the caller's
        // callback is never invoked.
        activity.hideLoading();
        if (ResponseChecker.check(activity, response, e)) {
            if (response.dorredex != null) {
                // Keeps the server's copy, so a later save works on the returned data, including
                // any id assigned on creation.
                dorredex = response.dorredex;
            }
            done.onResult(response);
        }
    }
}
