package com.quanevan.service.common;

import com.quanevan.service.media.MediaService;
import com.quanevan.service.social.ShareService;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.PapersResponse;
import com.quanevan.service.social.model.course.ArrangedCourseResponse;
import com.quanevan.service.social.model.course.CourseDetailV3;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLectureArgu;

import java.util.List;

/**
 * Services as the course-arrangement and book screens reach them. shareApi and lessonApi are the
 * hub's objects; courseService is the arrangement side of the course service (lectures of an
 * arranged course).
 */
public class ApiRequests {
    public static final ArrangedCourseService courseService = new ArrangedCourseService();
    public static final ShareService shareApi = ServiceHub.shareService;
    public static final MediaService lessonApi = ServiceHub.mediaService;

    /** The lectures of an arranged course: listing, adding and deleting them. */
    public static class ArrangedCourseService extends ServiceBase {
        ArrangedCourseService() {
            super("course");
        }

        public void getArrangedCourse(String arrangedCourseId, int pageIndex, int pageSize,
                                      ResponseCallback<ArrangedCourseResponse> callback) {
            call("getArrangedCourse", ArrangedCourseResponse.class, callback, "arrangedCourseId", arrangedCourseId,
                    "pageIndex", pageIndex, "pageSize", pageSize);
        }

        /** The course a lecture belongs to. */
        public void getCourseDetail(String lectureId, ResponseCallback<CourseDetailV3> callback) {
            call("getLectureCourseDetail", CourseDetailV3.class, callback, "lectureId", lectureId);
        }

        public void addLectures(SLectureArgu argu, ResponseCallback<ServiceResponse> callback) {
            call("addLectures", ServiceResponse.class, callback, "argu", argu);
        }

        public void deleteLecture(String lectureId, ResponseCallback<ApiResponseStatus> callback) {
            call("deleteLecture", ApiResponseStatus.class, callback, "lectureId", lectureId);
        }

        /** Deletes the lecture and every later one of its course. */
        public void deleteLectureAndFollowing(String lectureId, ResponseCallback<ApiResponseStatus> callback) {
            call("deleteLectureAndFollowing", ApiResponseStatus.class, callback, "lectureId", lectureId);
        }

        /** Stores a lecture's new times and teacher. */
        public void updateLecture(SLecture lecture, ResponseCallback<ServiceResponse> callback) {
            call("updateLecture", ServiceResponse.class, callback, "lecture", lecture);
        }

        public void deleteLectures(List<String> lectureIds, ResponseCallback<ApiResponseStatus> callback) {
            call("deleteLectures", ApiResponseStatus.class, callback, "lectureIds", lectureIds);
        }

        /** Adds the contents picked to the lecture's books (课堂教材). */
        public void addLectureBooks(String lectureId, List<Paper> papers, ResponseCallback<ServiceResponse> callback) {
            call("addLectureBooks", ServiceResponse.class, callback, "lectureId", lectureId, "papers", papers);
        }

        /** The lecture's books, a page of them. */
        public void getLectureBooks(String lectureId, int skip, int limit, ResponseCallback<PapersResponse> callback) {
            call("getLectureBooks", PapersResponse.class, callback, "lectureId", lectureId, "skip", skip, "limit", limit);
        }
    }
}
