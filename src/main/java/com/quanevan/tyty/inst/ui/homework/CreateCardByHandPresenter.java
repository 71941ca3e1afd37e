/*
 * Drives the screen that lists, adds, edits and deletes the task settings of one day of a dorredex
 * or, after initDraft, of a draft, sending each request to ServiceHub's dorredexService or
 * draftService depending on isDraft. reloadSettings fetches the day, and its handlers rebuild
 * settingsByType, allSettings, taskTypes and typeCounts before notifying the view. Adding picks
 * content through a helper, uploads the picked settings one at a time in saveNextSetting, then
 * merges them locally in appendSettings while skipReload holds back a refetch. Most other
 * operations show loading, call the service, hide loading in the callback and reload or notify the
 * view on success.
 */
package com.quanevan.tyty.inst.ui.homework;

import app.common.ToastUtils;

import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.AssignmentsResponse;
import com.quanevan.service.social.model.SAssignment;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.SerialCustomSettingArgu;
import com.quanevan.service.social.model.DorreDexDayResponse;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.task.AutoAddSettingResponse;
import com.quanevan.service.social.model.task.DaysAndIndexBean;
import com.quanevan.service.social.model.task.DraftAddDaysArgu;
import com.quanevan.service.social.model.task.DraftDelDaysArgu;
import com.quanevan.service.social.model.task.OperationDaysArgu;
import com.quanevan.service.social.model.task.DorredexAddDaysArgu;
import com.quanevan.service.social.model.task.DorredexShareContentResponse;
import com.quanevan.service.social.model.task.DorredexShareDraftArgu;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.model.TaskSettingEntry;

import books.SelectedBooks;

import callback.FinishCallback;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import view.CreateCardView;

import calendar.CalendarHelper;

import tasktype.TaskTypeTabs;

import helper.ApiRequests;
import helper.PagedLoader;
import helper.TaskHelper;
import helper.VideoTaskHelper;

import resources.ResourceUtil;

/**
 * Presenter for the task settings of one day (dayIndex, counted from 1) of a dorredex, or of a
 * draft once initDraft has run. settingsByType maps each task type to its settings, plus an
 * eTaskType.all key for the combined list. currentSettings points at one of those lists, so
 * changes to it change the map too.
 */
public class CreateCardByHandPresenter extends BasePresenter<CreateCardView> implements PagedLoader {
    private BaseActivity activity;
    private SDorredex dorredex;
    private eTaskType currentType;
    private int dayIndex;
    /**
     * Handles the examinationPaper type in both loadTaskContent and editTaskContent; every other
     * type goes to taskHelper or videoTaskHelper.
     */
    private ApiRequests examinationPaperHelper;
    private TaskHelper taskHelper;
    private VideoTaskHelper videoTaskHelper;
    /**
     * Filled by saveNextSetting's response handlers and cleared by appendSettings, or once shown.
     */
    private List<STaskSetting> failedSettings = new ArrayList<>();
    private List<STaskSetting> savedSettings = new ArrayList<>();
    /**
     * Null until a load or an add assigns it. setAllSelectedDel, updateAllSelected,
     * syncSettingsFromEntries and editSetting use it without a null check, so they need a loaded
     * day first.
     */
    private List<STaskSetting> currentSettings;
    private LinkedHashMap<eTaskType, List<STaskSetting>> settingsByType = new LinkedHashMap<>();
    /**
     * A flat list of the day's settings, kept apart from the map's eTaskType.all list. It is
     * rebuilt by the load handlers and appended to by appendSettings, and refreshDayCount reads
     * its size.
     */
    private List<STaskSetting> allSettings = new ArrayList<>();
    /**
     * Filled by refreshEntriesAll from currentSettings; setBatchDel and syncSettingsFromEntries
     * work on it afterwards.
     */
    private List<TaskSettingEntry> settingEntries = new ArrayList<>();
    /**
     * taskTypes and typeCounts grow together in registerType, one element each per new type, so
     * their positions line up.
     */
    private List<eTaskType> taskTypes = new ArrayList<>();
    private List<TaskTypeTabs.TypeCount> typeCounts = new ArrayList<>();
    private CalendarHelper calendarHelper = new CalendarHelper();
    /**
     * Decides in submitShare whether a non-draft save goes to updateAssignmentDorredex or to
     * updateDorredex.
     */
    private boolean fromAssignment;
    public boolean isAllSelectedDel = false;
    private boolean isBatchDel;
    /**
     * Set by addEmptySetting and editSetting. The next reloadSettings call clears it and returns
     * without fetching, so a reload fired while content is being picked or saved does not
     * overwrite the local lists.
     */
    private boolean skipReload;
    public boolean isEnabled;
    /**
     * Only initDraft sets this; it decides which service every request below goes to.
     */
    protected boolean isDraft;
    private String shareId;
    protected String draftId;
    protected boolean hasStartDate;
    /** The books chosen for the task; they go back to the caller with the saved result. */
    private SelectedBooks selectedBooks = new SelectedBooks();

    /**
     * Same as the five-argument constructor with fromAssignment false, so non-draft saves use
     * updateDorredex.
     */
    public CreateCardByHandPresenter(BaseActivity activity, SDorredex dorredex, eTaskType taskType, int dayIndex) {
        this(activity, dorredex, taskType, dayIndex, false);
    }

    public CreateCardByHandPresenter(BaseActivity activity, SDorredex dorredex, eTaskType taskType, int dayIndex, boolean fromAssignment) {
        this.activity = activity;
        this.dorredex = dorredex;
        this.currentType = taskType;
        this.dayIndex = dayIndex;
        this.fromAssignment = fromAssignment;

        // The helpers are given this presenter, so they exist before any select or edit call.
        initHelpers();
    }

    private void initHelpers() {
        taskHelper = new TaskHelper(activity, this);
        videoTaskHelper = new VideoTaskHelper(activity, this);
        examinationPaperHelper = new ApiRequests(activity, this);
    }

    /**
     * Adds settings of one type in three async steps: pick content, upload each pick, merge what
     * the server accepted. A null type falls back to currentType.
     */
    public void addEmptySetting(eTaskType eTaskType, final boolean isAllTaskSetting) {
        // Set before picking so a reload triggered meanwhile is skipped; appendSettings then calls
        // reloadSettings once more, which, unless another reload consumed the flag in between,
        // just clears it and keeps the locally merged lists.
        skipReload = true;
        final STaskSetting setting = STaskSetting.getEmptyTaskSetting(eTaskType == null ? currentType : eTaskType);
        loadTaskContent(setting, new ResultCallback<List<STaskSetting>>() {
            @Override
            public void onResult(List<STaskSetting> addSettings) {
                saveNextSetting(addSettings, new ResultCallback<List<STaskSetting>>() {
                    @Override
                    public void onResult(List<STaskSetting> saved) {
                        // saved is the savedSettings field itself, filled by saveNextSetting.
                        appendSettings(setting, isAllTaskSetting, saved);
                    }
                });
            }
        });
    }


    @Override
    public void onSettingsUpdated(List<STaskSetting> updateSettings) {

    }


    /**
     * b is the isAllTaskSetting flag. An empty list means nothing was saved, so only the skip flag
     * is cleared and no view update happens.
     */
    private void appendSettings(STaskSetting setting, boolean b, List<STaskSetting> addSettings) {
        if (addSettings.size() <= 0) {
            skipReload = false;
            return;
        }

        STaskSetting st = addSettings.get(0);
        if (st != null) {
            // For a serial dorredex, the first saved item marked as last becomes the dorredex's
            // last setting, which loadTaskContent copies contentId and chapterId from on the next
            // add.
            if (dorredex.checkIsSerialTask() && st.checkSTaskSettingLast()) {
                dorredex.setTaskSettingLast(st);
            }
        }

        // When the added type is the tab on screen, the items go into currentSettings. If
        // currentType is eTaskType.all, currentSettings is the map's all list, and the check
        // further down keeps them from being added to it twice.
        if (setting.taskType == currentType) {
            if (currentSettings == null) {
                currentSettings = new ArrayList<>();
                settingsByType.put(setting.taskType, currentSettings);
            }
            currentSettings.addAll(addSettings);
            // registerType only adds a type it has not seen, so an existing tab's count is not
            // raised here.
            registerType(currentSettings.get(0).taskType);
        } else {
            // Otherwise currentSettings is switched to the list of the added type, creating and
            // storing it if that type had no list yet.
            currentSettings = settingsByType.get(setting.taskType);
            if (currentSettings == null) {
                currentSettings = new ArrayList<>();
                settingsByType.put(setting.taskType, currentSettings);
            }
            currentSettings.addAll(addSettings);
            registerType(setting.taskType);
        }
        List<STaskSetting> all = settingsByType.get(eTaskType.all);
        if (all == null) {
            all = new ArrayList<>();
            settingsByType.put(eTaskType.all, all);
        }
        // Example: on the all tab with 2 settings, adding 3 makes currentSettings (the all list) 5
        // long; without this check it would become 8.
        if (all != currentSettings) {
            all.addAll(addSettings);
        }
        // The flat list is appended separately because it is a different list from the map's all
        // entry.
        allSettings.addAll(addSettings);
        registerType(eTaskType.all);

        // A new setting made from the all tab keeps the all tab selected; otherwise the screen
        // moves to the added type.
        currentType = b ? eTaskType.all : setting.taskType;
        // addSettings is the same list as savedSettings, so clearing comes after its items have
        // been copied into the maps.
        savedSettings.clear();
        failedSettings.clear();

        refreshDayCount();
        reloadSettings(true, false);
    }

    /**
     * dayIndex counts from 1 and the view's index from 0: day 3 becomes index 2, marked when the
     * day has at least one setting.
     */
    public void refreshDayCount() {
        int index = dayIndex -1;
        getView().setDayHasTask(index, allSettings.size()>=1);
    }

    /**
     * Sends each type to the picker that loads its content: video and custom to videoTaskHelper,
     * examinationPaper to examinationPaperHelper, practice to selectPractice, the rest to
     * selectContent or selectSerialContent.
     */
    private void loadTaskContent(STaskSetting setting, ResultCallback<List<STaskSetting>> callback) {
        if (setting.taskType == eTaskType.video || setting.taskType == eTaskType.custom) {
            videoTaskHelper.selectVideoContent(setting.taskType, callback);
            return;
        }

        if (setting.taskType == eTaskType.examinationPaper) {
            examinationPaperHelper.selectPaper(setting.taskType, callback);
            return;
        }

        if (setting.taskType == eTaskType.practice) {
            taskHelper.selectPractice(setting, true, callback);
        } else {
            // 连载课程直接沿用上一课程的内容
            if (dorredex.checkIsSerialTask() && setting.checkSTaskSettingLast() && dorredex.getTaskSettingLast() != null) {
                setting.contentId = dorredex.getTaskSettingLast().contentId;
                setting.chapterId = dorredex.getTaskSettingLast().chapterId;

                // Serial content is only used when the last setting had a chapter; otherwise
                // selectContent runs with the copied contentId already on the setting.
                if (setting.chapterId != null) {
                    taskHelper.selectSerialContent(setting, callback);
                    return;
                }
            }
            taskHelper.selectContent(setting, callback);
        }
    }

    /**
     * Chooses the editor the same way loadTaskContent chooses the picker, except that Agc content
     * gets its own editors, split into practice and the other types.
     */
    private void editTaskContent(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        if (setting.taskType == eTaskType.video || setting.taskType == eTaskType.custom) {
            videoTaskHelper.editVideoTask(setting, callback);
            return;
        }

        if (setting.taskType == eTaskType.examinationPaper) {
            examinationPaperHelper.editPaper(setting, callback);
            return;
        }

        if (setting.contentType == eContentType.Agc) {
            if (setting.taskType == eTaskType.practice) {
                taskHelper.editAgcPractice(setting, callback);
            } else {
                taskHelper.editAgcTask(setting, callback);
            }
        } else {
            taskHelper.editTask(setting, callback);
        }
    }

    /**
     * Both flags are carried through to the load handler: ignoreCalendar reaches the view's
     * onSettingsLoaded, selectAll forces the all tab.
     */
    public void reloadSettings(final boolean ignoreCalendar, final boolean selectAll) {
        if (skipReload) {
            skipReload = false;
            return;
        }
        getView().showLoading();
        if (isDraft) {
            ServiceHub.draftService.getShareContent(shareId, dayIndex, (dorredexShareContentResponse, exception) -> onDraftContentLoaded(selectAll, ignoreCalendar, dorredexShareContentResponse, exception));
        } else {
            ServiceHub.dorredexService.getAssignments(dorredex.dorredexId, String.valueOf(dayIndex), (assignmentsResponse, exception) -> onAssignmentsLoaded(selectAll, ignoreCalendar, assignmentsResponse, exception));
        }
    }


    /**
     * State is cleared before the response is checked, so a failed load leaves empty lists, and
     * the view still gets onSettingsLoaded with success false.
     */
    private void onDraftContentLoaded(boolean selectAll, boolean ignoreCalendar, DorredexShareContentResponse dorredexShareContentResponse, Exception exception) {
        getView().hideLoading();
        taskTypes.clear();
        typeCounts.clear();
        settingsByType.clear();
        allSettings.clear();

        // Clears the old list in place, so any caller still holding it from getCurrentSettings
        // sees it empty as well.
        if (currentSettings != null) {
            currentSettings.clear();
        }

        boolean success = ResponseChecker.checkResponse(activity, dorredexShareContentResponse, exception);
        if (success) {
            // The server's list becomes both the flat list and the per-type map; a null or empty
            // list leaves the map as cleared above.
            indexSettings(dorredexShareContentResponse.dorredexShare.taskSettings);

            // LinkedHashMap keeps insertion order, so the all tab comes first, followed by the
            // types in the order they first appear.
            registerTypes(new ArrayList<>(settingsByType.keySet()));

            // Example: on the video tab after the day's last video was deleted, the map has no
            // video key, so the screen falls back to all.
            if (selectAll || settingsByType.get(currentType) == null) {
                currentType = eTaskType.all;
            }

            if (taskTypes.size() > 0) {
                currentSettings = settingsByType.get(currentType);
            } else if (currentSettings != null){
                currentSettings.clear();
            }

            refreshDayCount();
        }
        getView().onSettingsLoaded(ignoreCalendar, success);
    }

    /**
     * Same rebuild as onDraftContentLoaded, but the dorredex response arrives as assignments whose
     * elements are turned into settings here.
     */
    private void onAssignmentsLoaded(boolean selectAll, boolean ignoreCalendar, AssignmentsResponse assignmentsResponse, Exception exception) {
        taskTypes.clear();
        typeCounts.clear();

        getView().hideLoading();
        settingsByType.clear();
        allSettings.clear();

        if (currentSettings != null) {
            currentSettings.clear();
        }

        boolean success = ResponseChecker.checkResponse(activity, assignmentsResponse, exception);
        if (success) {
            // This local list shadows the field; it holds one inner list per assignment for
            // groupSettings, while the field is filled directly below.
            List<List<STaskSetting>> allSettings = new ArrayList<>();
            if (assignmentsResponse.assignments != null && assignmentsResponse.assignments.size() > 0) {
                int index = 0;
                for (SAssignment element : assignmentsResponse.assignments) {
                    List<STaskSetting> daySettings = allSettings.size() > index ? allSettings.get(index) : null;
                    if (daySettings == null) {
                        daySettings = new ArrayList<>();
                        allSettings.add(daySettings);
                    }
                    for (SElement elm : element.elements) {
                        String contentId = elm.contentId;
                        eContentType cType = elm.contentType;
                        daySettings.add(STaskSetting.createSTaskSetting(elm.task, elm, contentId, cType, elm.taskTitle));
                        // A second setting object is built for the flat field list, so the grouped
                        // lists and allSettings hold different objects for the same element;
                        // editSetting matches them by id.
                        CreateCardByHandPresenter.this.allSettings.add(STaskSetting.createSTaskSetting(elm.task, elm, contentId, cType, elm.taskTitle));
                    }
                    index++;
                }
            }

            groupSettings(allSettings);

            registerTypes(new ArrayList<>(settingsByType.keySet()));

            if (selectAll || settingsByType.get(currentType) == null) {
                currentType = eTaskType.all;
            }

            if (taskTypes.size() > 0) {
                currentSettings = settingsByType.get(currentType);
            } else if (currentSettings != null){
                currentSettings.clear();
            }

            refreshDayCount();
        }
        getView().onSettingsLoaded(ignoreCalendar, success);
    }

    /**
     * If the type has no list in the map, currentSettings becomes null.
     */
    public void setCurrentType(eTaskType eTaskType) {
        currentType = eTaskType;
        currentSettings = settingsByType.get(eTaskType);
    }

    /**
     * Puts the eTaskType.all key in before any type key, and only once an inner list has items;
     * when every list is empty the map ends with no all key. Each item goes into both the all list
     * and its own type list as the same object.
     */
    private void groupSettings(List<List<STaskSetting>> allTaskSettings) {
        settingsByType.clear();

        List<STaskSetting> all = new ArrayList<>();
        for (List<STaskSetting> list : allTaskSettings) {
            if (list.size() > 0) {
                if (settingsByType.get(eTaskType.all) == null) {
                    settingsByType.put(eTaskType.all, all);
                }
            }
            for (STaskSetting taskSetting : list) {
                List<STaskSetting> taskSettings = settingsByType.get(taskSetting.taskType);
                if (taskSettings == null) {
                    taskSettings = new ArrayList<>();
                    settingsByType.put(taskSetting.taskType, taskSettings);
                }
                all.add(taskSetting);
                taskSettings.add(taskSetting);
            }
        }
    }

    /**
     * The all entry is a new list holding the same setting objects as the per-type lists.
     */
    private void indexSettings(List<STaskSetting> settings) {
        if (settings != null && !settings.isEmpty()) {
            allSettings.addAll(settings);

            settingsByType.clear();
            settingsByType.put(eTaskType.all, new ArrayList<>(settings));
            for (STaskSetting setting : settings) {
                List<STaskSetting> list = settingsByType.get(setting.taskType);
                if (list == null) {
                    list = new ArrayList<>();
                    settingsByType.put(setting.taskType, list);
                }
                list.add(setting);
            }
        }
    }

    /**
     * True when any registered type is read, watchVideo or listen; the same three types that
     * removeUnavailableTypes keeps.
     */
    public boolean hasListeningType() {
        boolean hasListening = false;
        for (eTaskType taskType1 : taskTypes) {
            if (taskType1 == eTaskType.read || taskType1 == eTaskType.watchVideo || taskType1 == eTaskType.listen) {
                hasListening = true;
            }
        }
        return hasListening;
    }

    /**
     * Sets the delete mark on every setting of the current tab; with the all tab on screen that
     * covers the whole day.
     */
    public void setAllSelectedDel(boolean allSelectedDel) {
        for (int i = 0; i < currentSettings.size(); i++) {
            currentSettings.get(i).isSelectedDel = allSelectedDel;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric string. The new duration is
     * stored before the server answers and is not put back if the save fails; only the view update
     * waits for success.
     */
    public void setDuration(String duration) {
        dorredex.duration = Integer.parseInt(duration);
        submitShare(CreateCardByHandPresenter.this::applyShareResult);
    }

    private void submitShare(FinishCallback callback) {
        if (isDraft) {
            // The draft update sends only the ids and the duration. The other two paths send the
            // whole dorredex.
            DorredexShareDraftArgu argu = new DorredexShareDraftArgu();
            argu.id = draftId;
            argu.shareId = shareId;
            argu.duration = dorredex.duration;
            ServiceHub.draftService.updateDraft(draftId, argu, (status, e) -> onDraftShared(callback, status, e));
            return;
        }
        if (fromAssignment) {
            ServiceHub.dorredexService.updateAssignmentDorredex(dorredex, (dorredexResponse, e) -> onDorredexShared(callback, dorredexResponse, e));
            return;
        }
        ServiceHub.dorredexService.updateDorredex(dorredex, (dorredexResponse, e) -> onDorredexSharedAlt(callback, dorredexResponse, e));
    }

    /**
     * The day count shown is capped by the duration: on day 5 with a new duration of 3, the view
     * gets 3.
     */
    private void applyShareResult(boolean result) {
        if (result) {
            getView().setDayCount(Math.min(dayIndex, dorredex.duration));
            calendarHelper.resetDuration(dorredex.duration);
        }
    }

    /**
     * Draft example: a day offset of -2 gives trueDayIndex 3, so day 4 returns true and day 3
     * returns false; a positive offset or no start date returns true. For drafts this gives the
     * same result as isEditable.
     */
    public boolean isWithinDuration() {
        if (!isDraft) {
            // Outside draft mode, only a one-day dorredex returns false.
            return getDuration() != 1;
        } else {
            if (TextUtils.isEmpty(dorredex.startDateTime)) {
                return true;
            }
            int offTime = DateUtils.instance.getDayOffset(dorredex.startDateTime);
            if (offTime > 0) {
                return true;
            }
            int trueDayIndex = -offTime + 1;
            if (dayIndex > trueDayIndex) {
                return true;
            }

            return false;
        }
    }

    /**
     * Both notify methods hand the current duration to the calendar helper, which does the
     * recalculation.
     */
    public void notifyDurationChanged() {
        calendarHelper.updateDuration(dorredex.duration);
    }

    public void notifyDayStatus() {
        calendarHelper.updateDayStatus(dorredex.duration);
    }

    /**
     * Opens the calendar with the same helper that refreshEntries fills with day entries.
     */
    public void showDorredexInfo() {
        getView().showCalendar(dorredex.dorredexId, dorredex.duration, calendarHelper);
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public List<STaskSetting> getCurrentSettings() {
        return currentSettings;
    }

    /**
     * Returns the map's eTaskType.all list, which may be null; getAllSettingsList returns the
     * separate flat list.
     */
    public List<STaskSetting> getAllSettings() {
        return settingsByType.get(eTaskType.all);
    }

    public eTaskType getCurrentType() {
        return currentType;
    }

    public List<TaskSettingEntry> getSettingEntries() {
        return settingEntries;
    }

    public List<TaskTypeTabs.TypeCount> getTypeCounts() {
        return typeCounts;
    }

    public List<STaskSetting> getAllSettingsList() {
        return allSettings;
    }

    public void addSetting(STaskSetting setting) {
        taskHelper.addSetting(setting);
    }

    /**
     * The id is read before editing because the edited item may be another object; its type and id
     * are copied from the original so the save targets the same setting.
     */
    public void editSetting(int position, STaskSetting setting, ResultCallback<STaskSetting> callback) {
        // Holds off reloadSettings until the edited item has been saved, the same way
        // addEmptySetting does.
        skipReload = true;
        final String settingId = setting.id;
        editTaskContent(setting, new ResultCallback<STaskSetting>() {
            @Override
            public void onResult(STaskSetting item) {
                item.isEmpty = false;
                item.taskType = setting.taskType;
                item.id = setting.id;

                saveSetting(item, new ResultCallback<STaskSetting>() {
                    @Override
                    public void onResult(STaskSetting settings) {
                        // Replaces the item with the same id in allSettings and the item at the
                        // same position in currentSettings.
                        skipReload = false;
                        // The flat list holds separate objects, so the match is by id; the current
                        // tab's list is matched by position.
                        int allIndex = indexOfSetting(allSettings, settingId);
                        if (allIndex >= 0) {
                            allSettings.remove(allIndex);
                            allSettings.add(allIndex, settings);
                        }

                        // position must be a valid index in currentSettings.
                        currentSettings.remove(position);
                        currentSettings.add(position, settings);
                        if (callback != null) {
                            callback.onResult(settings);
                        }
                    }
                });
            }
        });
    }

    /**
     * TextUtils.equals treats two null ids as equal; -1 means no match.
     */
    private int indexOfSetting(List<STaskSetting> settings, String id) {
        for (int i = 0; i < settings.size(); i++) {
            if (TextUtils.equals(settings.get(i).id, id)) {
                return i;
            }
        }
        return -1;
    }

    public int getDuration() {
        return dorredex.duration;
    }

    public void setDurationValue(int duration) {
        dorredex.duration = duration;
    }

    /**
     * The draft path calls updateTaskSetting and hands back the local object; the dorredex path
     * calls addTaskSetting and copies the server's id onto the setting when one is returned.
     */
    private void saveSetting(STaskSetting settings, ResultCallback<STaskSetting> callback) {
        getView().showLoading();
        if (isDraft) {
            // Draft settings carry the dorredex type and day themselves; the dorredex call passes
            // dayIndex in the argument instead.
            settings.dorredexType = dorredex.dorredexType;
            settings.dayIndex = String.valueOf(dayIndex);
            ServiceHub.draftService.updateTaskSetting(draftId, settings, (status, e) -> onSettingLoaded(callback, settings, status, e));
        } else {
            ServiceHub.dorredexService.addTaskSetting(new SerialCustomSettingArgu(settings, dayIndex), dorredex.dorredexId,(response, exception) -> onSettingSavedWithId(settings, callback, response, exception));
        }
    }

    @Override
    public void onSettingSubmitted(STaskSetting setting) {
        // After a helper submits a setting, it is saved and then the whole day is fetched again.
        saveSetting(setting, CreateCardByHandPresenter.this::reloadAfterEdit);
    }

    public void setBatchDelFlag(int position, String id) {
        // Deletes the one setting by id and refetches the day once the server confirms.
        removeTaskSetting(id, dorredex.dorredexId, CreateCardByHandPresenter.this::reloadAfterSave);
    }

    public boolean getAllSettingsFlag() {
        return isBatchDel;
    }

    /**
     * Header entries have no delete checkbox, so only item entries get the flag.
     */
    public void setBatchDel(boolean isBatchDel) {
        this.isBatchDel = isBatchDel;
        for (int i = 0; i < settingEntries.size(); i++) {
            if (!settingEntries.get(i).isHeader) {
                settingEntries.get(i).isBatchDel = isBatchDel;
            }
        }
    }

    /**
     * An empty current list counts as all selected.
     */
    public void updateAllSelected() {
        boolean selectedAll = true;
        for (int i = 0; i < currentSettings.size(); i++) {
            if (!currentSettings.get(i).isSelectedDel) {
                selectedAll = false;
                break;
            }
        }
        isAllSelectedDel = selectedAll;
    }

    /**
     * settingEntries always follows the tab on screen. The calendar gets the whole day, so off the
     * all tab refreshEntries builds a separate full-day list for it.
     */
    public void refreshEntriesAll() {
        settingEntries.clear();
        buildEntries(settingEntries, currentSettings);
        if (currentType == eTaskType.all) {
            calendarHelper.setDayEntries(dayIndex, settingEntries);
        } else {
            refreshEntries();
        }
    }

    /**
     * With an all list present, the entries are built from it; otherwise every type's list is
     * concatenated in map order.
     */
    private void refreshEntries() {
        List<TaskSettingEntry> entries = new ArrayList<>();
        if (settingsByType != null && !settingsByType.isEmpty()) {
            List<STaskSetting> allSettings = settingsByType.get(eTaskType.all);
            if (allSettings != null) {
                buildEntries(entries, allSettings);
                calendarHelper.setDayEntries(dayIndex, entries);
            } else {
                List<eTaskType> eTaskTypes = new ArrayList<>(settingsByType.keySet());
                for (eTaskType eTaskType : eTaskTypes) {
                    buildEntries(entries, settingsByType.get(eTaskType));
                }
            }
        }
        calendarHelper.setDayEntries(dayIndex, entries);
    }

    /**
     * A header goes before an item whose mediaTitle differs from the previous item's. Titles [A,
     * A, B] give header A, item 0, item 1, header B, item 2; only neighbours are compared, so [A,
     * B, A] gives three headers. A null target gets a new list, reachable only through the return
     * value.
     */
    private List<TaskSettingEntry> buildEntries(List<TaskSettingEntry> target, List<STaskSetting> settings) {
        if (target == null) {
            target = new ArrayList<>();
        }
        if (settings != null) {
            int size = settings.size();
            for (int i = 0; i < size; i++) {
                STaskSetting settting = settings.get(i);
                if (i == 0) {
                    target.add(new TaskSettingEntry(true, settting.mediaTitle, currentType == eTaskType.all));
                } else {
                    STaskSetting last = settings.get(i - 1);
                    if (!TextUtils.equals(settting.mediaTitle, last.mediaTitle)) {
                        target.add(new TaskSettingEntry(true, settting.mediaTitle, currentType == eTaskType.all));
                    }
                }
                target.add(new TaskSettingEntry(settting, i, currentType == eTaskType.all, isBatchDel));
            }
        }
        return target;
    }

    /**
     * Rebuilds currentSettings in entry order; since it is the list stored in settingsByType, the
     * map sees the new order too. Every non-header entry's t must be an STaskSetting or the cast
     * throws.
     */
    public void syncSettingsFromEntries() {
        currentSettings.clear();
        for (int i = 0; i < settingEntries.size(); i++) {
            TaskSettingEntry entry = settingEntries.get(i);
            if (!entry.isHeader) {
                currentSettings.add((STaskSetting) entry.t);
            }
        }
    }

    /**
     * Both paths send one DaysAndIndexBean built from index and 1.
     */
    public void addDay(int index, ResultCallback<ServiceResponse> callback) {
        getView().showLoading();
        if (isDraft) {
            DraftAddDaysArgu argu = new DraftAddDaysArgu();
            argu.setDraftId(draftId);
            // The draft handler passes the status on even when the request failed.
            argu.setAddDaysArguList(List.of(new DaysAndIndexBean(index, 1)));
            ServiceHub.draftService.addDays(argu, (status, e) -> onDraftDayAdded(callback, status, e));
        } else {
            DorredexAddDaysArgu argu = new DorredexAddDaysArgu();
            argu.setDorredexId(dorredex.dorredexId);
            argu.setAddDaysArguList(List.of(new DaysAndIndexBean(index, 1)));
            ServiceHub.dorredexService.addDays(argu, (status, e) -> onDayAdded(callback, status, e));
        }
    }

    /**
     * The draft path passes the response on unchecked, like addDay; the dorredex path calls back
     * only on success.
     */
    public void deleteDays(List<Integer> dayIndexes, ResultCallback<ServiceResponse> callback) {
        getView().showLoading();
        if (isDraft) {
            DraftDelDaysArgu argu = new DraftDelDaysArgu();
            argu.setDraftId(draftId);
            argu.setDayIndexes(dayIndexes);
            ServiceHub.draftService.deleteDays(argu, (status, e) -> onDraftDayRemoved(callback, status, e));
        } else {
            OperationDaysArgu argu = new OperationDaysArgu();
            argu.setDorredexId(dorredex.dorredexId);
            argu.setDayIndexes(dayIndexes);
            ServiceHub.dorredexService.deleteDays(argu, (status, e) -> onDayRemoved(callback, status, e));
        }
    }

    /**
     * No loading is shown here. On success, each listed day, counted from 1, is marked on the view
     * at day minus one: [2, 4] marks indexes 1 and 3.
     */
    public void syncDays(int startDay, List<Integer> synDorredexDayList, boolean replace) {
        if (isDraft) {
            ServiceHub.draftService.syncDays(draftId, startDay, synDorredexDayList, replace, (serviceResponse, e) -> onSyncDoneDraft(synDorredexDayList, startDay, serviceResponse, e));
        } else {
            ServiceHub.dorredexService.syncDays(dorredex.dorredexId, startDay, synDorredexDayList, replace, (serviceResponse, e) -> onSyncDone(synDorredexDayList, startDay, serviceResponse, e));
        }
    }

    /**
     * Only the draft request carries the current dayIndex besides the original day. Both success
     * handlers show the same toast, reload and notify the view with true.
     */
    public void updateDayTags(List<String> tags, int oringalDay) {
        getView().showLoading();
        if (isDraft) {
            ServiceHub.draftService.moveTaskSettings(draftId, tags, oringalDay, dayIndex, (serviceResponse, e) -> onModifyDone(serviceResponse, e));
        } else {
            ServiceHub.dorredexService.moveTaskSettings(dorredex.dorredexId, tags, oringalDay, (sServiceResponse, e) -> onModifyDoneDraft(sServiceResponse, e));
        }
    }

    private void onSyncDoneDraft(List<Integer> synDorredexDayList, int startDay, ServiceResponse serviceResponse, Exception e) {
        if (ResponseChecker.checkResponseWithOptions(activity, serviceResponse, e, "同步任务", true, true)) {
            if (synDorredexDayList != null && !synDorredexDayList.isEmpty()) {
                int size = synDorredexDayList.size();
                for (int i = 0; i < size; i++) {
                    getView().setDayHasTask(synDorredexDayList.get(i) - 1, true);
                }
                calendarHelper.markSyncedDays(startDay, synDorredexDayList);
            }
        }
    }

    /**
     * Same handling as the draft version.
     */
    private void onSyncDone(List<Integer> synDorredexDayList, int startDay, ServiceResponse serviceResponse, Exception e) {
        if (ResponseChecker.checkResponseWithOptions(activity, serviceResponse, e, "同步任务", true, true)) {
            if (synDorredexDayList != null && !synDorredexDayList.isEmpty()) {
                int size = synDorredexDayList.size();
                for (int i = 0; i < size; i++) {
                    getView().setDayHasTask(synDorredexDayList.get(i) - 1, true);
                }
                calendarHelper.markSyncedDays(startDay, synDorredexDayList);
            }
        }
    }

    public void reload() {
        reloadSettings(false, false);
    }

    /**
     * Saves one setting for the current day and refetches the day on success.
     */
    public void saveCustomSetting(STaskSetting setting) {
        getView().showLoading();
        if (isDraft) {
            setting.dorredexType = dorredex.dorredexType;
            setting.dayIndex = String.valueOf(dayIndex);
            ServiceHub.draftService.addTaskSetting(draftId, setting, (tSettingResponse, e) -> onSettingDeleted(tSettingResponse, e));
        } else {
            ServiceHub.dorredexService.addTaskSetting(new SerialCustomSettingArgu(setting, dayIndex), dorredex.dorredexId, (tSettingResponse, e) -> onSettingDeletedLocal(tSettingResponse, e));
        }
    }

    /**
     * On success the callback runs; on failure the checker handles the error and the callback is
     * skipped.
     */
    private void removeTaskSetting(String id, String dorredexId, ResultCallback<ServiceResponse> callback) {
        getView().showLoading();
        if (isDraft) {
            ServiceHub.draftService.deleteTaskSettings(draftId, dayIndex, List.of(id), (sServiceResponse, e) -> onDayOperationDone(callback, sServiceResponse, e));
        } else {
            ServiceHub.dorredexService.deleteTaskSetting(id, dorredexId, (sServiceResponse, e) -> onDayOperationResult(callback, sServiceResponse, e));
        }
    }

    private void reloadAfterSave(ServiceResponse serviceResponse) {
        reload();
    }

    private void reloadAfterEdit(STaskSetting settings) {
        reload();
    }

    /**
     * Writes shareId into the held dorredex itself, which is also the object returned.
     */
    public SDorredex getDorredexArgu() {
        if (isDraft && dorredex != null) {
            // Writes shareId into the held dorredex itself, which is also the returned object.
            dorredex.shareId = shareId;
        }
        return dorredex;
    }

    /**
     * The dorredex success handler shows a toast before reloading; the draft handler only reloads.
     */
    public void deleteSettingsByIds(List<String> list) {
        getView().showLoading();
        if (isDraft) {
            ServiceHub.draftService.deleteTaskSettings(draftId, dayIndex, list, (sServiceResponse, e) -> onDeleteDone(sServiceResponse, e));
        } else {
            ServiceHub.dorredexService.deleteTaskSettings(dorredex.dorredexId, list, (sServiceResponse, e) -> onDeleteSucceeded(sServiceResponse, e));
        }
    }

    private void onDeleteSucceeded(ServiceResponse serviceResponse, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponseWithTitle(activity, serviceResponse, e, ResourceUtil.getString(R.string.description_sczydy))) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_successfully_deleted));
            reload();
            getView().onTasksChanged(false);
        }
    }

    /**
     * Starts a chain: pick a type, pick content in selectQuickAddContent, set a rule in
     * SetAssignQuickAddRuleActivity, send it to autoAddTaskSetting, then refresh the day count or
     * the day.
     */
    public void showTypePicker() {
        new TaskLabelProvider().show(activity, true, type -> addQuickSetting(type));
    }

    private void addQuickSetting(eTaskType type) {
        taskHelper.selectQuickAddContent(STaskSetting.initTaskSetting(type, true), setting -> openQuickAddRule(setting));
    }

    private void openQuickAddRule(STaskSetting setting) {
        SetAssignQuickAddRuleActivity.launch(activity, dorredex.dorredexId, dorredex, setting, (requestCode, data) -> onQuickAddResult(requestCode, data));
    }

    private void onQuickAddResult(int requestCode, Intent data) {
        if (data == null) return;

        // Only request code 111 is handled; the rule comes back as the serializable extra under
        // "dorredex_update".
        if (requestCode == 111) {
            getView().showLoading();
            STaskSetting setting = (STaskSetting) data.getSerializableExtra("dorredex_update");
            fetchAutoAddSetting(dorredex.dorredexId, setting, response -> onAutoAddLoaded(response));
        }
    }

    /**
     * A null response means no setting came back or the request failed, so only the loading is
     * hidden.
     */
    private void onAutoAddLoaded(AutoAddSettingResponse autoAddSettingResponse) {
        getView().hideLoading();
        if (autoAddSettingResponse == null)
            return;

        // When the auto add changed the day count, the days that have tasks are fetched to redraw
        // the day strip; otherwise the current day is refetched.
        if (autoAddSettingResponse.dayCount != dorredex.duration) {
            dorredex.duration = autoAddSettingResponse.dayCount;
            loadDayInfo(dayInfo -> refreshDayView(autoAddSettingResponse, dayInfo));
        } else {
            reload();
        }
    }

    /**
     * Without day data only the count is set; otherwise each day gets its has-task flag.
     */
    private void refreshDayView(AutoAddSettingResponse autoAddSettingResponse, DorreDexDayResponse dayInfo) {
        List<Boolean> hasTasks = buildDayFlags(autoAddSettingResponse.dayCount, dayInfo);
        if (hasTasks == null || hasTasks.isEmpty()) {
            getView().setDayCount(autoAddSettingResponse.dayCount);
        } else {
            getView().setDayFlags(autoAddSettingResponse.dayCount, hasTasks);
        }
    }

    private List<Boolean> buildDayFlags(int dayCount, DorreDexDayResponse dayInfo) {
        if (dayInfo != null && dayInfo.days != null && !dayInfo.days.isEmpty()) {
            List<Boolean> hasTasks = new ArrayList<>(dayCount);
            // Entry day-1 is true for each listed day: days [1, 2, 5] with dayCount 5 give [t, t, f, f, t].
            for (int i = 0; i < dayCount; i++) hasTasks.add(false);
            // Days above dayCount are left out.
            for (int day : dayInfo.days) if (day - 1 < dayCount) hasTasks.set(day - 1, true);
            return hasTasks;
        }
        return null;
    }

    private void loadDayInfo(ResultCallback<DorreDexDayResponse> callback) {
        getView().showLoading();
        ServiceHub.dorredexService.getDorredexDays(dorredex.dorredexId, (dayResponse, e) -> onDayInfoLoaded(callback, dayResponse, e));
    }

    /**
     * Static because it touches no presenter state; a null setting answers at once with null.
     */
    private static void fetchAutoAddSetting(String dorredexId, STaskSetting setting, ResultCallback<AutoAddSettingResponse> callback) {
        if (setting == null) {
            callback.onResult(null);
            return;
        }
        ServiceHub.dorredexService.autoAddTaskSetting(dorredexId, setting, (responseResponse, e) -> onAutoAddResult(callback, responseResponse, e));
    }

    private void onDeleteDone(ServiceResponse serviceResponse, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponseWithTitle(activity, serviceResponse, e, ResourceUtil.getString(R.string.description_sczydy))) {
            reload();
            getView().onTasksChanged(false);
        }
    }

    private static void onAutoAddResult(ResultCallback<AutoAddSettingResponse> callback, AutoAddSettingResponse responseResponse, Exception e) {
        // A failed request becomes null, which onAutoAddLoaded treats as nothing to do.
        callback.onResult(ResponseChecker.isSuccess(responseResponse, e, "") ? responseResponse : null);
    }

    /**
     * A failed fetch gives null, so buildDayFlags returns null and refreshDayView only sets the
     * count.
     */
    private void onDayInfoLoaded(ResultCallback<DorreDexDayResponse> callback, DorreDexDayResponse dayResponse, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.isSuccess(dayResponse, e, "")) {
            if (callback != null) {
                callback.onResult(dayResponse);
            }
        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Counts from 1. A day offset of -4 gives day 5, a positive offset gives 1, and an exception
     * leaves the offset at 0, which also gives 1.
     */
    public int getCurrentDayIndex() {
        if (TextUtils.isEmpty(dorredex.startDateTime)) {
            return 1;
        } else {
            int offTime = 0;
            try {
                offTime = -DateUtils.instance.getDayOffset(dorredex.startDateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (offTime < 0) {
                return 1;
            }
            int trueDayIndex = offTime + 1;
            return trueDayIndex;
        }
    }

    /**
     * Keeps only read, watchVideo and listen settings, then re-registers the tabs and re-selects
     * the current list. The map must hold an eTaskType.all list. The flat allSettings list is not
     * filtered, so refreshDayCount still counts removed settings.
     */
    public void removeUnavailableTypes() {
        for (eTaskType type : taskTypes) {
            if (type != eTaskType.read && type != eTaskType.watchVideo && type != eTaskType.listen && type != eTaskType.all) {
                settingsByType.remove(type);
            }
        }

        Iterator<STaskSetting> iterator = settingsByType.get(eTaskType.all).iterator();
        while (iterator.hasNext()) {
            eTaskType taskType = iterator.next().taskType;
            if (taskType != eTaskType.read && taskType != eTaskType.watchVideo && taskType != eTaskType.listen) {
                // Filters the all list in place, because removing the type keys above does not
                // touch it.
                iterator.remove();
            }
        }

        typeCounts.clear();
        taskTypes.clear();
        registerTypes(new ArrayList<>(settingsByType.keySet()));

        if (settingsByType.get(currentType) == null) {
            currentType = eTaskType.all;
        }

        if (taskTypes.size() > 0) {
            currentSettings = settingsByType.get(currentType);
        } else if (currentSettings != null){
            currentSettings.clear();
        }

        refreshDayCount();
        getView().onTypesChanged(false);
    }

    /**
     * The type must already have a list in settingsByType; the count is that list's size when the
     * type is first registered.
     */
    private void registerType(eTaskType type) {
        if (!taskTypes.contains(type)) {
            taskTypes.add(type);
            int settingCount = settingsByType.get(type).size();
            TaskTypeTabs.TypeCount typeCount = new TaskTypeTabs.TypeCount(type, settingCount);
            typeCounts.add(typeCount);
        }
    }

    private void registerTypes(List<eTaskType> types) {
        for (eTaskType type : types) {
            registerType(type);
        }
    }

    private void onSettingDeleted(STaskSetting settingResponse, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.isSuccessWithOptions(settingResponse, e, "", false, true)) {
            reload();
        }
    }

    private void onSettingDeletedLocal(STaskSetting settingResponse, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.isSuccessWithOptions(settingResponse, e, "", false, true)) {
            reload();
        }
    }

    /**
     * On failure the callback never runs, so a skipReload set by editSetting stays true and
     * absorbs the next reloadSettings call.
     */
    private void onSettingLoaded(ResultCallback<STaskSetting> callback, STaskSetting settings, ServiceResponse status, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponseWithOptions(activity, status, e, "", false, true)) {
            callback.onResult(settings);
        }
    }

    private void onSettingSavedWithId(STaskSetting settings, ResultCallback<STaskSetting> callback, STaskSetting settingResponse, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponseWithOptions(activity, settingResponse, e, "", false, true)) {
            // The server id is copied only when present; otherwise the setting keeps the id it was
            // sent with.
            if (!TextUtils.isEmpty(settingResponse.id)) {
                settings.id = settingResponse.id ;
            }
            callback.onResult(settings);
        }
    }

    /**
     * The three share handlers turn the service result into the boolean that FinishCallback
     * expects; the checker is given no title.
     */
    private static void onDraftShared(FinishCallback callback, ServiceResponse status, Exception e) {
        callback.onFinish(ResponseChecker.isSuccessWithOptions(status, e, "", false, true));
    }

    private static void onDorredexShared(FinishCallback callback, DorredexResponse dorredexResponse, Exception e) {
        callback.onFinish(ResponseChecker.isSuccessWithOptions(dorredexResponse, e, "", false, true));
    }

    private static void onDorredexSharedAlt(FinishCallback callback, DorredexResponse dorredexResponse, Exception e) {
        callback.onFinish(ResponseChecker.isSuccessWithOptions(dorredexResponse, e, "", false, true));
    }

    private void onDraftDayAdded(ResultCallback<ServiceResponse> callback, ServiceResponse status, Exception e) {
        getView().hideLoading();
        // The draft path passes the status on without checking it, so the caller must check it.
        // The dorredex path only calls back on success.
        callback.onResult(status);
    }

    private void onDayAdded(ResultCallback<ServiceResponse> callback, ServiceResponse status, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponseWithTitle(activity, status, e, "")) {
            callback.onResult(status);
        }
    }

    private void onDraftDayRemoved(ResultCallback<ServiceResponse> callback, ServiceResponse status, Exception e) {
        getView().hideLoading();
        callback.onResult(status);
    }

    private void onDayRemoved(ResultCallback<ServiceResponse> callback, ServiceResponse status, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponseWithTitle(activity, status, e, "")) {
            callback.onResult(status);
        }
    }

    /**
     * The draft and dorredex delete handlers behave the same: callback on success only.
     */
    private void onDayOperationDone(ResultCallback<ServiceResponse> callback, ServiceResponse status, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponse(activity, status, e)) {
            callback.onResult(status);
        }
    }

    private void onDayOperationResult(ResultCallback<ServiceResponse> callback, ServiceResponse status, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponse(activity, status, e)) {
            callback.onResult(status);
        }
    }

    private void onModifyDone(ServiceResponse status, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponseWithTitle(activity, status, e, ResourceUtil.getString(R.string.description_sczydy))) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_successfully_modified));
            reload();
            getView().onTasksChanged(true);
        }
    }

    private void onModifyDoneDraft(ServiceResponse status, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.checkResponseWithTitle(activity, status, e, ResourceUtil.getString(R.string.description_sczydy))) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_successfully_modified));
            reload();
            getView().onTasksChanged(true);
        }
    }

    /**
     * Success stores the server id and adds the setting to savedSettings; failure puts it in
     * failedSettings. Either way it is taken off the pending list and the next one is sent, so one
     * failure does not stop the rest.
     */
    private void onSettingUploaded(STaskSetting setting, List<STaskSetting> addSettings, ResultCallback<List<STaskSetting>> callback, STaskSetting st, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.isSuccessWithOptions(st, e, "", false, true)) {
            setting.id = st.id;
            savedSettings.add(setting);
        } else {
            failedSettings.add(setting);
        }

        addSettings.remove(setting);
        saveNextSetting(addSettings, callback);
    }

    private void onSettingUploadedLocal(STaskSetting setting, List<STaskSetting> addSettings, ResultCallback<List<STaskSetting>> callback, STaskSetting st, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.isSuccessWithOptions(st, e, "", false, true)) {
            setting.id = st.id;
            savedSettings.add(setting);
        } else {
            failedSettings.add(setting);
        }

        addSettings.remove(setting);
        saveNextSetting(addSettings, callback);
    }

    //依次保存课程和任务．
    private void saveNextSetting(List<STaskSetting> addSettings, ResultCallback<List<STaskSetting>> callback) {
        getView().showLoading();
        if (addSettings.size() > 0) {
            STaskSetting setting = addSettings.get(0);
            setting.isEmpty = false;
            // The id is cleared before sending and replaced by the server's id on success.
            setting.id = "";
            if (isDraft) {
                setting.dorredexType = dorredex.dorredexType;
                setting.dayIndex = String.valueOf(dayIndex);
                ServiceHub.draftService.addTaskSetting(draftId, setting, (st, e) -> onSettingUploaded(setting, addSettings, callback, st, e));
            } else {
                SerialCustomSettingArgu customSettingArgu = new SerialCustomSettingArgu(setting, dayIndex);
                ServiceHub.dorredexService.addTaskSetting(customSettingArgu, dorredex.dorredexId, (st, e) -> onSettingUploadedLocal(setting, addSettings, callback, st, e));
            }
        } else {
            callback.onResult(savedSettings);

            if (this.failedSettings.size() > 0) {
                getView().showFailedSettings(failedSettings);
                failedSettings.clear();
            }
            getView().hideLoading();
        }
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    /**
     * A null helper keeps the current one. Returns this so the setters can be chained after the
     * constructor.
     */
    public CreateCardByHandPresenter setCalendarHelper(CalendarHelper calendarHelper) {
        if (calendarHelper != null) {
            this.calendarHelper = calendarHelper;
        }
        return this;
    }

    /**
     * Draft example: a day offset of -2 gives trueDayIndex 3, so days 1 to 3 are locked and day 4
     * can be edited; a positive offset or no start date leaves every day editable.
     */
    public boolean isEditable() {
        if (!isDraft) {
            return true;
        } else {
            if (TextUtils.isEmpty(dorredex.startDateTime)) {
                return true;
            }

            int tempIndex = DateUtils.instance.getDayOffset(dorredex.startDateTime);
            if (tempIndex > 0) {//日期是超前的
                return true;
            }
            int trueDayIndex = -tempIndex + 1;
            if (dayIndex <= trueDayIndex) {
                return false;
            }

            return true;
        }
    }

    /**
     * Unlike isEditable there is no +1: with a day offset of -2, days 1 and 2 are locked and day 3
     * is editable here.
     */
    public boolean isEditableDay() {
        if (!isDraft) {
            return true;
        } else {
            if (TextUtils.isEmpty(dorredex.startDateTime)) {
                return true;
            }
            int tempIndex = DateUtils.instance.getDayOffset(dorredex.startDateTime);

            if (tempIndex > 0) {//日期是超前的
                return true;
            }
            int trueDayIndex = -tempIndex;

            if (dayIndex <= trueDayIndex) {
                return false;
            }
            return true;
        }
    }

    public CreateCardByHandPresenter setSelectedBooks(SelectedBooks selectedBooks) {
        // A missing bundle keeps the empty selection, so the saved result always carries books.
        if (selectedBooks != null) {
            this.selectedBooks = selectedBooks;
        }
        return this;
    }

    /**
     * The tasks are saved one by one as they are made; saving sends the dorredex (or draft) once
     * more and, once the server accepts it, hands the id, day count and books back to the screen.
     */
    public void saveDorreDex() {
        submitShare(this::onDorreDexSubmitted);
    }

    /**
     * The view gets the dorredex id, duration and books only when the server accepted the save.
     */
    private void onDorreDexSubmitted(boolean success) {
        getView().hideLoading();
        if (success) {
            getView().onDorreDexSaved(dorredex.dorredexId, dorredex.duration, selectedBooks);
        }
    }

    /**
     * Must run before any load or save for the draft paths to be used. hasStartDate is worked out
     * once, from the dorredex's startDateTime at this call.
     */
    public CreateCardByHandPresenter initDraft(String shareId, String draftId) {
        this.shareId = shareId;
        this.draftId = draftId;

        isDraft = true;

        hasStartDate = !TextUtils.isEmpty(dorredex.startDateTime);
        return this;
    }
}
