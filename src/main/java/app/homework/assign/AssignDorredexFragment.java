/*
 * Shows a paged, pull-to-refresh list of dorredex items for one course and class, and lets the
 * user search, create, edit, assign, share and delete them. The constructor stores the course and
 * class ids. setup then fixes the type and presenter. onViewCreated builds the list controller,
 * which pulls pages through loadPage and fills rows through bindItem. setKeyword sets the keyword
 * and the filtered flag, then reloads, and each successful page load redraws the empty state from
 * that flag. A global event-bus subscription and the list controller live from onViewCreated to
 * onDestroyView, and the refresh callbacks check the controller for null.
 */
package app.homework.assign;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import pullrefresh.PullRefreshController;
import app.paging.SpeedDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.WorkcellsResponse;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;
import com.quanevan.tyty.common.model.LoadError;
import com.quanevan.tyty.common.model.PageCallback;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.commonqp.customview.popupmenuview.LSPopupContainerPort;
import com.quanevan.tyty.commonqp.customview.popupmenuview.LSSheetMenuPort;
import com.quanevan.tyty.commonqp.customview.popupmenuview.SheetMenu;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V;
import com.quanevan.tyty.inst.ui.homework.EditPlanTaskModelActivity_V;
import com.quanevan.tyty.inst.ui.homework.EditTaskActivityNew_V;
import com.quanevan.tyty.inst.ui.homework.EditTaskPresenter;
import com.quanevan.tyty.inst.ui.homework.GroupContext;
import com.quanevan.tyty.inst.ui.homework.TaskDetailActivity_V;
import com.quanevan.tyty.inst.ui.homework.TaskLabelProvider;
import com.quanevan.tyty.inst.ui.homework.dialog.TaskSettingDialog;
import com.quanevan.tyty.qpinst.ui.task.AssignSerialTaskFastMainActivity_V;
import com.quanevan.tyty.qpinst.ui.task.AssignSerialTaskMainActivity;
import com.quanevan.tyty.qpinst.ui.task.AssignTaskMainActivity;

import callback.ResultCallback;

import java.util.List;

import holder.WorkcellItemHolder;

import events.Subscription;

import dialog.ConfirmDialog;

import ui.base.BaseSubview;

import search.TitlePresenter;
import search.TraceStatusPopup;

import taskcreate.PagedLoader;
import taskcreate.PlanTaskPresenter;
import taskcreate.SerialTaskPresenter;
import taskcreate.SongNameDialogHelper;

import resources.ResourceUtil;

import widget.ActivityTracker;
import widget.AppConfig;

import app.common.ToastUtils;

import density.DensityUtils;

import tracking.ClickTracker;

import app.schedule.MessageDialog;

import icons.Icons;

/**
 * Plays three roles: the list's data source through loadPage, the selection target for SDorredex
 * rows, and the search target that receives keywords through setKeyword and clearFilter.
 */
public class AssignDorredexFragment extends BaseSubview implements UserSelectable<SDorredex>, PagedLoader, TitlePresenter {
    /**
     * Only eDorredexType.plan takes the plan paths in loadPage, setup and startCreate. Any other
     * value, null included, takes the serial paths. createTask also stamps this type on each new
     * dorredex.
     */
    public eDorredexType dorredexType;

    private ColorFiltButton filterButton;
    /**
     * A null keyword means no search. The keyword is passed unchanged to both list requests.
     */
    public String filterKeyword;
    /**
     * Set from keyword != null, so an empty-string keyword still counts as filtered and gets the
     * no-results empty state.
     */
    private boolean filtered;
    /**
     * Appended to the load-failure message. With subtitle "X", the message is the message_tst_get
     * string followed by "X".
     */
    private String subtitle;
    private PullRefreshController<SDorredex, ListView, WorkcellItemHolder> listLoader;
    private SongNameDialogHelper presenter;
    private GroupContext taskHelper;
    private SpeedDialog emptyView;
    private String classId;
    public boolean loaded = false;
    private PullToRefreshListView pullListView;
    protected Subscription busListener;
    private String courseId;

    /**
     * setup must run before any row is bound. bindItem, loadPage and the create paths read
     * taskHelper, presenter and dorredexType without checking them.
     */
    public AssignDorredexFragment(BaseActivity activity, String courseId, String classId) {
        // Inflates fragment_assign_port. The ids are kept for the create and assign pages.
        super(activity, R.layout.fragment_assign_port);
        this.courseId = courseId;
        this.classId = classId;
    }

    /**
     * Only the plan type gets PlanTaskPresenter. Every other type, and null, gets
     * SerialTaskPresenter. Both are handed this fragment.
     */
    public void setup(eDorredexType dorredexType, String subtitle, ColorFiltButton filterButton, GroupContext taskHelper) {
        this.dorredexType = dorredexType;
        this.subtitle = subtitle;
        this.filterButton = filterButton;

        if (dorredexType == eDorredexType.plan) {
            presenter = new PlanTaskPresenter(getActivity(), this);
        } else {
            presenter = new SerialTaskPresenter(getActivity(), this);
        }
        this.taskHelper = taskHelper;
    }

    @Override
    public void clearFilter() {
        // Reloads only when a keyword is set, so clearing an already clear filter triggers no
        // network request.
        if(filterKeyword != null)
            setKeyword(null);
    }

    @Override
    public void onViewCreated() {
        // Attaches the search popup to the root view with this fragment as its TitlePresenter, so
        // typed keywords come back through setKeyword.
        showNameInput();

        initList();
        // 收到刷新事件后重新加载列表
        busListener = AppContext.global.eventBus.subscribe(34, this::onRefreshSignal);
    }

    @Override
    public void onDestroyView() {
        // Releasing and nulling the controller makes the later refresh callbacks (bus signal,
        // practice and assign results) find null and skip.
        if (listLoader != null) {
            listLoader.release();
            listLoader = null;
        }
        // Cancelling stops the bus from calling onRefreshSignal once the view is gone.
        if (busListener != null) {
            busListener.cancel();
            busListener = null;
        }
        super.onDestroyView();
    }

    private void initList() {
        pullListView = (PullToRefreshListView) findViewById(R.id.assign_listview);
        pullListView.setDividerHeight(DensityUtils.dp2px(5));
        ActivityTracker.track(getActivity(), pullListView);
        // The controller gets this fragment as its PagedLoader, so its page requests arrive in
        // loadPage.
        listLoader = new PullRefreshController<>(getActivity(), this, WorkcellItemHolder.creator(), pullListView, 20);
        emptyView = new SpeedDialog(getActivity(), true);
        // Only the icon is fixed here. Message, hint and button are rewritten by showEmptyState
        // after each successful load.
        emptyView.setShowEmpty(true);
        listLoader.setEmptyView(emptyView, true);
        emptyView.setIcon(R.drawable.ls_default_homework_icon);
        listLoader.setOnItemClickListener(this::onItemClick);
        listLoader.prepare();
        listLoader.setItemBinder(this::bindItem);
    }

    /**
     * The flag and data are ignored, so any signal from the subscription refreshes the list when
     * the controller exists.
     */
    private void onRefreshSignal(int flag, Object data) {
        if (listLoader != null)
            listLoader.refresh();
    }

    private void showNameInput() {
        TraceStatusPopup mTraceStatusPopup = new TraceStatusPopup();
        mTraceStatusPopup.attach(getRootView(), ResourceUtil.getString(R.string.description_qsrzymc), this);
    }

    /**
     * The null-safe comparison sends a null type to the plan model editor along with plan and
     * custom. Only serial items fetch their full settings first.
     */
    private void editDorredex(SDorredex dorredex) {
        if (eDorredexType.serial == dorredex.dorredexType) {
            // 加载对应的workcell中的taskSetting
            AssignDorredexFragment.this.requestDorredex(dorredex.checkIsCustom(), dorredex.dorredexId, response ->
                    onTaskSettingsLoaded(dorredex, response)
            );
        } else {
            EditPlanTaskModelActivity_V.start(getActivity(), taskHelper, dorredex, null);
        }
    }

    private void onTaskSettingsLoaded(SDorredex dorredex, DorredexResponse response) {
        if (response != null) {
            SDorredex result = response.dorredex;
            // hasSettings requires a positive count, so get(0) below only runs when there is at
            // least one setting. taskType is filled from the first setting only when the dorredex
            // has none of its own.
            boolean hasSettings = (result != null && result.taskSettingsCount > 0);
            if (hasSettings) {
                dorredex.taskSettings = result.taskSettings;
                dorredex.taskSettingsCount = result.taskSettingsCount;
                if (dorredex.taskType == null) dorredex.taskType = result.taskSettings.get(0).taskType;
            }

            // The practice page always opens once a response arrives. The last flag tells it the
            // dorredex has no settings yet. A null response opens nothing.
            CreateCardPracticeActivity_V.start(getActivity(), false, dorredex, dorredex.checkIsCustom(), !hasSettings, this::onCreatePracticeResult);
        }
    }

    /**
     * The result code is ignored, so the list refreshes whether the practice page was saved or
     * cancelled.
     */
    private void onCreatePracticeResult(int resultCode, Intent data) {
        if (listLoader != null) {
            listLoader.refresh();
        }
    }

    /**
     * Custom items use getCustomDorredex and the rest use getDorredex. Both replies pass through
     * handlers that forward only checked responses, so the callback never sees a failure.
     */
    private void requestDorredex(boolean isCustom, String dorredexId, ResultCallback<DorredexResponse> wrappedCallback) {
        if (isCustom) {
            ServiceHub.socialService.getCustomDorredex(dorredexId, (r, ex) -> onCustomDorredexLoaded(wrappedCallback, r, ex));
        } else {
            ServiceHub.socialService.getDorredex(dorredexId, (r, ex) -> onDorredexLoaded(wrappedCallback, r, ex));
        }
    }

    private void onCreateClick(View v) {
        ClickTracker.onClick(v);
        startCreate();
    }

    /**
     * checkWithFlags gets an empty message. When it fails, the wrapped callback is skipped, so
     * onTaskSettingsLoaded never runs for that request.
     */
    private void onCustomDorredexLoaded(ResultCallback<DorredexResponse> wrappedCallback, DorredexResponse r, Exception ex) {
        if (ResponseChecker.checkWithFlags(getActivity(), r, ex, "", false, true)) {
            if (wrappedCallback != null) {
                wrappedCallback.onResult(r);
            }
        }
    }
    /**
     * Same handling as onCustomDorredexLoaded, for the non-custom request.
     */
    private void onDorredexLoaded(ResultCallback<DorredexResponse> wrappedCallback, DorredexResponse r, Exception ex) {
        if (ResponseChecker.checkWithFlags(getActivity(), r, ex, "", false, true)) {
            if (wrappedCallback != null) {
                wrappedCallback.onResult(r);
            }
        }
    }

    /**
     * Passes the current time from DateUtils.shared and the literal "-" along with the item's
     * type, title, id and description.
     */
    private void openTaskDetail(SDorredex w) {
        TaskDetailActivity_V.start(getActivity(), w.dorredexType, w.title, w.dorredexId, w.desc, DateUtils.shared.now(), "-");
    }
    /**
     * Its arguments match openTaskDetail's, so serial items open the same detail page with the
     * same values.
     */
    private void openSerialTaskDetail(SDorredex w) {
        TaskDetailActivity_V.start(getActivity(), w.dorredexType, w.title, w.dorredexId, w.desc, DateUtils.shared.now(), "-");
    }

    /*
        具体的每一项信息
     */
    public void bindItem(int position, SDorredex teachTask, WorkcellItemHolder holder) {
        // Each listener captures this row's teachTask. All of them are set on every bind, so
        // nothing from an item the holder showed earlier stays attached.
        holder.cover.setOnClickListener(v ->onCoverClick(teachTask, v));
        holder.name.setOnClickListener(v ->onNameClick(teachTask, v));
        // GONE rather than INVISIBLE, so rows without a template leave no gap for the badge.
        holder.templateBadge.setVisibility(teachTask.hasTemplate ? View.VISIBLE : View.GONE);

        // 备注信息
        if (TextUtils.isEmpty(teachTask.remark)) {
            // TextUtils.isEmpty covers both null and "", so either hides the remark view.
            holder.remark.setVisibility(View.GONE);
        } else {
            String remark = teachTask.remark;
            // The row shows the description_b_zhu_sub prefix plus the remark. The dialog opened
            // from the read-more link shows the bare remark.
            String ddescription = String.format("%s%s", ResourceUtil.getString(R.string.description_b_zhu_sub), remark);
            String readmore = ResourceUtil.getString(R.string.description_x_qing) + ">>";
            // The read-more text is the description_x_qing string with ">>" appended. Its click
            // opens a left-aligned message dialog that closes on the positive button.
            AppConfig.setCollapsibleText(ddescription, holder.remark, ResourceUtil.getColor(R.color.ls_color_theme), 1, readmore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onClick(v);

                    MessageDialog dailog = new MessageDialog(getActivity());
                    dailog.setTitle(ResourceUtil.getString(R.string.title_bzxx));
                    dailog.setMessage(remark);
                    dailog.setMessageGravity(Gravity.LEFT);
                    dailog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v1 -> {
                        dailog.dismiss();
                    });
                    dailog.show();
                }
            });
            holder.remark.setVisibility(View.VISIBLE);
        }

        holder.moreButton.setOnClickListener(v ->onMoreClick(teachTask, holder, v));

        // Content-empty items get the disabled icon and assist color on both the state and apply
        // parts. onAssignTask then refuses them with a toast.
        if (taskHelper.isContentEmpty(teachTask)) {
            ResourceUtil.setImage(holder.stateIcon, R.drawable.icon_disebale_portrait);
            ResourceUtil.setImage(holder.applyIcon, R.drawable.icon_disebale_portrait);

            int colorAssist = ResourceUtil.getColor(R.color.ls_new_color_assist);
            holder.applyLabel.setTextColor(colorAssist);
            holder.stateLabel.setTextColor(colorAssist);
        } else {
            ResourceUtil.setImage(holder.stateIcon, Icons.activePortrait);
            ResourceUtil.setImage(holder.applyIcon, R.drawable.icon_apply_def_portrait);

            int color = ResourceUtil.getColor(R.color.ls_new_color_main);
            holder.applyLabel.setTextColor(color);
            holder.stateLabel.setTextColor(color);
        }

        holder.assignButton.setOnClickListener(v ->onAssignButtonClick(teachTask, v));

        // Templated items keep an edit button, but its click only shows the message_scdmbbzcbj
        // toast and never reaches editDorredex.
        if (teachTask.hasTemplate) {
            ResourceUtil.setImage(holder.editIcon, R.drawable.icon_disebale_portrait);
            holder.editButton.setOnClickListener(v->onTemplateLimitClick(v));

            holder.editLabel.setTextColor(ResourceUtil.getColor(R.color.ls_new_color_assist));
        } else {
            ResourceUtil.setImage(holder.editIcon, Icons.activePortrait);

            holder.editLabel.setTextColor(ResourceUtil.getColor(R.color.ls_new_color_main));
            holder.editButton.setOnClickListener(v->onEditClick(teachTask, v));
        }

        // Called after all the listeners and colors are set, with false as its last argument.
        holder.bind(position, teachTask, false);
    }
    private void onTemplateLimitClick(View v) {
        ClickTracker.onClick(v);
        ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_scdmbbzcbj), Toast.LENGTH_SHORT).show();
    }

    private void onEditClick(SDorredex teachTask, View v) {
        ClickTracker.onClick(v);
        editDorredex(teachTask);
    }

    private void onAssignButtonClick(SDorredex teachTask, View v) {
        ClickTracker.onClick(v);
        onAssignTask(teachTask, v);
    }
    private void onNameClick(SDorredex teachTask, View v) {
        ClickTracker.onClick(v);
        openEditor(teachTask);
    }
    private void onCoverClick(SDorredex teachTask, View v) {
        ClickTracker.onClick(v);
        openEditor(teachTask);
    }

    /**
     * Returns false in every case, including a null type. Plan and custom share the detail path.
     */
    private boolean onItemClick(int position, SDorredex teachTask) {
        // 不同的task点击之后，打开不同的页面
        if (teachTask.dorredexType == null)
            return false;
        switch (teachTask.dorredexType) {
            case plan:
            case custom:
                openTaskDetail(teachTask);
                break;
            case serial:
                openSerialTaskDetail(teachTask);
                break;
        }

        return false;
    }

    /**
     * The share item appears only for items with no template and non-empty content. Delete is
     * always offered.
     */
    private void showPopupMenu(SDorredex teachTask, View anchor) {
        SheetMenu.Builder holoCirclePopupMenu = new SheetMenu.Builder();

        if (!teachTask.hasTemplate && !taskHelper.isContentEmpty(teachTask)) {
            holoCirclePopupMenu.addItem(ResourceUtil.getString(R.string.button_fxdqy), v -> onShareClick(teachTask, v));
        }
        holoCirclePopupMenu.addItem(ResourceUtil.getString(R.string.button_s_chu), v -> onDeleteClick(teachTask, v));

        holoCirclePopupMenu.setStyle(LSSheetMenuPort.Style.itemStyle);
        // Width is 220 when the app language is eLan.ch and 260 for every other language.
        holoCirclePopupMenu.setWidth(AppContext.settings.language == eLan.ch ? 220 : 260);
        holoCirclePopupMenu.setGravity(LSSheetMenuPort.PopwindowGravity.Right);
        holoCirclePopupMenu.attach(getActivity(), anchor);
        holoCirclePopupMenu.show(LSPopupContainerPort.eDirection.eBottomRight);
    }

    private void onMoreClick(SDorredex teachTask, WorkcellItemHolder holder, View v) {
        ClickTracker.onClick(v);
        // Anchors on holder.moreButton, the same view that was clicked.
        showPopupMenu(teachTask, holder.moreButton);
    }

    private void onShareClick(SDorredex teachTask, View item) {
        ClickTracker.onClick(item);
        confirmShareTemplate(teachTask);
    }

    /**
     * The item's title is formatted into the message. Only the positive button goes on to
     * onShareConfirmed.
     */
    private void confirmShareTemplate(SDorredex dorredex) {
        ConfirmDialog.showConfirm(getActivity(),
                ResourceUtil.getString(R.string.title_share_to_school_homework_enq),
                String.format(ResourceUtil.getString(R.string.description_are_u_sure_share_it_as_school_homework_template), dorredex.title),
                ResourceUtil.getString(R.string.button_q_xiao), ResourceUtil.getString(R.string.button_q_ding), view -> onShareConfirmed(dorredex, view));

    }

    /**
     * The share reply goes to onCreateError, which posts an event only when the check passes.
     */
    private void onShareConfirmed(SDorredex dorredex, View view) {
        ServiceHub.socialService.shareDorredexToSchool(dorredex.dorredexId,
                (resp, ex) -> onCreateError(resp, ex));
    }

    /**
     * Plan lists call getWorkcells with the type. Every other type calls getSerialWorkcells, which
     * takes no type. Both pass from, count and the possibly null keyword.
     */
    @Override
    public void loadPage(int from, int count, PageCallback<SDorredex> callback) {
        if (dorredexType == eDorredexType.plan) {
            ServiceHub.socialService.getWorkcells(dorredexType, filterKeyword, from, count, (opt, ex) -> onPlanListLoaded(callback, opt, ex));
        } else {
            ServiceHub.socialService.getSerialWorkcells(filterKeyword, from, count, (opt, ex) -> onSerialListLoaded(callback, opt, ex));
        }
    }

    public boolean isFiltered() {
        return filtered;
    }

    /**
     * On success the empty state is redrawn before the page is handed over. On failure the
     * callback gets a null list and a LoadError built from the response and exception.
     */
    private void onSerialListLoaded(PageCallback<SDorredex> callback, WorkcellsResponse r, Exception ex) {
        if (ResponseChecker.check(getActivity(), r, ex, ResourceUtil.getString(R.string.message_tst_get) + subtitle)) {
            showEmptyState();
            callback.onLoaded(r.workcells, null);
        } else {
            callback.onLoaded(null, new LoadError(r, ex));
        }
    }

    /**
     * Identical to onSerialListLoaded, but reached only through the getWorkcells request.
     */
    private void onPlanListLoaded(PageCallback<SDorredex> callback, WorkcellsResponse r, Exception ex) {
        if (ResponseChecker.check(getActivity(), r, ex, ResourceUtil.getString(R.string.message_tst_get) + subtitle)) {
            showEmptyState();
            callback.onLoaded(r.workcells, null);
        } else {
            callback.onLoaded(null, new LoadError(r, ex));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // filterButton is null until setup runs, or when setup was given null. Hiding or showing
        // this view then does nothing extra.
        if (this.filterButton == null) return;

        this.filterButton.refresh();
    }

    @Override
    public void setKeyword(String keyword) {
        // A null keyword clears the search and a non-null one filters. reload makes the controller
        // load again, and loadPage reads the new keyword.
        this.filterKeyword = keyword;
        filtered = (keyword != null);
        listLoader.reload();
    }

    /**
     * Runs on every successful page load, even when the page has rows. Filtered lists get the
     * no-results text with no button. Unfiltered lists get the create prompt with a button that
     * leads to startCreate.
     */
    private void showEmptyState() {
        if (filtered) {
            emptyView.setMessage(R.string.description_sswjg);
            emptyView.setHint(R.string.description_hggjcssb);
            emptyView.hideButton();
        } else {
            emptyView.setMessage(R.string.nodata_message_creattasktotemplate);
            emptyView.setButton(R.string.button_creat_now, AssignDorredexFragment.this::onCreateClick);
            emptyView.showButton();
        }
    }

    /**
     * Plan opens AssignTaskMainActivity and every other type opens the serial creator. Both get
     * the stored course and class ids.
     */
    private void startCreate() {
        if (dorredexType == eDorredexType.plan) {
            AssignTaskMainActivity.startNew(getActivity(), courseId, classId, this::onPlanAssignResult);
        } else {
            AssignSerialTaskMainActivity.startNew(getActivity(), courseId, classId, this::onSerialAssignResult);
        }
    }

    /**
     * Only RESULT_OK refreshes, so a cancelled serial creation leaves the list as it was.
     */
    private void onSerialAssignResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (listLoader != null) {
                listLoader.refresh();
            }
        }
    }

    /**
     * Same rule as onSerialAssignResult, for the plan creator.
     */
    private void onPlanAssignResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (listLoader != null) {
                listLoader.refresh();
            }
        }
    }

    /**
     * Handles the share reply. On a passed check it posts event 49 with null data on the global
     * bus.
     */
    private void onCreateError(ServiceResponse r, Exception ex) {
        if (ResponseChecker.checkAndNotify(getActivity(), r, ex, ResourceUtil.getString(R.string.message_zygx), true)) {
            AppContext.global.eventBus.post(49, null);
        }
    }

    @Override
    public void onTaskSettingSelected(STaskSetting setting) {

    }

    private void onAssignTask(SDorredex teachTask, View v) {
        // Content-empty items show a toast and stop here, before any type check.
        if (taskHelper.isContentEmpty(teachTask)) {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_edit_task_content_first), Toast.LENGTH_SHORT).show();
        } else {
            // A serial dorredex whose days differ from validDays is only partly usable. A
            // non-custom one is refused with the unsupported dialog. A custom one asks for
            // confirmation first. For example, days 10 and validDays 7 put 3 and 7 into the
            // message.
            if(teachTask.dorredexType == eDorredexType.serial && teachTask.days != teachTask.validDays) {
                if(!teachTask.checkIsCustom()) {
                    showUnsupportedDialog();
                    return;
                }

                MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setMessage(String.format(ResourceUtil.getString(R.string.message_dig_partially_completed_serial_custom_2s), (teachTask.days - teachTask.validDays), teachTask.validDays));
                dialog.setNegativeText(ResourceUtil.getString(R.string.button_q_xiao));
                dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), theView -> {
                    openAssignPage(teachTask, theView);
                });
                dialog.show();
            } else {
                // Days match validDays here. Serial items open the serial assign page only when
                // custom and get the unsupported dialog otherwise. Every other type opens
                // AssignTaskMainActivity. The template flag is passed inverted.
                if (teachTask.dorredexType == eDorredexType.serial) {
                    if(teachTask.checkIsCustom())
                        AssignSerialTaskMainActivity.startForDorredex(getActivity(), teachTask.dorredexId, !teachTask.hasTemplate, courseId, classId, null);
                    else
                        showUnsupportedDialog();
                } else {
                    AssignTaskMainActivity.startForDorredex(getActivity(), teachTask.dorredexId, !teachTask.hasTemplate, courseId, classId, null);
                }
            }
        }
    }

    private void showUnsupportedDialog() {
        // The alert's button handler, onUnsupportedConfirm, has an empty body, so the alert closes
        // with no further effect.
        MessageDialog.showAlert(getActivity(),
                ResourceUtil.getString(R.string.title_t_shi),
                ResourceUtil.getString(R.string.messsage_not_support_type_because_sys_up),
                ResourceUtil.getString(R.string.button_wzdl_le),
                v -> onUnsupportedConfirm(v));
    }

    private static void onUnsupportedConfirm(View v) {

    }

    /**
     * Non-custom items open the fast serial assign page and custom ones the full serial assign
     * page. Both get !hasTemplate and the stored ids.
     */
    private void openAssignPage(SDorredex dorredex, View v) {
        if (!dorredex.checkIsCustom()) {
            // 打开不定制的
            AssignSerialTaskFastMainActivity_V.startForDorredex(getActivity(), dorredex.dorredexId, !dorredex.hasTemplate, courseId, classId, null);
        } else {
            // 打开定制的
            AssignSerialTaskMainActivity.startForDorredex(getActivity(), dorredex.dorredexId, !dorredex.hasTemplate, courseId, classId, null);
        }
    }

    /**
     * Reached from the cover and name taps. It opens the same detail pages as onItemClick, but
     * first refuses content-empty items with a toast.
     */
    private void openEditor(SDorredex teachTask) {
        if (taskHelper.isContentEmpty(teachTask)) {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_edit_task_content_first), Toast.LENGTH_SHORT).show();
        } else {
            // 不同的task打开不同的页面
            if (teachTask.dorredexType == null)
                return;

            switch (teachTask.dorredexType) {
                case plan:
                case custom:
                    openTaskDetail(teachTask);
                    break;
                case serial:
                    openSerialTaskDetail(teachTask);
                    break;
            }
        }
    }

    public void startNewTask() {
        // With the simple-homework feature on, the custom task type is chosen directly. Otherwise
        // the label picker asks for a type and passes it to onTaskTypeSelected.
        if (AppContext.features.isSimpleHomework()) {
            presenter.selectTaskType(eTaskType.custom);
        } else {
            new TaskLabelProvider().show(getActivity(), false, this::onTaskTypeSelected);
        }
    }

    private void onTaskTypeSelected(eTaskType taskType) {
        presenter.selectTaskType(taskType);
    }

    public void showSettingsDialog() {
        // Shares this fragment's taskHelper and presenter with the dialog. The confirmed settings
        // come back through onTaskSettingsConfirmed.
        new TaskSettingDialog(getActivity(), taskHelper, presenter, false).show();
    }

    @Override
    public void onTaskSettingsConfirmed(List<STaskSetting> settings) {
        // Starts the create chain in createTask, which ends in the task editor.
        createTask(settings);
    }

    /**
     * Creating a task takes three steps: create a blank dorredex with the untitled name, apply the
     * chosen settings, then open the editor. The loading indicator is shown and hidden around each
     * server step.
     */
    private void createTask(List<STaskSetting> settings) {
        showLoading();

        // The new dorredex has an empty description, the untitled-task title and this fragment's
        // type.
        SDorredexArgu dorredex = new SDorredexArgu();
        dorredex.desc = "";
        dorredex.title = ResourceUtil.getString(R.string.description_untitle_task);
        dorredex.dorredexType = dorredexType;

        ServiceHub.socialService.createDorredex(dorredex, (resp, ex) -> onCreateResponse(dorredex, settings, resp, ex));
    }

    private void onCreateResponse(SDorredexArgu dorredex, List<STaskSetting> settings, DorredexResponse resp, Exception ex) {
        hideLoading();

        // If creation fails, or the response carries no dorredex, the indicator is hidden and
        // nothing opens.
        if (ResponseChecker.checkAndNotify(getActivity(), resp, ex, ResourceUtil.getString(R.string.tst_c_jian), true)) {
            if (resp.dorredex != null) {
                openTemplateEditor(dorredex.title, resp.dorredex.dorredexId, settings);
            }
        }
    }

    /**
     * The indicator hidden in onCreateResponse is shown again here and stays up until openEditTask
     * hides it.
     */
    private void openTemplateEditor(String title, String dorredexId, List<STaskSetting> settings) {
        showLoading();

        EditTaskPresenter.applyTaskSettings(getActivity(), dorredexId, settings, null,
                response -> openEditTask(dorredexId, title, response));
    }

    /**
     * The response is not used. The editor opens with the title sent when the dorredex was
     * created.
     */
    private void openEditTask(String dorredexId, String title, DorredexResponse response) {
        hideLoading();

        // Passes this fragment's dorredexType, not a type read from the created dorredex, plus
        // true as the last argument.
        EditTaskActivityNew_V.start(getActivity(), taskHelper, dorredexType, dorredexId, title, true);
    }

    public SongNameDialogHelper getPresenter() {
        // Null until setup has run.
        return presenter;
    }

    private void onDeleteClick(SDorredex teachTask, View v) {
        ClickTracker.onClick(v);
        showDeleteDialog(teachTask);
    }

    private void showDeleteDialog(SDorredex dorredex) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(ResourceUtil.getString(R.string.title_t_shi));
        // The item's title is formatted into the confirmation text. Only the positive button leads
        // to confirmDelete.
        dialog.setMessage(String.format(ResourceUtil.getString(R.string.message_dig_delete_homework_enq_s), dorredex.title));
        dialog.setNegativeText(ResourceUtil.getString(R.string.button_q_xiao));
        dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v -> confirmDelete(dorredex, v));
        dialog.show();
    }

    private void confirmDelete(SDorredex dorredex, View v) {
        // A new loading dialog is made for each delete and handed to the response handler, which
        // dismisses it.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        ServiceHub.socialService.deleteDorredex(dorredex.dorredexId,
                (r, ex) -> onDeleteResponse(loadingDialog, r, ex));
    }

    private void onDeleteResponse(LoadingDialog loadingDialog, ServiceResponse r, Exception ex) {
        // Dismissed before the check, so the dialog closes on failure as well as on success. Only
        // a passed check reloads the list.
        loadingDialog.dismiss();
        if (ResponseChecker.checkAndNotify(getActivity(), r, ex, ResourceUtil.getString(R.string.message_tst_delete), true)) {
            listLoader.reload();
        }
    }
}
