/*
 * Client-side wrapper for the media service. Each method either builds one request itself or
 * delegates to another method here. To build a request, it hands the inherited call a remote
 * method name, the response type, the callback and then alternating name/value pairs. Four methods
 * forward to a sibling: loadChapters, loadLessonsOfChapter, the two-argument getSimpleLessons and
 * getRelatedLessons. The class holds no fields and imposes no call order. Paging is not uniform:
 * methods take pageIndex and pageSize, skip and limit, page and pageSize, or skip and count.
 */
package com.quanevan.service.media;

import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ChapterLessonRelationshipResponse;
import com.quanevan.service.media.model.ChaptersResponse;
import com.quanevan.service.media.model.ExtendConfig;
import com.quanevan.service.media.model.GetMediaResponse;
import com.quanevan.service.media.model.GetShowDetailResponse;
import com.quanevan.service.media.model.LessonResponse;
import com.quanevan.service.media.model.MediasResponse;
import com.quanevan.service.media.model.PagesResponse;
import com.quanevan.service.media.model.RelatedLessonResponse;
import com.quanevan.service.media.model.ShowListResponse;
import com.quanevan.service.media.model.SimpleLessonResponse;
import com.quanevan.service.media.model.WordsResponse;
import com.quanevan.service.media.model.eMyMediaQueryType;
import com.quanevan.service.social.model.CoursewareListResponse;
import com.quanevan.service.social.model.LessonExamCountResponse;
import com.quanevan.service.social.model.PapersResponse;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.musicplaylist.AddMusicArgu;
import com.quanevan.service.social.model.musicplaylist.AddMusicResponse;
import com.quanevan.service.social.model.musicplaylist.DeleteMusicArgu;
import com.quanevan.service.social.model.musicplaylist.MusicPlayHistoryResponse;
import com.quanevan.service.social.model.musicplaylist.MusicPlaylistResponse;
import com.quanevan.service.social.model.musicplaylist.MusicResponse;
import com.quanevan.service.social.model.musicplaylist.PlayRecordArgu;

import progress.ProgressListener;

import java.util.List;

/**
 * The media service: books (media), their chapters, lessons and pages, shows, coursewares and the
 * music playlists.
 */
public class MediaService extends ServiceBase {
    /**
     * Hands "media" to ServiceBase; every request below is made through that base, so this string
     * is shared by all of them.
     */
    public MediaService() {
        super("media");
    }

    // ---- media lists ----

    public void getMedia(String mediaId, String shareId, ResponseCallback<GetMediaResponse> callback) {
        // Both ids go as named pairs, mediaId first, with no checks in this method.
        call("getMedia", GetMediaResponse.class, callback, "mediaId", mediaId, "shareId", shareId);
    }

    /** label filters by category label; null for all. */
    public void getMedias(eBookType bookType, eMyMediaQueryType queryType, int pageIndex, int pageSize, String label,
                          ResponseCallback<MediasResponse> callback) {
        // pageIndex and pageSize are forwarded untouched, so negative or zero values reach the
        // service as they are; label is sent as the last pair.
        call("getMedias", MediasResponse.class, callback, "bookType", bookType, "queryType", queryType,
                "pageIndex", pageIndex, "pageSize", pageSize, "label", label);
    }

    public void getPapers(eBookType bookType, int pageIndex, int pageSize, String label, String ownerId,
                          ResponseCallback<PapersResponse> callback) {
        // Same bookType, paging and label pairs as getMedias, minus queryType and plus ownerId,
        // and the answer type is PapersResponse.
        call("getPapers", PapersResponse.class, callback, "bookType", bookType, "pageIndex", pageIndex,
                "pageSize", pageSize, "label", label, "ownerId", ownerId);
    }

    public void getShows(eContentType contentType, int pageIndex, int pageSize, ResponseCallback<ShowListResponse> callback) {
        // contentType accepts any eContentType constant, None included; pageIndex and pageSize are
        // passed on unchanged.
        call("getShows", ShowListResponse.class, callback, "contentType", contentType, "pageIndex", pageIndex,
                "pageSize", pageSize);
    }

    public void getShowDetail(String showId, eContentType contentType, ResponseCallback<GetShowDetailResponse> callback) {
        // showId and contentType are sent together as two pairs, and neither is checked here.
        call("getShowDetail", GetShowDetailResponse.class, callback, "showId", showId, "contentType", contentType);
    }

    // ---- chapters and lessons ----

    public void getChapters(String mediaId, int skip, int limit, ResponseCallback<ChaptersResponse> callback) {
        // skip and limit go through unchanged; for the third page of 10 chapters, pass skip 20 and
        // limit 10.
        call("getChapters", ChaptersResponse.class, callback, "mediaId", mediaId, "skip", skip, "limit", limit);
    }

    public void loadChapters(String mediaId, int skip, int limit, ResponseCallback<ChaptersResponse> callback) {
        // Forwards all four arguments unchanged, so loadChapters and getChapters send the
        // identical getChapters request.
        getChapters(mediaId, skip, limit, callback);
    }

    /** The lessons of a chapter; keyword filters them by title. */
    public void getLessons(String chapterId, String keyword, int skip, int limit,
                           ResponseCallback<SimpleLessonResponse> callback) {
        // The remote method is getChapterLessons; Java picks this getLessons overload from its
        // String, String, int, int signature and the SimpleLessonResponse callback.
        call("getChapterLessons", SimpleLessonResponse.class, callback, "chapterId", chapterId, "keyword", keyword,
                "skip", skip, "limit", limit);
    }

    public void loadLessonsOfChapter(String chapterId, String keyword, int skip, int limit,
                                     ResponseCallback<SimpleLessonResponse> callback) {
        // Forwards unchanged to the chapter overload of getLessons, so it too sends
        // getChapterLessons.
        getLessons(chapterId, keyword, skip, limit, callback);
    }

    /** The lessons of a media, in full. */
    public void getLessons(int skip, int limit, String mediaId, String keyword, ResponseCallback<LessonResponse> callback) {
        // Ints come first here, the reverse of the chapter overload, and the remote method is
        // getMediaLessons; swapping the argument order selects a different overload.
        call("getMediaLessons", LessonResponse.class, callback, "skip", skip, "limit", limit, "mediaId", mediaId,
                "keyword", keyword);
    }

    /** One lesson; version null means the newest. */
    public void getLessons(String lessonId, String version, ResponseCallback<LessonResponse> callback) {
        // Told apart from the other overloads by its two String arguments and LessonResponse
        // callback; the remote method is getLesson, singular.
        call("getLesson", LessonResponse.class, callback, "lessonId", lessonId, "version", version);
    }

    /**
     * One lesson of the edu kind at version. The answer is small, so the listener has no
     * progress to be told of.
     */
    public void getEduLesson(String lessonId, int version, ProgressListener listener,
                             ResponseCallback<LessonResponse> callback) {
        // version is an int here, while the getLesson overload takes it as a String, and the
        // remote method is getEduLesson.
        call("getEduLesson", LessonResponse.class, callback, "lessonId", lessonId, "version", version);
    }

    /** The lessons of a media, titles only (skip 0, limit 0: all of them). */
    public void getSimpleLessons(int skip, int limit, String mediaId, String keyword,
                                 ResponseCallback<SimpleLessonResponse> callback) {
        // Same pairs in the same order as getMediaLessons, but the remote method is
        // getSimpleLessons and the answer type is SimpleLessonResponse.
        call("getSimpleLessons", SimpleLessonResponse.class, callback, "skip", skip, "limit", limit,
                "mediaId", mediaId, "keyword", keyword);
    }

    public void getSimpleLessons(String mediaId, String keyword, ResponseCallback<SimpleLessonResponse> callback) {
        // Fixes skip and limit at 0, the combination documented above as returning every lesson.
        getSimpleLessons(0, 0, mediaId, keyword, callback);
    }

    /** Searches the lessons of a media (of one chapter when chapterId is set) by keyword. */
    public void searchLessons(int skip, int limit, String mediaId, String keyword, String chapterId,
                              ResponseCallback<SimpleLessonResponse> callback) {
        // Pairs follow getSimpleLessons with chapterId appended after keyword; the remote method
        // is searchLessons.
        call("searchLessons", SimpleLessonResponse.class, callback, "skip", skip, "limit", limit, "mediaId", mediaId,
                "keyword", keyword, "chapterId", chapterId);
    }

    public void getPages(String lessonId, int page, int pageSize, ResponseCallback<PagesResponse> callback) {
        // Paging here is page and pageSize instead of skip and limit; both are forwarded
        // unchanged.
        call("getPages", PagesResponse.class, callback, "lessonId", lessonId, "page", page, "pageSize", pageSize);
    }

    public void getRelated(String lessonId, ResponseCallback<RelatedLessonResponse> callback) {
        // Sends getRelatedLessons, the name of the alias below rather than of this method.
        call("getRelatedLessons", RelatedLessonResponse.class, callback, "lessonId", lessonId);
    }

    public void getRelatedLessons(String lessonId, ResponseCallback<RelatedLessonResponse> callback) {
        // Forwards to getRelated, so both names end in the same getRelatedLessons request.
        getRelated(lessonId, callback);
    }

    public void getChapterLessonRelationship(String contentId, ResponseCallback<ChapterLessonRelationshipResponse> callback) {
        // contentId is the only pair; the Java and remote names match.
        call("getChapterLessonRelationship", ChapterLessonRelationshipResponse.class, callback, "contentId", contentId);
    }

    public void lessonWords(String lessonId, ResponseCallback<WordsResponse> callback) {
        // Only lessonId is sent; there are no paging pairs, unlike the lesson lists above.
        call("lessonWords", WordsResponse.class, callback, "lessonId", lessonId);
    }

    /** How many exercises the lesson range of the task holds. */
    public void requestExamCount(STaskSetting task, ResponseCallback<LessonExamCountResponse> callback) {
        // The whole STaskSetting goes as one task pair; the Java name requestExamCount maps to the
        // remote getExamCount.
        call("getExamCount", LessonExamCountResponse.class, callback, "task", task);
    }

    public void requestVideoCount(STaskSetting task, ResponseCallback<LessonExamCountResponse> callback) {
        // Same task pair and LessonExamCountResponse type as requestExamCount; only the remote
        // method, getVideoCount, differs.
        call("getVideoCount", LessonExamCountResponse.class, callback, "task", task);
    }

    public void updateExtendConfig(ExtendConfig config, ResponseCallback<ServiceResponse> callback) {
        // InstService sends a request of the same remote name, but this one goes through the media
        // service with an ExtendConfig under config.
        call("updateExtendConfig", ServiceResponse.class, callback, "config", config);
    }

    // ---- coursewares ----

    public void add(String contentId, List<SCoursewares> coursewares, ResponseCallback<ApiResponseStatus> callback) {
        // The Java name add maps to the remote addCoursewares; the whole list travels as one
        // coursewares pair next to contentId.
        call("addCoursewares", ApiResponseStatus.class, callback, "contentId", contentId, "coursewares", coursewares);
    }

    /** A page of the coursewares in folder coursewareId; name filters them. */
    public void fetchCoursewarePage(String coursewareId, String name, int skip, int count,
                                    ResponseCallback<CoursewareListResponse> callback) {
        // Paging is skip and count; for the second page of 15, pass skip 15 and count 15.
        call("fetchCoursewarePage", CoursewareListResponse.class, callback, "coursewareId", coursewareId,
                "name", name, "skip", skip, "count", count);
    }

    /**
     * A bare null as the second argument does not compile, because it fits both this String
     * overload and the eAgcType one; cast it to choose.
     */
    public void fetchMyCoursewarePage(String coursewareId, String name, int skip, int count,
                                      ResponseCallback<CoursewareListResponse> callback) {
        call("fetchMyCoursewarePage", CoursewareListResponse.class, callback, "coursewareId", coursewareId,
                "name", name, "skip", skip, "count", count);
    }

    /** A page of the user's coursewares in folder coursewareId, only the works of agcType (all when null). */
    public void fetchMyCoursewarePage(String coursewareId, eAgcType agcType, int skip, int count,
                                      ResponseCallback<CoursewareListResponse> callback) {
        // Same remote method as the String overload, but the filter pair is agcType instead of
        // name.
        call("fetchMyCoursewarePage", CoursewareListResponse.class, callback, "coursewareId", coursewareId,
                "agcType", agcType, "skip", skip, "count", count);
    }

    public void sortMyCourseware(String coursewareId, eContentType contentType, String contentId, String sortWeight,
                                 ResponseCallback<ServiceResponse> callback) {
        // sortWeight is a String and is forwarded as text; nothing here parses or checks it.
        call("sortMyCourseware", ServiceResponse.class, callback, "coursewareId", coursewareId,
                "contentType", contentType, "contentId", contentId, "sortWeight", sortWeight);
    }

    public void sortGroupCourseware(String coursewareId, eContentType contentType, String contentId, String sortWeight,
                                    ResponseCallback<ServiceResponse> callback) {
        // Same pairs as sortMyCourseware; only the remote method differs.
        call("sortGroupCourseware", ServiceResponse.class, callback, "coursewareId", coursewareId,
                "contentType", contentType, "contentId", contentId, "sortWeight", sortWeight);
    }

    // ---- music playlists ----

    public void getMusicPlaylists(ResponseCallback<MusicPlaylistResponse> callback) {
        // No arguments besides the callback.
        call("getMusicPlaylists", MusicPlaylistResponse.class, callback);
    }

    public void getMusics(int musicPlaylistId, ResponseCallback<MusicResponse> callback) {
        // musicPlaylistId is an int, unlike the String ids the other methods of this class take.
        call("getMusics", MusicResponse.class, callback, "musicPlaylistId", musicPlaylistId);
    }

    public void addMusic(AddMusicArgu argu, ResponseCallback<AddMusicResponse> callback) {
        // The whole AddMusicArgu travels as a single argu pair.
        call("addMusic", AddMusicResponse.class, callback, "argu", argu);
    }

    /** Adds the musics of a playlist that does not exist yet, creating it. */
    public void importMusic(AddMusicArgu argu, ResponseCallback<AddMusicResponse> callback) {
        // Same argument and answer types as addMusic; only the remote method, importMusic,
        // differs.
        call("importMusic", AddMusicResponse.class, callback, "argu", argu);
    }

    public void deleteMusic(DeleteMusicArgu argu, ResponseCallback<ServiceResponse> callback) {
        // The callback gets the base ServiceResponse type rather than a specific response class.
        call("deleteMusic", ServiceResponse.class, callback, "argu", argu);
    }

    public void addPlayRecord(PlayRecordArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Like deleteMusic: one argu pair in and the base ServiceResponse type out.
        call("addPlayRecord", ServiceResponse.class, callback, "argu", argu);
    }

    public void getPlayHistory(ResponseCallback<MusicPlayHistoryResponse> callback) {
        // No arguments besides the callback; the answer type is MusicPlayHistoryResponse.
        call("getPlayHistory", MusicPlayHistoryResponse.class, callback);
    }
}
