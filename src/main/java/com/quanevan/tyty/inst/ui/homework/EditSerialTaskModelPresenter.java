/*
 * Backs the editing screen for a serial dorredex. It holds the editable title, description,
 * remark, snapshot, model and day count, shows changes on the bound EditSerialTaskView, and sends
 * create, update and delete requests through ServiceHub.socialService. init has to run first: it
 * creates the three picker helpers and binds the dorredex, and only then can setters, pickers and
 * submit be used. Task settings picked through the helpers come back through the PagedLoader
 * callbacks. They are sent to the server one at a time, and each request starts in the callback of
 * the one before it. Normal and custom models take their day counts from different places:
 * settings and valid days for normal, duration for custom.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseHandler;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.SerialCustomSettingArgu;
import com.quanevan.service.social.model.DorreDexDayResponse;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.task.AutoAddSettingResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.qpinst.ui.task.TaskItem;

import callback.FinishCallback;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import quickadd.QuickAddRule;

import resources.ResourceUtil;

import taskpicker.ApiRequests;
import taskpicker.CustomTaskHelper;
import taskpicker.PagedLoader;
import helper.VideoTaskHelper;

import contract.EditSerialTaskView;

public class EditSerialTaskModelPresenter extends BasePresenter<EditSerialTaskView> implements PagedLoader {

    /**
     * The dorredex set by bindDorredex, or null until one exists. buildDorredex, saveDorredex,
     * refreshDayCount and onSettingsSaved assume it is bound.
     */
    public SDorredex dorredex;
    public String dorredexId;
    /**
     * Copied from the bound dorredex. The value "custom" decides whether create and update
     * requests carry a duration.
     */
    public String dorredexModel;
    public String snapshotUrl;
    public String title;
    public String desc;
    public String remark;
    /**
     * Number of days being edited. It is also the size that syncTaskItems gives taskItems, and the
     * duration sent for the custom model.
     */
    public int dayCount;
    /**
     * Set by init: true when no existing dorredex was passed. Together with hasModifiedTitle, it
     * decides whether titles are generated automatically.
     */
    public boolean isNew;

    public boolean enabled = true;
    /**
     * One TaskItem per day, numbered from 1. onDaysLoaded marks day d at index d - 1.
     */
    private List<TaskItem> taskItems = new ArrayList<>();
    private TaskLabelProvider typeSelector = new TaskLabelProvider();
    /**
     * Chooses the quick-add rule screen over the card practice screen in openRuleActivity. It also
     * decides whether onSettingsChosen submits auto-add settings for a custom dorredex.
     */
    protected boolean assignMode;
    public boolean submitted;
    /**
     * True when the current title matches none of the texts this presenter generates.
     * updateTitleModified recomputes it on every setTitle.
     */
    private boolean hasModifiedTitle;
    /**
     * Set by markPending, cleared by submitDorredex, read through isPending.
     */
    private boolean pending;
    boolean hasDorredex;
    /**
     * When set, a newly created dorredex is also added to this template before createDorredex
     * reports success.
     */
    private String templateKey;
    /** The template collection a new dorredex is created in; null outside a collection. */
    private String collectionId;
    /**
     * Sent, together with isNew, as the payload of the event saveDorredex dispatches.
     */
    private boolean fromCache;
    private QuickAddRule quickAddRule;
    private List<STaskSetting> failedSettings = new ArrayList<>();
    /**
     * Filled by saveSettingsSequentially across its recursive calls, then handed to its callback.
     * onSettingsSaved clears both lists only when at least one setting was saved.
     */
    private List<STaskSetting> savedSettings = new ArrayList<>();

    private BaseActivity activity;

    private CustomTaskHelper customTaskHelper;
    private VideoTaskHelper videoTaskHelper;
    private ApiRequests examTaskHelper;

    public EditSerialTaskModelPresenter(BaseActivity activity) {
        this.activity = activity;
    }


    /**
     * Ignores a value equal to the current one; TextUtils.equals treats two nulls as equal. The
     * view is updated only when the value changed and emit is set.
     */
    public void setDesc(String desc, boolean emit) {
        if (!TextUtils.equals(desc, this.desc)) {
            this.desc = desc;
            if (emit) {
                getView().showDesc(this.desc);
            }
        }
    }

    public void setRemark(String remark, boolean emit) {
        if (!TextUtils.equals(remark, this.remark)) {
            this.remark = remark;
            if (emit) {
                getView().showRemark(this.remark);
            }
        }
    }

    /**
     * Asks the server which days of the bound dorredex have tasks; onDaysLoaded hides the loading
     * view and applies the answer. Does nothing while no dorredex is bound.
     */
    public void reloadDorredexDays() {
        if (dorredex == null) {
            return;
        }
        getView().showLoading();
        ServiceHub.socialService.getDorredexDays(dorredex.dorredexId, this::onDaysLoaded);
    }

    /**
     * Unlike the other setters, it stores the value even when unchanged. It shows the value with
     * false as the first showSnapshot argument, while bindDorredex passes true when nothing is
     * bound.
     */
    public void setSnapshotUrl(String snapshotUrl, boolean emit) {
        this.snapshotUrl = snapshotUrl;
        if (emit) {
            getView().showSnapshot(false, this.snapshotUrl);
        }
    }

    /**
     * Opens a picker for the type, starting from an empty setting. Every picked setting is then
     * saved one by one through saveSettingsFromList.
     */
    public void addTaskOfType(eTaskType type) {
        STaskSetting taskSetting = STaskSetting.getEmptyTaskSetting(type);
        loadTaskByType(taskSetting, this::saveSettingsFromList);
    }

    /**
     * Routes by task type: video and custom go to the video helper, examination papers to the exam
     * helper, practice to selectPractice, and every other type to selectTasks. Each helper reports
     * the chosen settings through callback.
     */
    private void loadTaskByType(STaskSetting taskSetting, ResultCallback<List<STaskSetting>> callback) {
        eTaskType type = taskSetting.taskType;
        if (type == eTaskType.video || type == eTaskType.custom) {
            videoTaskHelper.selectVideos(type, callback);
        } else if (type == eTaskType.examinationPaper) {
            examTaskHelper.selectExamPapers(type, callback);
        } else if (type == eTaskType.practice) {
            customTaskHelper.selectPractice(taskSetting, true, callback);
        } else {
            customTaskHelper.selectTasks(taskSetting, callback);
        }
    }

    //  按顺序串联保存多个 task setting
    private void saveSettingsSequentially(List<STaskSetting> taskSettings, ResultCallback<List<STaskSetting>> callback) {
        getView().showLoading();

        List<STaskSetting> subList = new ArrayList<>();
        if (taskSettings.size() > 0) {
            STaskSetting taskSetting = taskSettings.get(0);
            // The setting is sent as a new one, not empty and with no id, and a successful reply
            // supplies the id.
            taskSetting.isEmpty = false;
            taskSetting.id = "";
            ServiceHub.socialService.addSerialCustomSetting(new SerialCustomSettingArgu(taskSetting, 1), dorredexId, (newSetting, e) -> {

                // Each reply hides the loading view, and the next recursive call shows it again.
                getView().hideLoading();
                if (ResponseChecker.checkSetting(activity, newSetting, e, "", false, true)) {
                    taskSetting.id = newSetting.id;
                    savedSettings.add(taskSetting);
                } else {
                    failedSettings.add(taskSetting);
                }
                // Removing the setting before recursing moves the loop forward; otherwise the same
                // first setting would be posted again.
                taskSettings.remove(taskSetting);

                saveSettingsSequentially(taskSettings, callback);
            });
        } else {
            callback.onResult(savedSettings);

            getView().hideLoading();
        }
    }

    /**
     * Each reported day is 1-based and maps to index day - 1, and days past the end of the list
     * are skipped. The count of reported days becomes both days and validDays. Example: days [1,
     * 4] with 3 items marks only item 0, yet days becomes 2.
     */
    private void onDaysLoaded(DorreDexDayResponse response, Exception e) {
        getView().hideLoading();
        if (!ResponseHandler.check(getView(), response, e)) {
            return;
        }
        ArrayList<Integer> days = response.days;
        if (days != null) {

            int count = this.taskItems.size();
            for (int i = 0; i < days.size(); ++i) {
                int pos = days.get(i).intValue() - 1;
                if (pos < count) {
                    this.taskItems.get(pos).hasTask = true;
                }
            }
        }
        // A null day list counts as zero days.
        dorredex.days = dorredex.validDays = days == null ? 0 : days.size();
        getView().showDays(dorredex.days);
    }

    /**
     * Adds settings to the dorredex one request at a time and removes each setting from the list
     * when its reply arrives. Each accepted reply replaces the carried response, and a rejected
     * one keeps the previous value. onResult therefore gets the last accepted response, or the
     * starting resp (null from onSettingsChosen) when every request fails.
     */
    public static void submitSettingsSerially(BaseActivity activity, String dorredexId, List<STaskSetting> taskSettings, DorredexResponse resp, final ResultCallback<DorredexResponse> onResult) {
        if (taskSettings.size() == 0) {
            onResult.onResult(resp);
        } else {
            STaskSetting taskSetting = taskSettings.get(0);

            ServiceHub.socialService.addTaskSetting(dorredexId, taskSetting, (newResp, e) -> {
                DorredexResponse result = ResponseChecker.checkResponse(activity, newResp, e, "") ? newResp : resp;
                taskSettings.remove(0);
                submitSettingsSerially(activity, dorredexId, taskSettings, result, onResult);
            });
        }
    }

    /**
     * Every setting's days string must parse as an integer, and the count never drops below 1.
     * Example: days "3", "7" and "5" give 7. The result is shown on the view either way.
     */
    private void refreshDayCount() {
        List<STaskSetting> taskSettings = dorredex.taskSettings;
        if (taskSettings != null && !taskSettings.isEmpty()) {
            //需要取最大值
            int count = 1;
            for (int i = 0; i < taskSettings.size(); ++i) {
                count = Math.max(count, Integer.parseInt(taskSettings.get(i).days));
            }

            dayCount = count;
        } else {
            // Without settings, a normal dorredex prefers validDays when positive; otherwise days
            // is used.
            if (dorredex.checkIsNormal()) {
                if (dorredex.validDays > 0) {
                    dayCount = dorredex.validDays;
                } else {
                    dayCount = dorredex.days;
                }
            } else {
                dayCount = dorredex.days;
            }
        }

        getView().showDayCount(dayCount);
    }

    /**
     * The same one-at-a-time loop as submitSettingsSerially, but for auto-add settings. Replies
     * are checked quietly and no activity is needed; the last accepted response, or the starting
     * resp when none is accepted, reaches onResult.
     */
    public static void submitAutoAddSettings(String dorredexId, List<STaskSetting> taskSettings, AutoAddSettingResponse resp, final ResultCallback<AutoAddSettingResponse> onResult) {
        if (taskSettings.isEmpty()) {
            onResult.onResult(resp);
        } else {
            STaskSetting taskSetting = taskSettings.get(0);

            ServiceHub.socialService.addAutoAddSetting(dorredexId, taskSetting, (newResp, e) -> {
                AutoAddSettingResponse result = ResponseChecker.checkQuietly(newResp, e, "") ? newResp : resp;
                taskSettings.remove(0);
                submitAutoAddSettings(dorredexId, taskSettings, result, onResult);
            });
        }
    }

    /**
     * Copies id, type and settings from the bound dorredex, which must not be null. Duration is
     * parsed from the string only for the "custom" model, and a non-numeric value throws.
     */
    private SDorredex buildDorredex(String duration) {
        SDorredex argu = new SDorredex();
        // An empty title is replaced with the untitled text, so the request always carries a
        // title.
        argu.title = TextUtils.isEmpty(title) ? ResourceUtil.getString(R.string.description_untitle_task) : title;
        argu.remark = remark;
        argu.desc = desc;
        argu.hasModifyTitle = hasModifiedTitle;
        argu.snapshotUrl = snapshotUrl;
        if ("custom".equals(dorredexModel)) {
            argu.duration = Integer.parseInt(duration);
        }
        argu.dorredexId = this.dorredex.dorredexId;
        argu.dorredexType = this.dorredex.dorredexType;
        argu.taskSettings = this.dorredex.taskSettings;
        argu.dorredexModel = dorredexModel;

        return argu;
    }

    /**
     * A title counts as modified only if it differs from the untitled text, from the dklx text,
     * and from the label the current dorredex kind would generate for dayCount. An empty generated
     * label is not compared.
     */
    private void updateTitleModified(String t) {
        this.hasModifiedTitle = !ResourceUtil.getString(R.string.description_untitle_task).equals(t);
        this.hasModifiedTitle = this.hasModifiedTitle && !ResourceUtil.getString(R.string.description_dklx).equals(t);
        String label;
        if (isNormalDorredex()) {
            label = buildTaskSummary(dayCount, dorredex);
        } else {
            label = buildDayText(dayCount, quickAddRule);
        }

        if (!TextUtils.isEmpty(label)) {
            this.hasModifiedTitle = this.hasModifiedTitle && !label.equals(t);
        }

    }

    /**
     * hasModifiedTitle is recomputed from t on every call, even when the title is unchanged. A
     * generated title set here leaves it false, so later generation can still replace that title.
     */
    public void setTitle(String t, boolean emit) {

        updateTitleModified(t);

        this.title = t;
        if (emit) {
            getView().showTitle(this.title);
        }
    }

    /**
     * Stores the dorredex and copies its id and model. With update set, the text fields are also
     * pushed to the view. A normal dorredex recomputes its day count when updating, and a custom
     * one takes it from its duration; an untouched title of a new dorredex is then regenerated.
     * createDorredex and modifyDorredex pass update as false, which leaves the edited fields as
     * they are.
     */
    public void bindDorredex(SDorredex dorredex, boolean update) {
        this.dorredex = dorredex;
        if (dorredex != null) {
            dorredexId = dorredex.dorredexId;
            dorredexModel = dorredex.dorredexModel;
            if (update) {
                setTitle(dorredex.title, true);
                setRemark(dorredex.remark, true);
                setDesc(dorredex.desc, true);
                setSnapshotUrl(dorredex.snapshotUrl, true);
            }
            getView().showDays(dorredex.days);
            getView().onDorredexBound();
            if (dorredex.checkIsNormal()) {
                if (update) {
                    // The previous count is kept so that, if refreshDayCount yields 0, the
                    // generated title uses the earlier value.
                    int count = dayCount;
                    refreshDayCount();

                    if (!this.hasModifiedTitle && this.isNew) {
                        String label = buildTaskSummary(dayCount > 0 ? dayCount : count, dorredex);
                        setTitle(label, true);
                    }
                }
            } else if (dorredex.checkIsCustom()) {
                // This goes through setDayCount with emit set. Because dorredex is already bound,
                // it updates duration and the view and never creates a dorredex.
                setDuration(dorredex.duration);

                if (!this.hasModifiedTitle && this.isNew && update) {
                    String label = buildDayText(dayCount, quickAddRule);
                    setTitle(label, true);
                }
            }
        } else {
            // The placeholder title equals the dklx text, so setTitle leaves hasModifiedTitle
            // false here.
            setTitle(ResourceUtil.getString(R.string.description_dklx), true);
            getView().showSnapshot(true, this.snapshotUrl);
        }
    }

    /**
     * Calls callback with true only when the template request succeeds. With an empty id or key,
     * or on failure, callback is never called.
     */
    private void updateTemplateLink(String dorredexId, String templateKey, FinishCallback callback) {
        if (!TextUtils.isEmpty(dorredexId) && !TextUtils.isEmpty(templateKey)) {
            ServiceHub.socialService.addToTemplate(templateKey, DorredexIds.of(dorredexId), (response, e) -> {
                if (ResponseHandler.checkAndToast(getView(), response, e, ResourceUtil.getString(R.string.tst_c_jian), false) && callback != null) {
                    callback.onFinish(true);
                }
            });
        }
    }

    /**
     * Stores the rule and, for a new dorredex with an unmodified title, regenerates the title with
     * the rule's prefix.
     */
    public void setQuickAddRule(QuickAddRule quickAddRule) {
        this.quickAddRule = quickAddRule;
        refreshTitleIfNeeded(quickAddRule);
    }

    /**
     * The count sent is at least 1: a dayCount of 0 becomes "1", which buildDorredex parses as the
     * duration for the custom model. On success the returned dorredex is bound without updating
     * the fields, then onResult runs. On failure only a toast appears.
     */
    public void modifyDorredex(ResultCallback<DorredexResponse> onResult) {

        int count = Math.max(dayCount, 1);
        SDorredexArgu argu = buildDorredex(String.valueOf(count));
        // Marked as modified regardless of the computed flag.
        argu.hasModifyTitle = true;
        ServiceHub.socialService.updateDorredex(argu, (response, e) -> {

            if (ResponseHandler.checkAndToast(getView(), response, e, ResourceUtil.getString(R.string.message_tst_modify), false)) {
                bindDorredex(response.dorredex, false);
                onResult.onResult(response);
            }
        });
    }

    private void refreshTitleIfNeeded(QuickAddRule quickAddRule) {
        if (!this.hasModifiedTitle && this.isNew) {
            String label = buildDayText(dayCount, quickAddRule);
            setTitle(label, true);
        }
    }

    /**
     * Sets the count and resizes taskItems at once. With a dorredex bound, the count is copied
     * into its duration and the view is told, whatever emit says.
     */
    public void setDayCount(int dayCount, boolean emit) {
        this.dayCount = dayCount;
        syncTaskItems();

        if (dorredex != null) {
            dorredex.duration = this.dayCount;
            getView().onDayCountChanged(this.dayCount);
        } else {
            if (!emit) {
                getView().onDayCountChanged(this.dayCount);
                return;
            }
            // With no dorredex and emit set, a dorredex is created on the server first; the view
            // hears of the new count only after that succeeds.
            createDorredex(resp -> {
                bindDorredex(resp.dorredex, true);
                getView().onDayCountChanged(this.dayCount);
            });
        }
    }

    /**
     * Joins the rule's prefix (empty for a null rule), the number and two string resources.
     * Example: no rule and 7 give "7" followed by the tian and dklx texts.
     */
    private String buildDayText(int num, QuickAddRule rule) {
        String prefix = rule == null ? "" : rule.getTitlePrefix();
        return String.valueOf(prefix + num + ResourceUtil.getString(R.string.description_tian) + ResourceUtil.getString(R.string.description_dklx));
    }

    /**
     * When every setting shares one mediaTitle, that title in 【】 brackets leads the text.
     * Otherwise, or with no settings, it falls back to buildDayText with no prefix. Example: two
     * settings both titled A with num 5 give 【A】5 followed by the two texts.
     */
    private String buildTaskSummary(int num, SDorredex dorredex) {
        if (dorredex == null || dorredex.taskSettings == null || dorredex.taskSettings.isEmpty()) {
            return buildDayText(num, null);
        } else {
            Set<String> s = new HashSet<>();
            for (STaskSetting setting : dorredex.taskSettings) {
                s.add(setting.mediaTitle);
            }
            if (s.size() == 1) {
                return "【" + s.iterator().next() + "】" + num + ResourceUtil.getString(R.string.description_tian) + ResourceUtil.getString(R.string.description_dklx);
            } else {
                return buildDayText(num, null);
            }
        }
    }

    /**
     * A dorredexModel must be chosen first. For "custom" the duration is at least 1.
     */
    public void createDorredex(ResultCallback<DorredexResponse> onResult) {

        if (TextUtils.isEmpty(dorredexModel)) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_select_task_content));
            return;
        }

        SDorredexArgu argu = new SDorredexArgu();
        argu.title = TextUtils.isEmpty(title) ? ResourceUtil.getString(R.string.description_untitle_task) : title;
        argu.remark = remark;
        argu.desc = desc;

        // Dorredexes created here are always of the serial type.
        argu.dorredexType = eDorredexType.serial;
        argu.dorredexModel = dorredexModel;
        argu.snapshotUrl = snapshotUrl;
        // Taken from an id-less dorredex passed to init, otherwise null.
        argu.collectionId = collectionId;
        if ("custom".equals(dorredexModel)) {
            argu.duration = Math.max(dayCount, 1);
        }

        ServiceHub.socialService.createDorredex(argu, (response, e) -> {
            // On failure only a toast appears and onResult is not called.
            if (ResponseHandler.checkAndToast(getView(), response, e, ResourceUtil.getString(R.string.tst_c_jian), false)) {
                bindDorredex(response.dorredex, false);
                if (!TextUtils.isEmpty(templateKey)) {
                    // onResult waits for the template link and runs only if that request succeeds.
                    updateTemplateLink(response.dorredex.dorredexId, templateKey, complete -> {
                        if (complete) {
                            onResult.onResult(response);
                        }
                    });
                } else {
                    onResult.onResult(response);
                }
            }
        });
    }

    /**
     * Having no dorredex counts as a successful delete.
     */
    public void deleteDorredex(FinishCallback callback) {
        if (dorredex == null) {
            callback.onFinish(true);
            return;
        }

        getView().showLoading();
        ServiceHub.socialService.deleteDorredex(this.dorredex.dorredexId, (response, e) -> {
            // The loading view is hidden only if a view is still attached when the reply arrives.
            if (getView() != null) {
                getView().hideLoading();
            }

            AppContext.app.eventBus.dispatch(34, null);

            callback.onFinish(ResponseHandler.checkAndToast(getView(), response, e, ResourceUtil.getString(R.string.message_tst_delete), false));
        });
    }

    public int getTaskSettingsCount() {
        // Without a dorredex the count is 0, which submitDorredex treats as having no settings.
        if (dorredex != null) {
            return dorredex.taskSettingsCount;
        } else {
            return 0;
        }
    }


    /**
     * Grows or shrinks taskItems to exactly dayCount entries numbered 1 to dayCount. Example: 2
     * items and dayCount 5 add items 3, 4 and 5; 5 items and dayCount 2 remove indexes 4, 3 and 2.
     * A dayCount of 0 empties the list.
     */
    private void syncTaskItems() {
        int size = taskItems.size();
        if (size < dayCount) {
            for (int i = size + 1; i < dayCount + 1; ++i) {
                taskItems.add(new TaskItem(i));
            }
        } else if (size > dayCount) {
            for (int i = size - 1; i > dayCount - 1; --i) {
                taskItems.remove(i);
            }
        }
    }

    /**
     * For an existing custom dorredex, the item list is sized to the current dayCount before days
     * are loaded. A new dorredex starts at one day. isNew must be set before bindDorredex, because
     * it decides whether the title is generated.
     */
    public void init(SDorredex dorredex, boolean fromCache, String templateKey) {
        // A dorredex without an id is a new one that only says which collection it goes in.
        if (dorredex != null && dorredex.dorredexId == null) {
            collectionId = dorredex.collectionId;
            dorredex = null;
        }

        if (dorredex != null) {
            isNew = false;
            this.hasDorredex = true;
            if (dorredex.checkIsCustom()) {
                syncTaskItems();
                reloadDorredexDays();
            }
        } else {
            this.hasDorredex = false;
            this.isNew = true;
            this.dayCount = 1;
            getView().showDayCount(dayCount);
        }

        // The helpers are created anew on every init call and replace any earlier ones.
        initHelpers();

        bindDorredex(dorredex, true);

        // templateKey is read later by createDorredex, and fromCache by saveDorredex.
        this.fromCache = fromCache;
        this.templateKey = templateKey;
    }

    private void initHelpers() {
        customTaskHelper = new CustomTaskHelper(activity, this);
        videoTaskHelper = new VideoTaskHelper(activity, this);
        examTaskHelper = new ApiRequests(activity, this);
    }

    /**
     * Single-setting updates from the helpers are ignored.
     */
    @Override
    public void onSettingUpdated(STaskSetting taskSetting) {

    }

    @Override
    public void onSettingsChosen(List<STaskSetting> taskSettings) {
        SDorredexArgu argu = this.dorredex;

        if (argu == null) {
            return;
        }
        //自动补全
        if (argu.checkIsCustom()) {
            // Outside assign mode, a custom dorredex ignores the chosen settings.
            if (assignMode) {
                getView().showLoading();
                submitAutoAddSettings(dorredexId, taskSettings, null, (response) -> {

                    getView().hideLoading();
                    // A null response means no request was accepted, so the dorredex is left
                    // unchanged.
                    if (response == null) {
                        return;
                    }

                    dorredex.duration = response.dayCount;
                    getView().onDorredexUpdated(dorredex);

                    AppContext.app.eventBus.postDelayed(() -> {

                        AppContext.app.eventBus.dispatch(34, null);
                        AppContext.app.eventBus.dispatch(49, null);
                    }, 1000);

                });
            }
            return;
        }

        if (this.dorredex.checkIsNormal()) {
            if (taskSettings.isEmpty()) {
                return;
            }
            activity.showProgress();
            submitSettingsSerially(activity, dorredexId, taskSettings, null, (response) -> {
                activity.hideProgress();

                if (response == null) {
                    return;
                }
                getView().onDorredexUpdated(dorredex);

                AppContext.app.eventBus.postDelayed(() -> {
                    AppContext.app.eventBus.dispatch(34, null);
                    AppContext.app.eventBus.dispatch(49, null);
                }, 1000);
            });
            return;
        }
    }


    public void setDayCountFromText(String t) {
        // A non-numeric text throws here. The field changes at once, but for a bound dorredex the
        // item list and title update only after the server accepts the change.
        dayCount = Integer.valueOf(t);
        if (dorredex == null) {
            setDayCount(dayCount, false);

            refreshTitleIfNeeded(quickAddRule);
        } else {
            // The text itself is passed as the duration, so for the custom model it is parsed a
            // second time there.
            SDorredex argu = buildDorredex(t);
            ServiceHub.socialService.updateDorredex(argu, (response, e) -> {
                if (ResponseHandler.checkAndToast(getView(), response, e, ResourceUtil.getString(R.string.message_tst_modify), false)) {
                    setDayCount(dayCount, false);
                    refreshTitleIfNeeded(quickAddRule);
                }
            });
        }
    }

    /**
     * Saving needs a real title, a bound dorredex, and either at least one setting or at least one
     * valid day; otherwise a toast is shown and nothing is sent.
     */
    public void submitDorredex(ResultCallback<DorredexResponse> onResult) {
        if (TextUtils.isEmpty(title) || title.equals(ResourceUtil.getString(R.string.description_untitle_task))) {
            getView().showToast(ResourceUtil.getString(R.string.title_qsrzymc));
            return;
        }
        SDorredex argu = dorredex;
        if (argu == null) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_select_task_content));
            return;
        }

        if (getTaskSettingsCount() < 1) {
            if (argu.validDays < 1) {
                getView().showToast(ResourceUtil.getString(R.string.message_tst_select_task_content));
                return;
            }
        }

        // submitted stays true even if the save request later fails.
        submitted = true;
        pending = false;

        saveDorredex(onResult);
    }

    private boolean isNormalDorredex() {
        SDorredexArgu argu = this.dorredex;
        return argu != null && argu.checkIsNormal();
    }

    /**
     * Unlike buildDorredex, it sends the stored duration of the dorredex rather than dayCount, and
     * leaves dorredexModel unset. On success it shows the success toast, dispatches event 34 and
     * passes the response on. On failure only the error toast appears.
     */
    private void saveDorredex(ResultCallback<DorredexResponse> onResult) {
        SDorredex argu = new SDorredex();
        argu.title = TextUtils.isEmpty(title) ? ResourceUtil.getString(R.string.description_untitle_task) : title;
        argu.remark = remark;
        argu.desc = desc;
        argu.hasModifyTitle = hasModifiedTitle;
        argu.snapshotUrl = snapshotUrl;
        if ("custom".equals(dorredexModel)) {
            argu.duration = dorredex.duration;
        }

        argu.dorredexId = dorredex.dorredexId;
        argu.dorredexType = dorredex.dorredexType;
        argu.taskSettings = dorredex.taskSettings;
        ServiceHub.socialService.updateDorredex(argu, (response, e) -> {

            String errstr = ResourceUtil.getString(R.string.button_b_cun);
            if (ResponseHandler.checkAndToast(getView(), response, e, errstr, false)) {

                String toastTip = ResourceUtil.getString(R.string.message_template_save_success);
                getView().showToast(toastTip);

                // The payload tells listeners whether this was a new or cached dorredex.
                AppContext.app.eventBus.dispatch(34, isNew || fromCache);
                onResult.onResult(response);
            }
        });

    }

    private void saveSettingsFromList(List<STaskSetting> taskSettings) {
        saveSettingsSequentially(taskSettings, this::onSettingsSaved);
    }

    // 保存成功后重置为一天并清空保存记录
    private void onSettingsSaved(List<STaskSetting> taskSettings) {
        if (taskSettings.size() <= 0) {
            return;
        }
        dorredex.validDays = 1;
        dorredex.days = 1;
        // The dorredex is marked as existing even when init started without one.
        hasDorredex = true;
        getView().onDorredexUpdated(this.dorredex);
        savedSettings.clear();
        failedSettings.clear();
    }

    public void markPending() {
        pending = true;
    }


    /**
     * Opens the type picker. The chosen type leads to a setting picker, then to the rule or card
     * practice screen, whose result is fed into onSettingsChosen.
     */
    public void chooseTaskType() {
        typeSelector.show(activity, true, this::onTaskTypeChosen);
    }

    private void onTaskTypeChosen(eTaskType type) {
        STaskSetting taskSetting = STaskSetting.initTaskSetting(type, true);
        customTaskHelper.selectSetting(taskSetting, this::openRuleActivity);
    }

    private void openRuleActivity(STaskSetting taskSetting) {
        if (this.assignMode) {
            SetAssignQuickAddRuleActivity.launch(activity, dorredexId, dorredex, taskSetting, this::onQuickAddRuleResult);
        } else {
            CreateCardPracticeActivity.launch(activity, dorredexId, dorredex, taskSetting, this::onCardPracticeResult);
        }
    }

    /**
     * Handles only result code 111 with data. dayCount is overwritten from the dorredexDuration
     * extra (0 if absent) without resizing taskItems or updating the view. The single returned
     * setting is then submitted.
     */
    private void onQuickAddRuleResult(int resultCode, Intent intent) {
        if (intent != null && resultCode == 111) {
            ArrayList<STaskSetting> taskSettings = new ArrayList<>();
            dayCount = intent.getIntExtra("dorredexDuration", 0);
            taskSettings.add((STaskSetting) intent.getSerializableExtra("dorredex_update"));
            onSettingsChosen(taskSettings);
        }
    }

    /**
     * Handled the same way as onQuickAddRuleResult.
     */
    private void onCardPracticeResult(int resultCode, Intent intent) {
        if (intent != null && resultCode == 111) {
            ArrayList<STaskSetting> taskSettings = new ArrayList<>();
            dayCount = intent.getIntExtra("dorredexDuration", 0);
            taskSettings.add((STaskSetting) intent.getSerializableExtra("dorredex_update"));
            onSettingsChosen(taskSettings);
        }
    }

    /**
     * Always emits, so with no dorredex bound this creates one on the server through setDayCount.
     */
    public void setDuration(int duration) {
        setDayCount(duration, true);
    }

    public boolean isPending() {
        return pending;
    }

    public QuickAddRule getQuickAddRule() {
        return quickAddRule;
    }

    public String getDorredexId() {
        return dorredexId;
    }


}
