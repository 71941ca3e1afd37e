/*
 * Wraps the "share" service as thin void methods, so each result reaches the caller only through
 * its callback. Each method hands ServiceBase.call an operation name, the class to read the answer
 * into, the caller's callback and alternating key/value pairs. The first half covers shares to
 * groups, friends and users, with several paged lookups that use different paging pairs. The
 * second half edits a draft of an assigned dorredex. createDraft and getUncommitDraft take a
 * shareId, while the other draft methods take a draftId or an argument object. fetchAgcContent
 * does not build a share request but forwards to ServiceHub.socialService, and SocialService.share
 * forwards back here to addShare.
 */
package com.quanevan.service.social;

import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.AgcResponse;
import com.quanevan.service.social.model.AssignedSharesResponse;
import com.quanevan.service.social.model.CoursewareListResponse;
import com.quanevan.service.social.model.DorreDexDayResponse;
import com.quanevan.service.social.model.SerialDaysResponse;
import com.quanevan.service.social.model.ExerciseInfoResponse;
import com.quanevan.service.social.model.PapersResponse;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SharesResponse;
import com.quanevan.service.social.model.eDorredexDoneStatus;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.eQueryMeidaType;
import com.quanevan.service.social.model.eUserShareRankType;
import com.quanevan.service.social.model.task.CreateShareDraftResponse;
import com.quanevan.service.social.model.task.DorredexShareContentResponse;
import com.quanevan.service.social.model.task.DorredexShareDraftArgu;
import com.quanevan.service.social.model.task.DraftAddDaysArgu;
import com.quanevan.service.social.model.task.DraftDelDaysArgu;
import com.quanevan.service.social.model.task.ShareSourceResponse;
import com.quanevan.service.social.model.task.UncommitShareDraftResponse;
import com.quanevan.service.social.model.task.UpdateShareResponse;

import java.util.List;

/**
 * The share service: what teachers share to groups and users (books, papers, coursewares,
 * assigned dorredex), and the drafts of assigned dorredex before they are committed.
 */
public class ShareService extends ServiceBase {
    public ShareService() {
        // Hands "share" to ServiceBase as the service name, the way SocialService hands it
        // "social".
        super("share");
    }

    // ---- shares ----

    public void addShare(ShareOption option, ResponseCallback<ServiceResponse> callback) {
        // The whole ShareOption goes under the single key "option"; SocialService.share reaches
        // this operation through this method.
        call("addShare", ServiceResponse.class, callback, "option", option);
    }

    public void shareMediaToGroup(String mediaId, ShareOption.eShareType shareType, String groupId,
                                  eContentType contentType, ResponseCallback<ServiceResponse> callback) {
        // shareType and contentType are sent as enum values next to the two ids; no argument is
        // checked before the call.
        call("shareMediaToGroup", ServiceResponse.class, callback, "mediaId", mediaId, "shareType", shareType,
                "groupId", groupId, "contentType", contentType);
    }

    public void shareLessonToGroup(String mediaId, String lessonId, String groupId,
                                   ResponseCallback<ServiceResponse> callback) {
        // Same shape as shareMediaToGroup, with a lessonId added and no share or content type.
        call("shareLessonToGroup", ServiceResponse.class, callback, "mediaId", mediaId, "lessonId", lessonId,
                "groupId", groupId);
    }

    /** Shares a media to friends; the answer carries its content. */
    public void shareMedia(String mediaId, eContentType contentType, ResponseCallback<AgcResponse> callback) {
        // Unlike the group shares this names no target, and its answer is read into AgcResponse,
        // the class getAgc in SocialService also answers with.
        call("shareMedia", AgcResponse.class, callback, "mediaId", mediaId, "contentType", contentType);
    }

    public void fetchAgcContent(eContentType contentType, String contentId, ResponseCallback<AgcResponse> callback) {
        // Builds no request of its own: it forwards to SocialService.getAgc, in the same argument
        // order, so the request is made by the service whose ServiceBase was given "social".
        ServiceHub.socialService.getAgc(contentType, contentId, callback);
    }

    public void deleteShare(String shareId, ResponseCallback<ApiResponseStatus> callback) {
        // The answer is read into ApiResponseStatus rather than ServiceResponse.
        call("deleteShare", ApiResponseStatus.class, callback, "shareId", shareId);
    }

    /** The shares of a group; keyword filters them by title. */
    public void listShares(String groupId, eQueryMeidaType mediaType, int pageIndex, int pageSize, String keyword,
                           ResponseCallback<PapersResponse> callback) {
        // The Java name and the operation differ: this overload sends "listGroupShares" and the
        // teacher overload sends "listTeacherShares". The compiler tells them apart by the second
        // parameter's type and by their six and five parameters.
        call("listGroupShares", PapersResponse.class, callback, "groupId", groupId, "mediaType", mediaType,
                "pageIndex", pageIndex, "pageSize", pageSize, "keyword", keyword);
    }

    /** The coursewares a teacher shared. */
    public void listShares(String teacherShareId, String keyword, int pageIndex, int pageSize,
                           ResponseCallback<CoursewareListResponse> callback) {
        // Here keyword comes before the paging pair, the reverse of the group overload.
        call("listTeacherShares", CoursewareListResponse.class, callback, "teacherShareId", teacherShareId,
                "keyword", keyword, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    public void getUserShares(String userId, eUserShareRankType rankType, eQueryMeidaType mediaType, int skip,
                              int limit, ResponseCallback<SharesResponse> callback) {
        // Paging is skip/limit, an item offset and count, rather than listShares'
        // pageIndex/pageSize; the third page of 20 items is skip 40, limit 20.
        call("getUserShares", SharesResponse.class, callback, "userId", userId, "rankType", rankType,
                "mediaType", mediaType, "skip", skip, "limit", limit);
    }

    public void queryGroupShares(String groupId, eQueryMeidaType mediaType, String keyword, int skip, int limit,
                                 String searchName, eDorredexType dorredexType, eDorredexDoneStatus doneStatus,
                                 ResponseCallback<SharesResponse> callback) {
        // All eight filters, including the dorredex type and done status, go out in one request
        // under their own keys.
        call("queryGroupShares", SharesResponse.class, callback, "groupId", groupId, "mediaType", mediaType,
                "keyword", keyword, "skip", skip, "limit", limit, "searchName", searchName,
                "dorredexType", dorredexType, "doneStatus", doneStatus);
    }

    /** The dorredex shares userId assigned, between start and end (positions in the list). */
    public void queryAssignedShares(String userId, int start, int end, String status, String keyword,
                                    eDorredexType dorredexType, String groupId, eDorredexDoneStatus doneStatus,
                                    String startDate, String endDate,
                                    ResponseCallback<AssignedSharesResponse> callback) {
        // Unlike queryGroupShares, this takes a start/end position range instead of skip/limit and
        // adds a startDate/endDate window. The dates are Strings.
        call("queryAssignedShares", AssignedSharesResponse.class, callback, "userId", userId, "start", start,
                "end", end, "status", status, "keyword", keyword, "dorredexType", dorredexType, "groupId", groupId,
                "doneStatus", doneStatus, "startDate", startDate, "endDate", endDate);
    }

    /** One page of the exercises of a media; pageSize is the page length. */
    public void loadExercises(int pageIndex, int pageSize, String alias, String mediaId, String title, String url,
                              ResponseCallback<ExerciseInfoResponse> callback) {
        // alias, title and url go out with the page request next to mediaId.
        call("loadExercises", ExerciseInfoResponse.class, callback, "pageIndex", pageIndex, "pageSize", pageSize,
                "alias", alias, "mediaId", mediaId, "title", title, "url", url);
    }

    /** The number of days of a shared serial task. */
    public void getSerialDays(String shareId, ResponseCallback<SerialDaysResponse> callback) {
        // Read into SerialDaysResponse, keyed only by shareId.
        call("getSerialDays", SerialDaysResponse.class, callback, "shareId", shareId);
    }

    public void getShareSource(String shareId, ResponseCallback<ShareSourceResponse> callback) {
        // Keyed by shareId like getSerialDays; the answer class is ShareSourceResponse.
        call("getShareSource", ShareSourceResponse.class, callback, "shareId", shareId);
    }

    // ---- drafts of an assigned dorredex ----

    public void createDraft(String shareId, ResponseCallback<CreateShareDraftResponse> callback) {
        // createDraft and getUncommitDraft are the only draft calls keyed by shareId; the rest
        // address the draft by draftId or inside an argument object.
        call("createDraft", CreateShareDraftResponse.class, callback, "shareId", shareId);
    }

    public void getUncommitDraft(String shareId, ResponseCallback<UncommitShareDraftResponse> callback) {
        // Same shareId key as createDraft, but read into UncommitShareDraftResponse.
        call("getUncommitDraft", UncommitShareDraftResponse.class, callback, "shareId", shareId);
    }

    public void commitDraft(String draftId, ResponseCallback<UpdateShareResponse> callback) {
        // The answer is UpdateShareResponse, the same class SocialService.assignDorredex answers
        // with.
        call("commitDraft", UpdateShareResponse.class, callback, "draftId", draftId);
    }

    public void deleteDraft(String draftId, ResponseCallback<ServiceResponse> callback) {
        // deleteDraft and commitDraft both take only the draftId.
        call("deleteDraft", ServiceResponse.class, callback, "draftId", draftId);
    }

    public void updateDraft(String draftId, DorredexShareDraftArgu argu, ResponseCallback<ServiceResponse> callback) {
        // The whole DorredexShareDraftArgu is sent under "argu" beside the draftId.
        call("updateDraft", ServiceResponse.class, callback, "draftId", draftId, "argu", argu);
    }

    public void getDraftDays(String draftId, ResponseCallback<DorreDexDayResponse> callback) {
        // Answers with DorreDexDayResponse, the class SocialService.getDorredexDays uses for a
        // dorredex.
        call("getDraftDays", DorreDexDayResponse.class, callback, "draftId", draftId);
    }

    public void getShareContent(String draftId, int day, ResponseCallback<DorredexShareContentResponse> callback) {
        // day picks one day of the draft and is an int here.
        call("getShareContent", DorredexShareContentResponse.class, callback, "draftId", draftId, "day", day);
    }

    public void addDays(DraftAddDaysArgu argu, ResponseCallback<ServiceResponse> callback) {
        // The operation names carry a Draft prefix, "addDraftDays" and "deleteDraftDays".
        // SocialService.addDays and deleteDays send "addDays" and "deleteDays" with other argument
        // classes.
        call("addDraftDays", ServiceResponse.class, callback, "argu", argu);
    }

    public void deleteDays(DraftDelDaysArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Only the DraftDelDaysArgu object is sent; it carries no separate draftId argument here.
        call("deleteDraftDays", ServiceResponse.class, callback, "argu", argu);
    }

    public void syncDays(String draftId, int startDay, List<Integer> days, boolean replace,
                         ResponseCallback<ServiceResponse> callback) {
        // The flag goes under "replace", whereas SocialService.syncDays sends its flag under
        // "isIncrement".
        call("syncDraftDays", ServiceResponse.class, callback, "draftId", draftId, "startDay", startDay,
                "days", days, "replace", replace);
    }

    /** Adds a task to the draft; the answer is the saved task with its id. */
    public void addTaskSetting(String draftId, STaskSetting setting, ResponseCallback<STaskSetting> callback) {
        // The answer is read into STaskSetting itself rather than a ServiceResponse subclass.
        call("addDraftTaskSetting", STaskSetting.class, callback, "draftId", draftId, "setting", setting);
    }

    public void updateTaskSetting(String draftId, STaskSetting setting, ResponseCallback<ServiceResponse> callback) {
        // Same draftId and setting pair as addTaskSetting, but the answer is a plain
        // ServiceResponse.
        call("updateDraftTaskSetting", ServiceResponse.class, callback, "draftId", draftId, "setting", setting);
    }

    public void deleteTaskSettings(String draftId, int day, List<String> ids, ResponseCallback<ServiceResponse> callback) {
        // Unlike SocialService.deleteTaskSettings, this also sends day with the list of ids.
        call("deleteDraftTaskSettings", ServiceResponse.class, callback, "draftId", draftId, "day", day, "ids", ids);
    }

    /** Moves the tasks with these tags from fromDay to toDay. */
    public void moveTaskSettings(String draftId, List<String> tags, int fromDay, int toDay,
                                 ResponseCallback<ServiceResponse> callback) {
        // Sends both fromDay and toDay, while SocialService.moveTaskSettings sends only the target
        // day.
        call("moveDraftTaskSettings", ServiceResponse.class, callback, "draftId", draftId, "tags", tags,
                "fromDay", fromDay, "toDay", toDay);
    }

    public void sortDraftTask(String draftId, int day, String taskId, int index, ResponseCallback<ServiceResponse> callback) {
        // index is an int here but a String in SocialService.sortDorredexTask.
        call("sortDraftTask", ServiceResponse.class, callback, "draftId", draftId, "day", day, "taskId", taskId,
                "index", index);
    }
}
