/*
 * Decides, after a lecture is chosen, whether to open its detail screen directly or first show the
 * consumption dialog for its single attendee. loadLectureUsers starts the request, and the
 * callback checks the attendee's status to either open LectureDetailActivity or build an
 * SConsumePeriod and show the dialog. Submitting the dialog sends a leave request, and only a
 * successful result notifies ConsumeCallback and then opens the detail screen.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.os.Handler;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.LectureDetailParams;
import com.quanevan.service.social.model.course.LectureUsersResponse;
import com.quanevan.service.social.model.course.SConsumePeriod;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLectureLeaveArgu;
import com.quanevan.service.social.model.course.SUserLecture;
import com.quanevan.service.social.model.course.eAssignType;
import com.quanevan.service.social.model.course.eLectureStatus;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.ScheduleUtils;

import resource.ResUtil;

/**
 * 消课逻辑
 */
public class LectureConsumeHelper {
    private BaseActivity activity;
    private ConsumeCallback listener;
    private LectureDetailParams params;

    public LectureConsumeHelper(BaseActivity activity, LectureDetailParams params, ConsumeCallback listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /**
     * 加载后台检测当前课消情况
     */
    public void loadLectureUsers() {
        // The answer arrives in onLectureUsersLoaded, and params must be non-null because its
        // lecture id is read here.
        ServiceHub.courseService.getLectureUsers("", String.valueOf(params.getLectureId()), 0, 10,
                (result, ex) -> onLectureUsersLoaded(result, ex));
    }

    private void onLectureUsersLoaded(LectureUsersResponse result, Exception ex) {
        //检查当前课程消课情况
        if (ResponseChecker.check(result, ex, ResUtil.getString(R.string.description_hqsj))) {
            // The dialog is only considered when exactly one attendee comes back together with the
            // lecture. Zero or several attendees, or a missing lecture, go straight to the detail
            // screen.
            if (result.lectureUsers != null && result.lectureUsers.size() == 1 && result.lecture != null) {
                //存在有效课程 再去判断课消状态
                SUserLecture info = result.lectureUsers.get(0);
                //判断是否允许消课
                if (eLectureStatus.done.equals(info.getLectureStatus())
                        || eLectureStatus.leave.equals(info.getLectureStatus())
                        || eLectureStatus.leave_extra_done.equals(info.getLectureStatus())
                        || eLectureStatus.absent.equals(info.getLectureStatus())
                        || eLectureStatus.absent_extra_done.equals(info.getLectureStatus())
                        || (info.hasCourseEnd && !info.getUser().isAudition())//非试听的班课结课后, 没有课消弹窗
                ) {
                    // Reached when the attendee already has an outcome (done, leave, absent, or
                    // their extra_done variants), or when the course has ended for a non-audition
                    // student. For example, a leave status opens the details with no dialog.
                    openLectureDetail(activity, params);// 有课消直接进入课程详情
                } else {
                    // Any other status goes through the dialog first, including an ended course
                    // for an audition student.
                    consumeLecture(activity, params, info, result.lecture);
                }
            } else {
                openLectureDetail(activity, params);// 数据不符直接进入该课程
            }
        } else {
            openLectureDetail(activity, params); //请求失败默认进入该课程
        }
    }

    private static void openLectureDetail(BaseActivity activity, LectureDetailParams params) {
        LectureDetailActivity.start(activity, params.getGroupId(), params.getLectureId(), params.getLectureType(), params.getAssignType(), params.getStartDate(), params.getEndDate());
    }

    public interface ConsumeCallback {
        void onConsumed();
    }

    /**
     * 调用课消弹窗
     */
    public void consumeLecture(BaseActivity activity, LectureDetailParams params, SUserLecture info, SLecture lecture) {
        SConsumePeriod consumePeriod = buildConsumePeriod(info, lecture);
        // The dialog's submitted argument is forwarded to submitLeave with the same activity and
        // params, so the later navigation targets the same lecture.
        ScheduleUtils.showConsumeDialog(activity, consumePeriod, info.getUser(), s -> submitLeave(activity, params, s));
    }

    private SConsumePeriod buildConsumePeriod(SUserLecture info, SLecture lecture) {
        SConsumePeriod consumePeriod = new SConsumePeriod();
        consumePeriod.setAutoConsume(info.isAutoConsume());
        consumePeriod.setScheduleCourse2School(lecture.assignType == eAssignType.inst);
        // getClassPeriod and getConsumedPeriod are dereferenced without a check, so both must be
        // non-null. Only the exceed period has a fallback.
        consumePeriod.setClassPeriod(lecture.getClassPeriod().toString());
        consumePeriod.setLectureId(String.valueOf(lecture.id));
        consumePeriod.setConsumePeriod(info.getConsumedPeriod().toString());
        consumePeriod.setLectureStatus(info.getLectureStatus());
        consumePeriod.setRecordMessage(info.getComment());
        // A missing exceed period is sent as the string "0".
        consumePeriod.setExceedPeriod(info.getExceedPeriod() != null ? info.getExceedPeriod().toString() : "0");
        consumePeriod.setExceedPeriodStatus(info.getExceedPeriodStatus());
        consumePeriod.setAutoConsume(info.isAutoConsume());
        return consumePeriod;

    }

    private void submitLeave(BaseActivity activity, LectureDetailParams params, SLectureLeaveArgu s) {
        // The no-argument Handler binds to the looper of the thread running the dialog callback.
        // The error callback discards its argument.
        ScheduleUtils.requestLectureLeave(new Handler(), s, result -> onLeaveResult(activity, params, result), ex -> ignoreResult(ex));
    }

    private void onLeaveResult(BaseActivity activity, LectureDetailParams params, boolean result) {
        // A false result does nothing: there is no callback and no navigation.
        if (result) {
            if (listener != null) {
                listener.onConsumed();
            }
            openLectureDetail(activity, params);
        }
    }

    private static void ignoreResult(boolean ignored) {
    }

}
