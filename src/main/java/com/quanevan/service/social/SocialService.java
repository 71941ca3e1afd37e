/*
 * Wraps the "social" service as thin void methods that hand ServiceBase.call an operation name, an
 * answer class, the callback and alternating key/value pairs. Every result therefore reaches the
 * caller through its callback. Many methods are aliases that forward to one request, and some
 * unwrap a request or id-holder object to a single field before the call. getUserInfo leaves this
 * service through ServiceHub.userService, and share through ServiceHub.shareService;
 * ShareService.fetchAgcContent comes back here to getAgc. The two nested classes at the end are
 * the answer types for the publish-check state and for group creation.
 */
package com.quanevan.service.social;

import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eBindType;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.order.model.eGoodsSourceType;
import com.quanevan.service.social.model.AgcResponse;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.AssignmentReportResponse;
import com.quanevan.service.social.model.AssignmentResponse;
import com.quanevan.service.social.model.AssignmentsResponse;
import com.quanevan.service.social.model.BindBookResponse;
import com.quanevan.service.social.model.CategoriesResponse;
import com.quanevan.service.social.model.CheckDorredexResponse;
import com.quanevan.service.social.model.DorreDexDayResponse;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.GetAchievementResponse;
import com.quanevan.service.social.model.GroupsResponse;
import com.quanevan.service.social.model.NoticesResponse;
import com.quanevan.service.social.model.PapersResponse;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.SGroupDorredexArgu;
import com.quanevan.service.social.model.SGroupDorredexArguV2;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.STeacherPointsResponse;
import com.quanevan.service.social.model.SerialCustomSettingArgu;
import com.quanevan.service.social.model.StuPeriodResponse;
import com.quanevan.service.social.model.SumsPointsResponse;
import com.quanevan.service.social.model.SupportLateTaskCountResponse;
import com.quanevan.service.social.model.SupportLateTaskDateResponse;
import com.quanevan.service.social.model.UserInfoResponse;
import com.quanevan.service.social.model.UserListResponse;
import com.quanevan.service.social.model.UserRecordResponse;
import com.quanevan.service.social.model.UserTaskDateResponse;
import com.quanevan.service.social.model.WarningResponse;
import com.quanevan.service.social.model.WorkcellsResponse;
import com.quanevan.service.social.model.eCategoryType;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.eGroupQueryType;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.social.model.ePubDorredexTypeEnum;
import com.quanevan.service.social.model.eQueryActiveType;
import com.quanevan.service.social.model.eQueryMeidaType;
import com.quanevan.service.social.model.eQueryScope;
import com.quanevan.service.social.model.eReviewType;
import com.quanevan.service.social.model.eSearchScope;
import com.quanevan.service.social.model.eSearchUserType;
import com.quanevan.service.social.model.task.AutoAddSettingResponse;
import com.quanevan.service.social.model.task.DorredexAddDaysArgu;
import com.quanevan.service.social.model.task.OperationDaysArgu;
import com.quanevan.service.social.model.task.UpdateShareResponse;
import com.quanevan.service.social.model.task.eRecordStatus;
import com.quanevan.service.social.model.task.gson_DorredexCollectionAddArgu;
import com.quanevan.service.social.model.task.gson_DorredexCollectionUpdateArgu;
import com.quanevan.service.social.model.task.gson_DorredexCollectorInsUpdArgu;
import com.quanevan.service.social.model.task.gson_PubDorreDexSearchArgu;
import com.quanevan.service.user.model.GroupArguV2;
import com.quanevan.service.user.model.UserIdsArgu;
import com.quanevan.service.user.model.UsersPeriodResponse;
import com.quanevan.tyty.inst.ui.homework.DeleteCollectionRequest;
import com.quanevan.tyty.inst.ui.homework.DeleteDorredexRequest;
import com.quanevan.tyty.inst.ui.homework.DorredexIds;
import com.quanevan.tyty.inst.ui.homework.TemplateIdList;

import java.util.List;
import java.util.Map;

/**
 * The social service: homework plans (dorredex) and their tasks, clock-in sets and collections,
 * groups (classes) and their members, papers, achievements and AI-generated content.
 */
public class SocialService extends ServiceBase {
    public SocialService() {
        // Hands "social" to ServiceBase as the service name, as ShareService hands it "share".
        super("social");
    }

    // ---- dorredex (作业) ----

    public void getDorredex(String dorredexId, ResponseCallback<DorredexResponse> callback) {
        // getDorredex and getCustomDorredex take the same id and answer class; only the operation
        // name sent differs.
        call("getDorredex", DorredexResponse.class, callback, "dorredexId", dorredexId);
    }

    public void getCustomDorredex(String dorredexId, ResponseCallback<DorredexResponse> callback) {
        // Operation "getCustomDorredex", otherwise identical to getDorredex.
        call("getCustomDorredex", DorredexResponse.class, callback, "dorredexId", dorredexId);
    }

    public void createDorredex(SDorredex dorredex, ResponseCallback<DorredexResponse> callback) {
        // createDorredex and updateDorredex each have an SDorredex and an SDorredexArgu overload.
        // Each sends its argument under the same "dorredex" key, so the overload chosen changes
        // only the Java type passed in.
        call("createDorredex", DorredexResponse.class, callback, "dorredex", dorredex);
    }

    public void createDorredex(SDorredexArgu dorredex, ResponseCallback<DorredexResponse> callback) {
        // Same operation and key as the SDorredex overload.
        call("createDorredex", DorredexResponse.class, callback, "dorredex", dorredex);
    }

    public void updateDorredex(SDorredex dorredex, ResponseCallback<DorredexResponse> callback) {
        // Same "dorredex" key as createDorredex; the operation is "updateDorredex".
        call("updateDorredex", DorredexResponse.class, callback, "dorredex", dorredex);
    }

    public void updateDorredex(SDorredexArgu dorredex, ResponseCallback<DorredexResponse> callback) {
        // Same operation and key as the SDorredex overload of updateDorredex.
        call("updateDorredex", DorredexResponse.class, callback, "dorredex", dorredex);
    }

    /** Updates a dorredex that has already been assigned. */
    public void updateAssignmentDorredex(SDorredex dorredex, ResponseCallback<DorredexResponse> callback) {
        // Same key and answer class as updateDorredex; only the operation name differs.
        call("updateAssignmentDorredex", DorredexResponse.class, callback, "dorredex", dorredex);
    }

    public void updateGroupDorredex(SGroupDorredexArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Takes SGroupDorredexArgu and answers with ServiceResponse. assignDorredex below takes
        // the V2 argument and answers with UpdateShareResponse.
        call("updateGroupDorredex", ServiceResponse.class, callback, "argu", argu);
    }

    public void deleteDorredex(String dorredexId, ResponseCallback<ServiceResponse> callback) {
        // The String overload sends the id directly under "dorredexId".
        call("deleteDorredex", ServiceResponse.class, callback, "dorredexId", dorredexId);
    }

    public void deleteDorredex(DeleteDorredexRequest request, ResponseCallback<ServiceResponse> callback) {
        // Reads request.dorredexId before anything is sent, so a null request throws
        // NullPointerException here. Otherwise the request is the same as the String overload's.
        call("deleteDorredex", ServiceResponse.class, callback, "dorredexId", request.dorredexId);
    }

    /** The answer holds the copy. */
    public void copyDorredex(String dorredexId, ResponseCallback<DorredexResponse> callback) {
        // Same id-only shape as collectDorredex, but read into DorredexResponse rather than
        // ServiceResponse.
        call("copyDorredex", DorredexResponse.class, callback, "dorredexId", dorredexId);
    }

    public void collectDorredex(String dorredexId, ResponseCallback<ServiceResponse> callback) {
        // Answered with a plain ServiceResponse, unlike copyDorredex.
        call("collectDorredex", ServiceResponse.class, callback, "dorredexId", dorredexId);
    }

    public void checkDorredex(String shareAssignmentId, String userId, ResponseCallback<CheckDorredexResponse> callback) {
        // Sends both shareAssignmentId and userId and reads the answer into CheckDorredexResponse.
        call("checkDorredex", CheckDorredexResponse.class, callback, "shareAssignmentId", shareAssignmentId, "userId", userId);
    }

    public void assignDorredex(SGroupDorredexArguV2 argu, ResponseCallback<UpdateShareResponse> callback) {
        // Answers with UpdateShareResponse, the class ShareService.commitDraft also answers with.
        call("assignDorredex", UpdateShareResponse.class, callback, "argu", argu);
    }

    public void getDorredexDays(String dorredexId, ResponseCallback<DorreDexDayResponse> callback) {
        // The dorredex counterpart of ShareService.getDraftDays; both answer with
        // DorreDexDayResponse.
        call("getDorredexDays", DorreDexDayResponse.class, callback, "dorredexId", dorredexId);
    }

    public void addDays(DorredexAddDaysArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Sends "addDays" and "deleteDays". The draft versions in ShareService send "addDraftDays"
        // and "deleteDraftDays" with other argument classes.
        call("addDays", ServiceResponse.class, callback, "argu", argu);
    }

    public void deleteDays(OperationDaysArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Only the OperationDaysArgu object goes out, under "argu".
        call("deleteDays", ServiceResponse.class, callback, "argu", argu);
    }

    /** Copies startDay's tasks onto days; isIncrement adds them, otherwise those days match startDay (the caller passes isIncrement). */
    public void syncDays(String dorredexId, int startDay, List<Integer> days, boolean isIncrement,
                         ResponseCallback<ServiceResponse> callback) {
        // Keyed by dorredexId, while the draft counterpart in ShareService is keyed by draftId.
        call("syncDays", ServiceResponse.class, callback, "dorredexId", dorredexId, "startDay", startDay,
                "days", days, "isIncrement", isIncrement);
    }

    public void getAssignments(String dorredexId, String day, ResponseCallback<AssignmentsResponse> callback) {
        // The two-String overload sends "getAssignments" for a dorredex and day. The three-String
        // overload sends a different operation, "getShareAssignments", keyed by shareId.
        call("getAssignments", AssignmentsResponse.class, callback, "dorredexId", dorredexId, "day", day);
    }

    public void getAssignments(String shareId, String mediaId, String serialDay, ResponseCallback<AssignmentsResponse> callback) {
        // Because the overloads differ only in how many Strings they take, dropping mediaId from a
        // call silently selects the dorredex overload and its operation.
        call("getShareAssignments", AssignmentsResponse.class, callback, "shareId", shareId, "mediaId", mediaId,
                "serialDay", serialDay);
    }

    public void getAssignmentsByDate(String shareId, String serialDay, ResponseCallback<AssignmentsResponse> callback) {
        // Same shareId and serialDay as the three-String getAssignments, without mediaId, under
        // its own operation name.
        call("getAssignmentsByDate", AssignmentsResponse.class, callback, "shareId", shareId, "serialDay", serialDay);
    }

    public void getAssignment(int skip, int limit, String date, ResponseCallback<AssignmentResponse> callback) {
        // date is a String sent as is, next to the skip/limit paging pair.
        call("getAssignment", AssignmentResponse.class, callback, "skip", skip, "limit", limit, "date", date);
    }

    /** The signed-in user's assignments for today. */
    public void loadAssignments(ResponseCallback<AssignmentsResponse> callback) {
        // loadAssignments, loadSupplementCount and getLateTaskDates send only an operation name
        // and no key/value pairs.
        call("loadAssignments", AssignmentsResponse.class, callback);
    }

    /** How many late tasks can still be made up. */
    public void loadSupplementCount(ResponseCallback<SupportLateTaskCountResponse> callback) {
        // The answer is read into SupportLateTaskCountResponse.
        call("loadSupplementCount", SupportLateTaskCountResponse.class, callback);
    }

    public void getLateTaskDates(ResponseCallback<SupportLateTaskDateResponse> callback) {
        // Like loadSupplementCount, with no arguments; the answer is read into
        // SupportLateTaskDateResponse.
        call("getLateTaskDates", SupportLateTaskDateResponse.class, callback);
    }

    /** idType names what id is ("shareId", ...). Dates are yyyy-MM-dd. */
    public void getUserTaskDates(String id, String idType, String start, String end,
                                 ResponseCallback<UserTaskDateResponse> callback) {
        call("getUserTaskDates", UserTaskDateResponse.class, callback, "id", id, "idType", idType,
                "start", start, "end", end);
    }

    /** 学员今日作业完成排行：我的班级里每个学员今天完成的任务数，多的在前。 */
    public void getTodayCompletionRank(int skip, int limit, ResponseCallback<com.quanevan.service.social.model.UserStatsResponse> callback) {
        // skip/limit page the ranked list; the answer class is written fully qualified rather than
        // imported.
        call("getTodayCompletionRank", com.quanevan.service.social.model.UserStatsResponse.class, callback, "skip", skip, "limit", limit);
    }

    /** 一键检查后待确认评分的记录；date 为空时不分日期。 */
    public void getCheckedRecords(String shareAssignmentId, String date, int skip, int limit,
                                  ResponseCallback<com.quanevan.service.social.model.CheckRecordsResponse> callback) {
        // Paged by skip/limit within one shareAssignmentId.
        call("getCheckedRecords", com.quanevan.service.social.model.CheckRecordsResponse.class, callback,
                "shareAssignmentId", shareAssignmentId, "date", date, "skip", skip, "limit", limit);
    }

    /** 确认这些记录的评分（id、score）。 */
    public void confirmCheckScores(String shareAssignmentId, List<com.quanevan.service.social.model.CheckRecordsResponse.Record> records,
                                   ResponseCallback<ServiceResponse> callback) {
        // The records list goes out whole under "records". Its element type is the Record nested
        // in CheckRecordsResponse, the class getCheckedRecords answers with.
        call("confirmCheckScores", ServiceResponse.class, callback, "shareAssignmentId", shareAssignmentId, "records", records);
    }

    public void checkAll(eQueryScope scope, eDorredexType type, ResponseCallback<ServiceResponse> callback) {
        // checkAll and superviseAll take the same scope and type and differ only in the operation
        // name.
        call("checkAll", ServiceResponse.class, callback, "scope", scope, "type", type);
    }

    public void superviseAll(eQueryScope scope, eDorredexType type, ResponseCallback<ServiceResponse> callback) {
        // Same keys as checkAll, under "superviseAll".
        call("superviseAll", ServiceResponse.class, callback, "scope", scope, "type", type);
    }

    public void urgeAssignment(String userId, String shareAssignmentId, String date,
                               ResponseCallback<ServiceResponse> callback) {
        // Names one user, one shareAssignmentId and a date, all as Strings.
        call("urgeAssignment", ServiceResponse.class, callback, "userId", userId,
                "shareAssignmentId", shareAssignmentId, "date", date);
    }

    public void getAssignmentReport(String shareId, eAssignmentReportType type, int start, int end,
                                    String startDate, String endDate,
                                    ResponseCallback<AssignmentReportResponse> callback) {
        // Sends both a position range (start, end) and a date window, six values in one request.
        call("getAssignmentReport", AssignmentReportResponse.class, callback, "shareId", shareId, "type", type,
                "start", start, "end", end, "startDate", startDate, "endDate", endDate);
    }

    public void reviewAll(eReviewType type, String content, eDorredexType dorredexType,
                          ResponseCallback<ServiceResponse> callback) {
        // reviewAll names no assignment, only a dorredexType and the review content.
        // reviewAssignment below names one shareAssignmentId and a date range but sends no
        // content.
        call("reviewAll", ServiceResponse.class, callback, "type", type, "content", content,
                "dorredexType", dorredexType);
    }

    public void reviewAssignment(eReviewType type, String shareAssignmentId, String startDate, String endDate,
                                 ResponseCallback<ServiceResponse> callback) {
        // Both dates go out as Strings with the review type.
        call("reviewAssignment", ServiceResponse.class, callback, "type", type,
                "shareAssignmentId", shareAssignmentId, "startDate", startDate, "endDate", endDate);
    }

    // ---- dorredex tasks ----

    public void addTaskSetting(String dorredexId, STaskSetting setting, ResponseCallback<DorredexResponse> callback) {
        // Two overloads share the name addTaskSetting but send different operations. This one
        // sends "addTaskSetting" and answers with the whole DorredexResponse. The other sends
        // "addCustomSetting" and answers with only the saved STaskSetting.
        call("addTaskSetting", DorredexResponse.class, callback, "dorredexId", dorredexId, "setting", setting);
    }

    /** Adds a task to one day of a serial dorredex; the answer is the saved task with its id. */
    public void addTaskSetting(SerialCustomSettingArgu argu, String dorredexId, ResponseCallback<STaskSetting> callback) {
        // dorredexId comes last here and first in the other overload; the parameter types keep the
        // two apart.
        call("addCustomSetting", STaskSetting.class, callback, "argu", argu, "dorredexId", dorredexId);
    }

    public void addCustomSetting(SerialCustomSettingArgu argu, String dorredexId, ResponseCallback<STaskSetting> callback) {
        // addCustomSetting and addSerialCustomSetting both forward here, so all three names send
        // the same "addCustomSetting" request.
        addTaskSetting(argu, dorredexId, callback);
    }

    public void addSerialCustomSetting(SerialCustomSettingArgu argu, String dorredexId, ResponseCallback<STaskSetting> callback) {
        // Alias of addTaskSetting(SerialCustomSettingArgu, String).
        addTaskSetting(argu, dorredexId, callback);
    }

    public void addAutoAddSetting(String dorredexId, STaskSetting setting, ResponseCallback<AutoAddSettingResponse> callback) {
        // The answer is read into AutoAddSettingResponse rather than the DorredexResponse of
        // addTaskSetting.
        call("addAutoAddSetting", AutoAddSettingResponse.class, callback, "dorredexId", dorredexId, "setting", setting);
    }

    public void autoAddTaskSetting(String dorredexId, STaskSetting setting, ResponseCallback<AutoAddSettingResponse> callback) {
        // Alias that forwards to addAutoAddSetting.
        addAutoAddSetting(dorredexId, setting, callback);
    }

    public void deleteTaskSetting(String id, String dorredexId, ResponseCallback<ServiceResponse> callback) {
        // deleteTaskSetting sends one id before the dorredexId. deleteTaskSettings below sends the
        // dorredexId and a list of ids.
        call("deleteTaskSetting", ServiceResponse.class, callback, "id", id, "dorredexId", dorredexId);
    }

    public void deleteTaskSettings(String dorredexId, List<String> ids, ResponseCallback<ServiceResponse> callback) {
        // Unlike the draft version in ShareService, no day is sent with the ids.
        call("deleteTaskSettings", ServiceResponse.class, callback, "dorredexId", dorredexId, "ids", ids);
    }

    /** Moves the tasks with these tags to day. */
    public void moveTaskSettings(String dorredexId, List<String> tags, int day, ResponseCallback<ServiceResponse> callback) {
        // Only the target day is sent; ShareService.moveTaskSettings also sends the source day.
        call("moveTaskSettings", ServiceResponse.class, callback, "dorredexId", dorredexId, "tags", tags, "day", day);
    }

    public void sortDorredexTask(String dorredexId, String taskId, String index, ResponseCallback<ServiceResponse> callback) {
        // index is typed String here, while ShareService.sortDraftTask sends an int.
        call("sortDorredexTask", ServiceResponse.class, callback, "dorredexId", dorredexId, "taskId", taskId,
                "index", index);
    }

    // ---- templates and workcells (作业库) ----

    public void getWorkcells(eDorredexType type, String keyword, int start, int count,
                             ResponseCallback<WorkcellsResponse> callback) {
        // Pages by start/count; start 20, count 10 asks for the third block of ten when start
        // counts from zero.
        call("getWorkcells", WorkcellsResponse.class, callback, "type", type, "keyword", keyword,
                "start", start, "count", count);
    }

    public void getSerialWorkcells(String keyword, int start, int count, ResponseCallback<WorkcellsResponse> callback) {
        // This three-argument getSerialWorkcells does not reach the seven-argument overload below.
        // It calls getWorkcells with eDorredexType.serial, so it sends "getWorkcells" and carries
        // no scope, instId or source.
        getWorkcells(eDorredexType.serial, keyword, start, count, callback);
    }

    public void getPlanWorkcells(String keyword, eSearchScope scope, String instId, eDorredexSource source,
                                 int start, int count, ResponseCallback<WorkcellsResponse> callback) {
        // getPlanWorkcells and the seven-argument getSerialWorkcells send the same six keys and
        // differ only in operation name.
        call("getPlanWorkcells", WorkcellsResponse.class, callback, "keyword", keyword, "scope", scope,
                "instId", instId, "source", source, "start", start, "count", count);
    }

    public void getSerialWorkcells(String keyword, eSearchScope scope, String instId, eDorredexSource source,
                                   int start, int count, ResponseCallback<WorkcellsResponse> callback) {
        // Operation "getSerialWorkcells", sent only by this seven-argument overload and by
        // searchDorredexTemplates.
        call("getSerialWorkcells", WorkcellsResponse.class, callback, "keyword", keyword, "scope", scope,
                "instId", instId, "source", source, "start", start, "count", count);
    }

    public void searchPlanTemplates(String keyword, eSearchScope scope, String instId, eDorredexSource source,
                                    int start, int count, ResponseCallback<WorkcellsResponse> callback) {
        // searchPlanTemplates is an alias of getPlanWorkcells.
        getPlanWorkcells(keyword, scope, instId, source, start, count, callback);
    }

    public void searchDorredexTemplates(String keyword, eSearchScope scope, String instId, eDorredexSource source,
                                        int start, int count, ResponseCallback<WorkcellsResponse> callback) {
        // Forwards to the seven-argument getSerialWorkcells, not the three-argument one, so scope,
        // instId and source are kept.
        getSerialWorkcells(keyword, scope, instId, source, start, count, callback);
    }

    public void addToTemplate(String templateKey, DorredexIds ids, ResponseCallback<ServiceResponse> callback) {
        // Only ids.dorredexIds is sent, under "dorredexIds"; a null ids throws
        // NullPointerException before any request is built.
        call("addToTemplate", ServiceResponse.class, callback, "templateKey", templateKey, "dorredexIds", ids.dorredexIds);
    }

    public void addTemplatesToInst(String instId, TemplateIdList ids, ResponseCallback<ApiResponseStatus> callback) {
        // Same unwrapping, of ids.templateIds under "templateIds"; the answer is
        // ApiResponseStatus.
        call("addTemplatesToInst", ApiResponseStatus.class, callback, "instId", instId, "templateIds", ids.templateIds);
    }

    public void shareToSchool(String dorredexId, ResponseCallback<ApiResponseStatus> callback) {
        // Answers with ApiResponseStatus; shareDorredexToSchool below adapts this for a
        // ServiceResponse callback.
        call("shareToSchool", ApiResponseStatus.class, callback, "dorredexId", dorredexId);
    }

    public void shareDorredexToSchool(String dorredexId, ResponseCallback<ServiceResponse> callback) {
        // callback::onResponse builds a new ResponseCallback<ApiResponseStatus> whose onResponse
        // forwards to the given callback. This compiles because ApiResponseStatus is accepted
        // where ServiceResponse is expected; bind does the same with bindBook.
        shareToSchool(dorredexId, callback::onResponse);
    }

    // ---- collections and clock-in sets (合集 / 打卡集) ----

    public void addCollection(gson_DorredexCollectionAddArgu.DorredexCollectionAddArgu argu,
                              ResponseCallback<ServiceResponse> callback) {
        // addCollection and updateCollection take the argument classes nested in their gson_
        // wrappers and send them under "argu".
        call("addCollection", ServiceResponse.class, callback, "argu", argu);
    }

    public void updateCollection(gson_DorredexCollectionUpdateArgu.DorredexCollectionUpdateArgu argu,
                                 ResponseCallback<ServiceResponse> callback) {
        // Same "argu" key as addCollection, under "updateCollection".
        call("updateCollection", ServiceResponse.class, callback, "argu", argu);
    }

    public void deleteCollection(DeleteCollectionRequest request, ResponseCallback<ServiceResponse> callback) {
        // Only request.collectionId is sent; a null request throws NullPointerException.
        call("deleteCollection", ServiceResponse.class, callback, "collectionId", request.collectionId);
    }

    public void moveToCollection(String collectionId, List<String> dorredexIds, ResponseCallback<ServiceResponse> callback) {
        // Sends the collectionId with the list; moveToRoot below sends the list alone.
        call("moveToCollection", ServiceResponse.class, callback, "collectionId", collectionId, "dorredexIds", dorredexIds);
    }

    public void moveToRoot(List<String> dorredexIds, ResponseCallback<ServiceResponse> callback) {
        // No collection id goes with the ids.
        call("moveToRoot", ServiceResponse.class, callback, "dorredexIds", dorredexIds);
    }

    public void createClockInSet(gson_DorredexCollectorInsUpdArgu.DorredexCollectorInsUpdArgu argu,
                                 ResponseCallback<ServiceResponse> callback) {
        // createClockInSet and updateClockInSet take the same argument class and differ only by
        // operation name.
        call("createClockInSet", ServiceResponse.class, callback, "argu", argu);
    }

    public void updateClockInSet(gson_DorredexCollectorInsUpdArgu.DorredexCollectorInsUpdArgu argu,
                                 ResponseCallback<ServiceResponse> callback) {
        // Same argument class and key as createClockInSet.
        call("updateClockInSet", ServiceResponse.class, callback, "argu", argu);
    }

    public void deleteClockInSet(List<String> collectorIds, ResponseCallback<ServiceResponse> callback) {
        // Takes a list of collector ids, so several sets go out in one request.
        call("deleteClockInSet", ServiceResponse.class, callback, "collectorIds", collectorIds);
    }

    /** type is the sort action (up, down, top...) the list offers. */
    public void sortClockInSet(SDorredex item, int type, ResponseCallback<ServiceResponse> callback) {
        // Sends the item's dorredexCollectorId, not its dorredexId. The two sorts below send
        // dorredexId, and sortInsideDorredex adds the collectorId that holds it.
        call("sortClockInSet", ServiceResponse.class, callback, "collectorId", item.dorredexCollectorId, "type", type);
    }

    public void sortExternalDorredex(SDorredex item, int type, ResponseCallback<ServiceResponse> callback) {
        // Reads item.dorredexId; a null item throws NullPointerException.
        call("sortExternalDorredex", ServiceResponse.class, callback, "dorredexId", item.dorredexId, "type", type);
    }

    public void sortInsideDorredex(String collectorId, SDorredex item, int type, ResponseCallback<ServiceResponse> callback) {
        // Only the item's dorredexId is read from it; the collector comes from the separate
        // collectorId argument.
        call("sortInsideDorredex", ServiceResponse.class, callback, "collectorId", collectorId,
                "dorredexId", item.dorredexId, "type", type);
    }

    public void queryPubDorreDexV2(gson_PubDorreDexSearchArgu.PubDorreDexSearchArgu argu,
                                   ResponseCallback<WorkcellsResponse> callback) {
        // queryPubDorreDexV2 and queryResource take the same search argument and answer class and
        // differ only in operation name.
        call("queryPubDorreDexV2", WorkcellsResponse.class, callback, "argu", argu);
    }

    public void queryResource(gson_PubDorreDexSearchArgu.PubDorreDexSearchArgu argu,
                              ResponseCallback<WorkcellsResponse> callback) {
        // Same argument and answer class as queryPubDorreDexV2.
        call("queryResource", WorkcellsResponse.class, callback, "argu", argu);
    }

    public void deletePubDorredex(String collectorId, List<String> dorredexIds, ResponseCallback<ServiceResponse> callback) {
        // Takes a collectorId with the dorredex ids, the same pair movePubDorreDex sends.
        call("deletePubDorredex", ServiceResponse.class, callback, "collectorId", collectorId, "dorredexIds", dorredexIds);
    }

    public void getCheckPubDorredex(ePubDorredexTypeEnum type, String dorredexId, ResponseCallback<ServiceResponse> callback) {
        // getCheckPubDorredex, getCheckPubDorredexState and pushPubDorreDex all take the same type
        // and dorredexId. Only the state query reads a specific answer class, the nested
        // PubDorredexStateResponse.
        call("getCheckPubDorredex", ServiceResponse.class, callback, "type", type, "dorredexId", dorredexId);
    }

    /** How far the server's check of a dorredex before publishing has come. */
    public void getCheckPubDorredexState(ePubDorredexTypeEnum type, String dorredexId,
                                         ResponseCallback<PubDorredexStateResponse> callback) {
        // The answer is read into the nested PubDorredexStateResponse.
        call("getCheckPubDorredexState", PubDorredexStateResponse.class, callback, "type", type, "dorredexId", dorredexId);
    }

    public void pushPubDorreDex(ePubDorredexTypeEnum type, String dorredexId, ResponseCallback<ServiceResponse> callback) {
        // Same type and dorredexId pair as the two check calls, under "pushPubDorreDex".
        call("pushPubDorreDex", ServiceResponse.class, callback, "type", type, "dorredexId", dorredexId);
    }

    /** Moves published dorredexes into the published collector; collector id "0" is the top level. */
    public void movePubDorreDex(String collectorId, List<String> dorredexIds, ResponseCallback<ServiceResponse> callback) {
        // Same collectorId and id-list shape as deletePubDorredex.
        call("movePubDorreDex", ServiceResponse.class, callback, "collectorId", collectorId, "dorredexIds", dorredexIds);
    }

    // ---- groups (班级) ----

    public void createGroup(GroupArguV2 argu, ResponseCallback<CreateGroupResponse> callback) {
        // The answer is read into the nested CreateGroupResponse, which carries groupId and the
        // group.
        call("createGroup", CreateGroupResponse.class, callback, "argu", argu);
    }

    public void updateGroup(GroupArguV2 argu, ResponseCallback<ServiceResponse> callback) {
        // Same GroupArguV2 as createGroup, answered with a plain ServiceResponse.
        call("updateGroup", ServiceResponse.class, callback, "argu", argu);
    }

    public void fetchGroups(String groupId, ResponseCallback<GroupsResponse> callback) {
        // Sends groupId alone and reads the answer into GroupsResponse.
        call("fetchGroups", GroupsResponse.class, callback, "groupId", groupId);
    }

    /** The institution's notices, newest first, one page (skip, limit). */
    public void getNotices(String instId, int skip, int limit, ResponseCallback<NoticesResponse> callback) {
        // Paged by skip/limit within one instId.
        call("getNotices", NoticesResponse.class, callback, "instId", instId, "skip", skip, "limit", limit);
    }

    /** Joins the current user to the class that has this class code; the answer holds that class. */
    public void joinGroupByCode(String code, ResponseCallback<GroupsResponse> callback) {
        // The code goes out alone under "code".
        call("joinGroupByCode", GroupsResponse.class, callback, "code", code);
    }

    /** The groups userId belongs to. */
    public void getGroups(String userId, int start, int end, ResponseCallback<GroupsResponse> callback) {
        // start/end form a position range, as in ShareService.queryAssignedShares.
        call("getGroups", GroupsResponse.class, callback, "userId", userId, "start", start, "end", end);
    }

    public void addMembers(UserIdsArgu argu, ResponseCallback<ServiceResponse> callback) {
        // addUsers below only forwards here, so both names send "addMembers".
        call("addMembers", ServiceResponse.class, callback, "argu", argu);
    }

    public void addUsers(UserIdsArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Alias of addMembers.
        addMembers(argu, callback);
    }

    /** Takes the users out of the group (argu.groupId); they stay in the institution. */
    public void removeMembers(UserIdsArgu argu, ResponseCallback<ServiceResponse> callback) {
        // The same UserIdsArgu class as addMembers, under "removeMembers".
        call("removeMembers", ServiceResponse.class, callback, "argu", argu);
    }

    public void setRole(String userId, String role, ResponseCallback<ApiResponseStatus> callback) {
        // role is a plain String here, while getGroupUsers filters by the eGroupRole enum.
        call("setRole", ApiResponseStatus.class, callback, "userId", userId, "role", role);
    }

    public void bindCourse(String groupId, String courseId, ResponseCallback<ServiceResponse> callback) {
        // Sends the groupId and courseId pair.
        call("bindCourse", ServiceResponse.class, callback, "groupId", groupId, "courseId", courseId);
    }

    public void getGroupUsers(String groupId, eGroupQueryType queryType, eQueryActiveType activeType,
                              eSearchUserType searchType, String tagId, boolean onlyValid, eGroupRole role,
                              String keyword, int skip, int limit, ResponseCallback<UserListResponse> callback) {
        // Ten filters go out under their own keys in one request; tagId is the one
        // getGroupUsersPeriod does not send.
        call("getGroupUsers", UserListResponse.class, callback, "groupId", groupId, "queryType", queryType,
                "activeType", activeType, "searchType", searchType, "tagId", tagId, "onlyValid", onlyValid,
                "role", role, "keyword", keyword, "skip", skip, "limit", limit);
    }

    /** Like getGroupUsers, with each user's remaining class periods. */
    public void getGroupUsersPeriod(String groupId, eGroupQueryType queryType, eQueryActiveType activeType,
                                    eSearchUserType searchType, boolean onlyValid, eGroupRole role, String keyword,
                                    int skip, int limit, ResponseCallback<UsersPeriodResponse> callback) {
        // Same keys as getGroupUsers minus tagId; the answer class UsersPeriodResponse comes from
        // the user model package.
        call("getGroupUsersPeriod", UsersPeriodResponse.class, callback, "groupId", groupId, "queryType", queryType,
                "activeType", activeType, "searchType", searchType, "onlyValid", onlyValid, "role", role,
                "keyword", keyword, "skip", skip, "limit", limit);
    }

    public void listClassPapers(String groupId, eQueryMeidaType mediaType, int skip, int limit, String keyword,
                                ResponseCallback<PapersResponse> callback) {
        // Same filters as ShareService's group listShares, but paged by skip/limit and sent as
        // "listClassPapers".
        call("listClassPapers", PapersResponse.class, callback, "groupId", groupId, "mediaType", mediaType,
                "skip", skip, "limit", limit, "keyword", keyword);
    }

    public void listFolderItems(String shareId, ResponseCallback<ServiceResponse> callback) {
        // Sends shareId alone; the answer is a plain ServiceResponse.
        call("listFolderItems", ServiceResponse.class, callback, "shareId", shareId);
    }

    public void updateSerialNumber(String groupId, String shareId, String serialNumber, eQueryMeidaType mediaType,
                                   ResponseCallback<ServiceResponse> callback) {
        // Sends serialNumber with both groupId and shareId. updateSerialByShare sends only the
        // shareId and number, and updateSerial addresses a contentId instead of a share.
        call("updateSerialNumber", ServiceResponse.class, callback, "groupId", groupId, "shareId", shareId,
                "serialNumber", serialNumber, "mediaType", mediaType);
    }

    public void fetchCoursewareInfo(String contentId, ResponseCallback<ServiceResponse> callback) {
        // Sends contentId alone; the answer is a plain ServiceResponse.
        call("fetchCoursewareInfo", ServiceResponse.class, callback, "contentId", contentId);
    }

    // ---- papers (曲谱 / 试卷) ----

    public void listMyPapers(int skip, int limit, String keyword, eCategoryType category,
                             ResponseCallback<PapersResponse> callback) {
        // listMyPapers and listSchoolPapers send the same four keys and differ only by operation
        // name.
        call("listMyPapers", PapersResponse.class, callback, "skip", skip, "limit", limit, "keyword", keyword,
                "category", category);
    }

    public void listSchoolPapers(int skip, int limit, String keyword, eCategoryType category,
                                 ResponseCallback<PapersResponse> callback) {
        // Same keys as listMyPapers, under "listSchoolPapers".
        call("listSchoolPapers", PapersResponse.class, callback, "skip", skip, "limit", limit, "keyword", keyword,
                "category", category);
    }

    public void updateSerial(String contentId, eContentType contentType, String serialNumber, eCategoryType category,
                             ResponseCallback<ServiceResponse> callback) {
        // Addresses content by contentId and contentType rather than by share.
        call("updateSerial", ServiceResponse.class, callback, "contentId", contentId, "contentType", contentType,
                "serialNumber", serialNumber, "category", category);
    }

    public void updateSerialByShare(String shareId, String serialNumber, ResponseCallback<ServiceResponse> callback) {
        // Sends the shareId and serialNumber, with no group or media type.
        call("updateSerialByShare", ServiceResponse.class, callback, "shareId", shareId, "serialNumber", serialNumber);
    }

    public void getCategories(eCategoryType type, int skip, int limit, ResponseCallback<CategoriesResponse> callback) {
        // Paged by skip/limit within one category type.
        call("getCategories", CategoriesResponse.class, callback, "type", type, "skip", skip, "limit", limit);
    }

    /** The shares put into a category (shared to it as its destId). */
    public void getCategoryShares(String categoryId, int skip, int limit, ResponseCallback<com.quanevan.service.social.model.SharesResponse> callback) {
        // The answer class is written fully qualified, though SharesResponse is the same class
        // ShareService imports.
        call("getCategoryShares", com.quanevan.service.social.model.SharesResponse.class, callback, "categoryId", categoryId, "skip", skip, "limit", limit);
    }

    // ---- AI-generated content (agc) ----

    public void getAgc(eContentType contentType, String contentId, ResponseCallback<AgcResponse> callback) {
        // fetchAgc, getAgcContent and fetchAgcDetail all forward to this method, as does
        // ShareService.fetchAgcContent through ServiceHub.
        call("getAgc", AgcResponse.class, callback, "contentType", contentType, "contentId", contentId);
    }

    public void fetchAgc(eContentType contentType, String contentId, ResponseCallback<AgcResponse> callback) {
        // Alias with getAgc's own argument order.
        getAgc(contentType, contentId, callback);
    }

    public void getAgcContent(eContentType contentType, String contentId, ResponseCallback<AgcResponse> callback) {
        // Alias with getAgc's own argument order.
        getAgc(contentType, contentId, callback);
    }

    public void fetchAgcDetail(String contentId, eContentType contentType, ResponseCallback<AgcResponse> callback) {
        // This alias takes contentId first and contentType second, the reverse of getAgc, and
        // swaps them back when forwarding.
        getAgc(contentType, contentId, callback);
    }

    /** Saves a work (new when it has no id yet); the answer holds the saved work with its id. */
    public void saveAgc(SAgcContent content, ResponseCallback<AgcResponse> callback) {
        // The whole SAgcContent goes out under "content".
        call("saveAgc", AgcResponse.class, callback, "content", content);
    }

    /** Hands the saved work contentId in as the answer to the practice task taskId. */
    public void submitPracticeAnswer(String taskId, String contentId, ResponseCallback<ServiceResponse> callback) {
        // Sends the taskId and contentId pair.
        call("submitPracticeAnswer", ServiceResponse.class, callback, "taskId", taskId, "contentId", contentId);
    }

    // ---- users ----

    public void getUserInfo(String userId, ResponseCallback<UserInfoResponse> callback) {
        // Sends no social request: it forwards to ServiceHub.userService.getUserInfo with the same
        // callback.
        ServiceHub.userService.getUserInfo(userId, callback);
    }

    public void getAchievement(String userId, ResponseCallback<GetAchievementResponse> callback) {
        // Sends userId alone and reads the answer into GetAchievementResponse.
        call("getAchievement", GetAchievementResponse.class, callback, "userId", userId);
    }

    public void getUserRecords(String userId, int offset, int limit, ResponseCallback<UserRecordResponse> callback) {
        // Paged with an offset/limit pair, a third naming beside skip/limit and pageIndex/pageSize
        // in this class.
        call("getUserRecords", UserRecordResponse.class, callback, "userId", userId, "offset", offset, "limit", limit);
    }

    public void getStudentPeriod(String userId, eGoodsSourceType sourceType, ResponseCallback<StuPeriodResponse> callback) {
        // sourceType is an enum from the order model package.
        call("getStudentPeriod", StuPeriodResponse.class, callback, "userId", userId, "sourceType", sourceType);
    }

    /** Sends the renewal reminder to each of the students (their course warnings then count as reminded today). */
    public void pushWarnings(com.quanevan.service.social.model.gson_WarnPushArgu argu, ResponseCallback<ServiceResponse> callback) {
        // The whole argument object goes out under "argu"; its class is written fully qualified.
        call("pushWarnings", ServiceResponse.class, callback, "argu", argu);
    }

    public void getCourseWarnings(Map<String, String> params, ResponseCallback<WarningResponse> callback) {
        // The whole map goes under one "params" key rather than one key per entry, so its keys are
        // not fixed by this signature.
        call("getCourseWarnings", WarningResponse.class, callback, "params", params);
    }

    public void getSummaries(int pageIndex, int pageSize, ResponseCallback<SumsPointsResponse> callback) {
        // Paged by pageIndex/pageSize, like getTeacherPoints.
        call("getSummaries", SumsPointsResponse.class, callback, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    public void getTeacherPoints(String teacherId, int pageIndex, int pageSize,
                                 ResponseCallback<STeacherPointsResponse> callback) {
        // teacherId goes out with the same pageIndex/pageSize pair as getSummaries.
        call("getTeacherPoints", STeacherPointsResponse.class, callback, "teacherId", teacherId,
                "pageIndex", pageIndex, "pageSize", pageSize);
    }

    // ---- sharing and binding ----

    public void share(ShareOption option, ResponseCallback<ServiceResponse> callback) {
        // Forwards to ShareService.addShare, so this request is built by the service given
        // "share".
        ServiceHub.shareService.addShare(option, callback);
    }

    public void bindBook(String contentId, eBindType type, ResponseCallback<BindBookResponse> callback) {
        // The answer is read into BindBookResponse.
        call("bindBook", BindBookResponse.class, callback, "contentId", contentId, "type", type);
    }

    public void bind(String contentId, eBindType type, ResponseCallback<ServiceResponse> callback) {
        // Adapts the callback as shareDorredexToSchool does: callback::onResponse receives the
        // BindBookResponse as a ServiceResponse.
        bindBook(contentId, type, callback::onResponse);
    }

    /** The book of this kind that the user bound last (its contentId), or none. */
    public void getBindBook(eBindType type, ResponseCallback<BindBookResponse> callback) {
        // Sends only the bind type, with no contentId.
        call("getBindBook", BindBookResponse.class, callback, "type", type);
    }

    /**
     * Asks whether the signed-in user may create content now; code -2 means no, with the reason
     * in the message.
     */
    public void check(ResponseCallback<ServiceResponse> callback) {
        // The Java name is check but the operation sent is "checkStatus", with no key/value pairs.
        call("checkStatus", ServiceResponse.class, callback);
    }

    /**
     * The answer to getCheckPubDorredexState: onCheck is false until the check has started;
     * errorMessage says why a failed check failed.
     */
    public static class PubDorredexStateResponse extends ServiceResponse {
        /**
         * false until the check has started, as the class comment says.
         */
        public boolean onCheck;
        /**
         * The check's record status, typed by the task model's eRecordStatus.
         */
        public eRecordStatus recordStatus;
        /**
         * Holds the reason when the check failed.
         */
        public String errorMessage;
    }

    /** The answer to createGroup: the new group and its id. */
    public static class CreateGroupResponse extends ServiceResponse {
        /**
         * The new group's id.
         */
        public String groupId;
        /**
         * The new group's info as an SGroupInfo.
         */
        public SGroupInfo group;
    }
}
