/*
 * Client for the "course" service: every public method ends in one call to the inherited call,
 * giving a remote method name, the response class, the callback and then its arguments as
 * alternating name and value pairs. The class holds no fields, so calls share no state on this
 * side; checkRemand and queryAttendance form a request-then-poll pair. Nested response classes add
 * typed fields to ServiceResponse, and CourseCardPriceResponse can also look up one card by period
 * type.
 */
package com.quanevan.service.social;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.order.model.eGoodsSourceType;
import com.quanevan.service.social.model.BillResponse;
import com.quanevan.service.social.model.IntendTraceResponse;
import com.quanevan.service.social.model.UserPeriodArgu;
import com.quanevan.service.social.model.bookclass.BCRedDot;
import com.quanevan.service.social.model.bookclass.ReservationDetailBean;
import com.quanevan.service.social.model.bookclass.ReservationRecordBean;
import com.quanevan.service.social.model.bookclass.eArrangeCourseSourseType;
import com.quanevan.service.social.model.bookclass.eReservationStatus;
import com.quanevan.service.social.model.course.ConsumptionDetailResponse;
import com.quanevan.service.social.model.course.CourseArgResponse;
import com.quanevan.service.social.model.course.CourseListResponse;
import com.quanevan.service.social.model.course.DefaultTemplateResponse;
import com.quanevan.service.social.model.course.ExceedUsersResponse;
import com.quanevan.service.social.model.course.LectureRemarkDetailResponse;
import com.quanevan.service.social.model.course.LectureUserAchieveResponse;
import com.quanevan.service.social.model.course.LectureUsersResponse;
import com.quanevan.service.social.model.course.LiveLectureResponse;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SCourseDeductionResponse;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLectureLeaveArgu;
import com.quanevan.service.social.model.course.SLectureRemarkArgu;
import com.quanevan.service.social.model.course.SLectureRemarkSubmitResponse;
import com.quanevan.service.social.model.course.SPeriodSearchParam;
import com.quanevan.service.social.model.course.eBindStatus;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.social.model.course.eLiveLectureType;
import com.quanevan.service.social.model.course.eReadType;
import com.quanevan.service.social.model.course.eRemarkType;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.service.social.model.remark.RecommendRemarkListResponse;
import com.quanevan.service.social.model.remark.eCommentType;
import com.quanevan.service.user.model.AddTraceArgu;

import java.util.List;

/**
 * The course service: courses and their lectures, lecture remarks and attendance, class-hour
 * deduction, reservations (约课), follow-up traces of prospective students, orders and bills.
 */
public class CourseService extends ServiceBase {
    public CourseService() {
        // Hands the service name "course" to ServiceBase; each method below then names only its
        // own remote method.
        super("course");
    }

    // ---- courses ----

    public void getCourseDetail(String courseId, ResponseCallback<CourseArgResponse> callback) {
        // Only the course id is sent; the details come back in CourseArgResponse.
        call("getCourseDetail", CourseArgResponse.class, callback, "courseId", courseId);
    }

    /** Stores a course's prices (its charge mode). */
    public void setCoursePrices(String courseId, List<SCourseArgu.CoursePrice> coursePrices, ResponseCallback<ServiceResponse> callback) {
        // The whole price list goes out in one call; the callback learns only success or failure,
        // since the reply is a plain ServiceResponse.
        call("setCoursePrices", ServiceResponse.class, callback, "courseId", courseId, "coursePrices", coursePrices);
    }

    /** Ends a student's course: its hours left are cleared and he takes no more lectures of it. */
    public void finishCourse(String userId, String courseId, ResponseCallback<ServiceResponse> callback) {
        // Both ids are sent because the course ends for one student only, not for the whole class.
        call("finishCourse", ServiceResponse.class, callback, "userId", userId, "courseId", courseId);
    }

    public void queryCourses(eLectureType lectureType, int skip, int limit, String keyword,
                             ResponseCallback<CourseListResponse> callback) {
        // skip and limit go out unchanged as paging values, with keyword and the lecture type
        // beside them.
        call("queryCourses", CourseListResponse.class, callback, "lectureType", lectureType, "skip", skip,
                "limit", limit, "keyword", keyword);
    }

    public void queryGroupCourses(eLectureType lectureType, int skip, int limit, String keyword, String groupId,
                                  eBindStatus bindStatus, ResponseCallback<CourseListResponse> callback) {
        // Same fields as queryCourses plus groupId and bindStatus, sent under its own method name.
        call("queryGroupCourses", CourseListResponse.class, callback, "lectureType", lectureType, "skip", skip,
                "limit", limit, "keyword", keyword, "groupId", groupId, "bindStatus", bindStatus);
    }

    public void unbindCourse(String groupId, String courseId, ResponseCallback<ServiceResponse> callback) {
        // Both ids are needed, since the link between one group and one course is what is dropped.
        call("unbindCourse", ServiceResponse.class, callback, "groupId", groupId, "courseId", courseId);
    }

    public void getCourseBookList(String courseId, int skip, int limit, ResponseCallback<CourseBookListResponse> callback) {
        // Paged with the same skip and limit pair as the course queries.
        call("getCourseBookList", CourseBookListResponse.class, callback, "courseId", courseId, "skip", skip,
                "limit", limit);
    }

    public void getCourseCardSystemPrice(eGoodsSourceType goodsType, String courseId,
                                         ResponseCallback<CourseCardPriceResponse> callback) {
        // The reply's getCourseCards then picks the card of one period type from the list
        // returned.
        call("getCourseCardSystemPrice", CourseCardPriceResponse.class, callback, "goodsType", goodsType,
                "courseId", courseId);
    }

    public void getDeduction(String courseId, String userId, String exceedPeriod,
                             ResponseCallback<SCourseDeductionResponse> callback) {
        // exceedPeriod is a String passed as given; the reply describes the deduction for this
        // student and course.
        call("getDeduction", SCourseDeductionResponse.class, callback, "courseId", courseId, "userId", userId,
                "exceedPeriod", exceedPeriod);
    }

    public void deductPeriod(UserPeriodArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Takes the same UserPeriodArgu as ignoreDeduction; the two differ only in the method name
        // sent.
        call("deductPeriod", ServiceResponse.class, callback, "argu", argu);
    }

    public void ignoreDeduction(UserPeriodArgu argu, ResponseCallback<ServiceResponse> callback) {
        call("ignoreDeduction", ServiceResponse.class, callback, "argu", argu);
    }

    // ---- lectures ----

    /** Lectures of userId between two dates (yyyy-MM-dd); lectureId narrows to one lecture. */
    public void getLectures(eArrangeCourseSourseType sourceType, String userId, eLiveLectureType lectureType,
                            String lectureId, String startDate, String endDate,
                            ResponseCallback<LecturesResponse> callback) {
        // All six values are sent as given; the reply lists SLecture entries in LecturesResponse.
        call("getLectures", LecturesResponse.class, callback, "sourceType", sourceType, "userId", userId,
                "lectureType", lectureType, "lectureId", lectureId, "startDate", startDate, "endDate", endDate);
    }

    /** A student's lesson records (his lectures of a course, with his status and the hours used). */
    public void getLessonRecords(SPeriodSearchParam param, ResponseCallback<LecturesResponse> callback) {
        // Every filter travels inside one SPeriodSearchParam, and the reply reuses
        // LecturesResponse.
        call("getLessonRecords", LecturesResponse.class, callback, "param", param);
    }

    public void getLiveLecture(String lessonId, ResponseCallback<LiveLectureResponse> callback) {
        // Keyed by lesson id rather than lecture id, unlike the other lecture calls.
        call("getLiveLecture", LiveLectureResponse.class, callback, "lessonId", lessonId);
    }

    public void getLectureUsers(String keyword, String lectureId, int skip, int limit,
                                ResponseCallback<LectureUsersResponse> callback) {
        // Paged with skip and limit; keyword is sent together with the lecture id.
        call("getLectureUsers", LectureUsersResponse.class, callback, "keyword", keyword, "lectureId", lectureId,
                "skip", skip, "limit", limit);
    }

    /** Students of the lecture whose class hours are used up. */
    public void getExceedUsers(String lectureId, ResponseCallback<ExceedUsersResponse> callback) {
        // Only the lecture id is sent; the students come back in ExceedUsersResponse.
        call("getExceedUsers", ExceedUsersResponse.class, callback, "lectureId", lectureId);
    }

    /** Records a student's attendance (present, leave, absent) for a lecture, with the periods consumed. */
    public void leaveLecture(SLectureLeaveArgu argu, ResponseCallback<ServiceResponse> callback) {
        // The attendance kind and periods travel inside SLectureLeaveArgu; the reply is plain
        // success or failure.
        call("leaveLecture", ServiceResponse.class, callback, "argu", argu);
    }

    /** One student's roll call of a lecture: who marked it, when, and the orders its class hours came from. */
    public void getConsumptionDetail(String lectureId, String studentId, ResponseCallback<ConsumptionDetailResponse> callback) {
        // Needs both ids, since one lecture holds a roll call per student.
        call("getConsumptionDetail", ConsumptionDetailResponse.class, callback, "lectureId", lectureId, "studentId", studentId);
    }

    /** Asks for the roll call of every student not yet marked; queryAttendance then tells when it is done. */
    public void checkRemand(String lectureId, ResponseCallback<ServiceResponse> callback) {
        // The reply only reports whether the request was taken, not whether the roll call is
        // finished.
        call("checkRemand", ServiceResponse.class, callback, "lectureId", lectureId);
    }

    public void queryAttendance(String lectureId, ResponseCallback<ServiceResponse> callback) {
        // Takes the same lecture id as checkRemand; its plain ServiceResponse carries the result
        // in the common status fields.
        call("queryAttendance", ServiceResponse.class, callback, "lectureId", lectureId);
    }

    // ---- lecture remarks (课堂点评) ----

    public void getDefaultTemplate(String templateId, ResponseCallback<DefaultTemplateResponse> callback) {
        // Fetches one remark template by its id.
        call("getDefaultTemplate", DefaultTemplateResponse.class, callback, "templateId", templateId);
    }

    public void getLectureRemark(String lectureId, String studentId, ResponseCallback<LectureRemarkDetailResponse> callback) {
        // The reply holds the remark for this lecture and student pair, the same pair a submitted
        // remark is about.
        call("getLectureRemark", LectureRemarkDetailResponse.class, callback, "lectureId", lectureId,
                "studentId", studentId);
    }

    /** isNew: a first remark rather than a change of one. */
    public void submitLectureRemark(SLectureRemarkArgu argu, boolean isNew,
                                    ResponseCallback<SLectureRemarkSubmitResponse> callback) {
        // The flag only picks the method name, true sending addLectureRemark and false
        // updateLectureRemark; the argument and reply type stay the same.
        call(isNew ? "addLectureRemark" : "updateLectureRemark", SLectureRemarkSubmitResponse.class, callback,
                "argu", argu);
    }

    public void listRemarks(String lectureId, eRemarkType remarkType, String userId, eReadType readType, int skip,
                            int limit, ResponseCallback<LectureUserAchieveResponse> callback) {
        // Seven values go out, with skip and limit for paging after the lecture, type, user and
        // read filters.
        call("listRemarks", LectureUserAchieveResponse.class, callback, "lectureId", lectureId,
                "remarkType", remarkType, "userId", userId, "readType", readType, "skip", skip, "limit", limit);
    }

    /** Ready-made remark texts; mine limits them to the signed-in teacher's own. */
    public void queryRemarks(int pageIndex, int pageSize, eCommentType type, boolean mine, String keyword,
                             ResponseCallback<RecommendRemarkListResponse> callback) {
        // Unlike the other lists this one pages by pageIndex and pageSize, not by skip and limit.
        call("queryRemarks", RecommendRemarkListResponse.class, callback, "pageIndex", pageIndex,
                "pageSize", pageSize, "type", type, "mine", mine, "keyword", keyword);
    }

    // ---- reservations (约课) ----

    /** Days between start and end (yyyy-MM-dd HH:mm:ss) that have reservations. */
    public void getRedDots(String start, String end, String queryType, String queryScope, String querySource,
                           String queryExtra, ResponseCallback<RedDotsResponse> callback) {
        // Delegates with eReservationStatus.all, so this is the form of getRedDotsByStatus without
        // a status filter.
        getRedDotsByStatus(start, end, eReservationStatus.all, queryType, queryScope, querySource, queryExtra, callback);
    }

    public void getRedDotsByStatus(String start, String end, eReservationStatus status, String queryType,
                                   String queryScope, String querySource, String queryExtra,
                                   ResponseCallback<RedDotsResponse> callback) {
        // Both entry points send the method name getRedDots; status is the one value that tells
        // them apart.
        call("getRedDots", RedDotsResponse.class, callback, "start", start, "end", end, "status", status,
                "queryType", queryType, "queryScope", queryScope, "querySource", querySource,
                "queryExtra", queryExtra);
    }

    /** The reservable times userId set for the day of date. */
    public void getReservationDetail(String userId, String date, ResponseCallback<ReservationDetailResponse> callback) {
        // date goes out as given; the reply wraps a single ReservationDetailBean.
        call("getReservationDetail", ReservationDetailResponse.class, callback, "userId", userId, "date", date);
    }

    /** Reservations between start and end, from position startIndex to endIndex. */
    public void getReservationRecords(String start, String end, int startIndex, int endIndex, String queryType,
                                      String querySource, String queryScope, String keyword,
                                      eReservationStatus status, String queryExtra,
                                      ResponseCallback<ReservationRecordsResponse> callback) {
        // Pages by startIndex and endIndex rather than skip and limit, with eight filter values
        // sent beside them.
        call("getReservationRecords", ReservationRecordsResponse.class, callback, "start", start, "end", end,
                "startIndex", startIndex, "endIndex", endIndex, "queryType", queryType, "querySource", querySource,
                "queryScope", queryScope, "keyword", keyword, "status", status, "queryExtra", queryExtra);
    }

    // ---- follow-up traces (跟进记录) ----

    public void getTraceList(String userId, String courseId, String studentId, boolean forStudent,
                             ResponseCallback<IntendTraceResponse> callback) {
        // Both user ids and the course id go out together with the forStudent flag.
        call("getTraceList", IntendTraceResponse.class, callback, "userId", userId, "courseId", courseId,
                "studentId", studentId, "forStudent", forStudent);
    }

    public void addTrace(AddTraceArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Takes the same AddTraceArgu as editTrace; only the method name differs.
        call("addTrace", ServiceResponse.class, callback, "argu", argu);
    }

    public void editTrace(AddTraceArgu argu, ResponseCallback<ServiceResponse> callback) {
        // Sends a whole AddTraceArgu, unlike updatePlanTrace, which sends only the time and
        // content.
        call("editTrace", ServiceResponse.class, callback, "argu", argu);
    }

    /** Moves a planned trace to time with new content. */
    public void updatePlanTrace(String traceId, String time, String content, ResponseCallback<ServiceResponse> callback) {
        // time goes out as a plain String; no format is checked here.
        call("updatePlanTrace", ServiceResponse.class, callback, "traceId", traceId, "time", time, "content", content);
    }

    /** A planned trace done: it becomes a trace record with the result written. */
    public void completeTrace(String traceId, String content, ResponseCallback<ServiceResponse> callback) {
        // Sends only the trace id and the result text; the trace turns into a record on the
        // service side.
        call("completeTrace", ServiceResponse.class, callback, "traceId", traceId, "content", content);
    }

    public void cancelTrace(String traceId, String reason, ResponseCallback<ServiceResponse> callback) {
        // The reason goes out with the trace id.
        call("cancelTrace", ServiceResponse.class, callback, "traceId", traceId, "reason", reason);
    }

    public void deleteTrace(String traceId, ResponseCallback<ServiceResponse> callback) {
        // Only the trace id is sent.
        call("deleteTrace", ServiceResponse.class, callback, "traceId", traceId);
    }

    // ---- orders and bills ----

    public void getTotalPrice(String userId, ResponseCallback<TotalPriceResponse> callback) {
        // Only the user id is sent; the total arrives as a double in TotalPriceResponse.
        call("getTotalPrice", TotalPriceResponse.class, callback, "userId", userId);
    }

    public void getBillDetail(String userId, ResponseCallback<BillResponse> callback) {
        // Only the user id is sent; the bill comes back in BillResponse.
        call("getBillDetail", BillResponse.class, callback, "userId", userId);
    }

    /** The lectures of getLectures. */
    public static class LecturesResponse extends ServiceResponse {
        /**
         * Shared by getLectures and getLessonRecords, so both fill the same list type.
         */
        public List<SLecture> lectures;
    }

    /** The first reservation of each day that has one (BCRedDot). */
    public static class RedDotsResponse extends ServiceResponse {
        /**
         * Public field that getDates returns as the same list.
         */
        public List<BCRedDot> dates;

        public List<BCRedDot> getDates() {
            return dates;
        }
    }

    public static class ReservationDetailResponse extends ServiceResponse {
        /**
         * One bean of reservable times, returned as is by getReservationCourse.
         */
        public ReservationDetailBean reservationCourse;

        public ReservationDetailBean getReservationCourse() {
            return reservationCourse;
        }
    }

    public static class ReservationRecordsResponse extends ServiceResponse {
        /**
         * The records of one requested index range, returned as is by the getter.
         */
        public List<ReservationRecordBean> reservationRecords;

        public List<ReservationRecordBean> getReservationRecords() {
            return reservationRecords;
        }
    }

    /** What a student pays in total for the courses in the cart. */
    public static class TotalPriceResponse extends ServiceResponse {
        public double totalPrice;
    }

    /** The class-hour cards a course sells, one per period type. */
    public static class CourseCardPriceResponse extends ServiceResponse {
        /**
         * One entry per period type, matched by CourseCardPrice.periodType.
         */
        public List<CourseCardPrice> courseCards;

        /** The card of periodType, or null when the course sells none for it. */
        public CourseCardPrice getCourseCards(Object periodType) {
            // A null list or a null key returns null before any loop runs.
            if (courseCards == null || periodType == null) {
                return null;
            }
            for (CourseCardPrice card : courseCards) {
                // The key is turned into text with String.valueOf, so an enum matches by its
                // toString text; for example a value printing as "hour" matches a card whose
                // periodType is "hour", and the first match wins.
                if (String.valueOf(periodType).equals(card.periodType)) {
                    return card;
                }
            }
            // Reached when no card matched the key.
            return null;
        }
    }

    /**
     * One card entry: its id, the period type it sells and its price as a double.
     */
    public static class CourseCardPrice {
        public String id;
        public String periodType;
        public double price;
    }
}
