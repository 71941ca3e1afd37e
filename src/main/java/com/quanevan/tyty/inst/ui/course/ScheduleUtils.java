/*
 * Works out a lecture's state from its start and end times, shows those times as hour:minute, and
 * runs roll call for one student. showConsumeDialog opens ConsumeDialog, which fills its form from
 * an SConsumePeriod and hands a filled SLectureLeaveArgu to the caller's callback. That is the
 * argument confirmLeave sends to the course service; confirmLeave reports success at once and,
 * after a delay, again on a handler so a list can reload. Both time helpers share parseTime, so a
 * time string that fails to parse falls back the same way in each.
 */
package com.quanevan.tyty.inst.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.SConsumePeriod;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLectureLeaveArgu;
import com.quanevan.service.social.model.course.eLectureStatus;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;

import java.util.Calendar;

import app.schedule.DialogActivityBase;
import callback.ResultCallback;
import resources.ResourceUtil;
import util.NicknameUtils;

/**
 * 课节的时间与状态，以及给一个学员点名（出勤、请假、缺勤）并扣课时。
 */
public class ScheduleUtils {
    /** 点名提交后过这么久再让列表刷新一次。 */
    private static final int REFRESH_DELAY = 1000;

    /** 按开始、结束时间算课节状态：没到开始是未开始，进行中是上课中，过了结束是已结束。 */
    public static eLectureStatus getLectureStatus(SLecture lecture) {
        // If either time is missing or does not parse, the result is the status the server sent,
        // or not_start when that is null too.
        Calendar start = parseTime(lecture.startTime);
        Calendar end = parseTime(lecture.endTime);
        if (start == null || end == null) {
            return lecture.lectureStatus != null ? lecture.lectureStatus : eLectureStatus.not_start;
        }
        Calendar now = Calendar.getInstance();
        // Boundaries count as in progress. At exactly the start time before() is false, and at
        // exactly the end time after() is false, so a lecture from 09:00 to 10:00 reads doing at
        // both 09:00:00 and 10:00:00.
        if (now.before(start)) {
            return eLectureStatus.not_start;
        }
        return now.after(end) ? eLectureStatus.done : eLectureStatus.doing;
    }

    /** 还没开始上的课可以改。 */
    public static boolean isOpenStatus(eLectureStatus status) {
        // A null status counts as open, so a lecture with no known state can still be edited.
        return status == null || status == eLectureStatus.not_start;
    }

    /** 只显示时、分。 */
    public static void showTimeRange(TextView startText, TextView endText, String startTime, String endTime) {
        startText.setText(clock(startTime));
        endText.setText(clock(endTime));
    }

    /**
     * A parsed time becomes two-digit hour and minute; for example, hour 9 and minute 5 give
     * "09:05". Text that does not parse is shown as it is, and null becomes an empty string.
     */
    private static String clock(String time) {
        Calendar c = parseTime(time);
        if (c == null) {
            return time == null ? "" : time;
        }
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Returns null for null or empty text so that callers can fall back. Otherwise it tries the
     * date-time format first and, if that throws, the DateUtils.day format.
     */
    private static Calendar parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return DateUtils.dateTimeFormat.parse(time);
        } catch (Exception e) {
            return DateUtils.day.parse(time);
        }
    }

    /** 给学员点名的弹框；确定后把点名内容交给 callback。 */
    public static void showConsumeDialog(BaseActivity activity, SConsumePeriod consumePeriod, SUser user, ResultCallback<SLectureLeaveArgu> callback) {
        // The dialog sends nothing itself. The callback gets the roll-call argument only on
        // confirm and is not called on cancel.
        new ConsumeDialog(activity, consumePeriod, user, callback).show();
    }

    /**
     * 提交点名。onResult 马上得到是否成功，成功时 onRefresh 稍后在 handler 上再得到一次 true，
     * 让列表取到服务器更新后的统计。
     */
    public static void confirmLeave(Handler handler, SLectureLeaveArgu argu, ResultCallback<Boolean> onResult, ResultCallback<Boolean> onRefresh) {
        // onResult runs for every answer, success or not. The delayed refresh follows only a
        // success, and it needs a non-null handler in that case. The delay is in milliseconds, so
        // the list reloads about one second later.
        ServiceHub.courseService.leaveLecture(argu, (response, e) -> {
            boolean success = ResponseChecker.check(response, e, "");
            if (onResult != null) {
                onResult.onResult(success);
            }
            if (success && onRefresh != null) {
                handler.postDelayed(() -> onRefresh.onResult(true), REFRESH_DELAY);
            }
        });
    }

    /**
     * Behaves exactly like confirmLeave, with the same arguments.
     */
    public static void requestLectureLeave(Handler handler, SLectureLeaveArgu argu, ResultCallback<Boolean> onResult, ResultCallback<Boolean> onRefresh) {
        confirmLeave(handler, argu, onResult, onRefresh);
    }

    /** 点名弹框：状态三选一、扣的课时、备注。 */
    static class ConsumeDialog extends DialogActivityBase {
        /**
         * Supplies the current roll-call values and the lecture id that is sent back.
         */
        private final SConsumePeriod period;
        private final SUser user;
        private final ResultCallback<SLectureLeaveArgu> callback;

        ConsumeDialog(BaseActivity activity, SConsumePeriod period, SUser user, ResultCallback<SLectureLeaveArgu> callback) {
            super(activity);
            this.period = period;
            this.user = user;
            this.callback = callback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(String.format(ResourceUtil.getString(R.string.g1_consume_title), NicknameUtils.getDisplayName(user)));
            setContentLayout(R.layout.area_g1_consume_dialog);
            RadioGroup statusGroup = findContentView(R.id.g1_consume_status);
            EditText periodEdit = findContentView(R.id.g1_consume_period);
            EditText commentEdit = findContentView(R.id.g1_consume_comment);
            // Preselects the saved state. Leave and absent map to their own buttons, and any other
            // state, including null, preselects attend.
            eLectureStatus status = period.getLectureStatus();
            if (status == eLectureStatus.leave) {
                statusGroup.check(R.id.g1_consume_leave);
            } else if (status == eLectureStatus.absent) {
                statusGroup.check(R.id.g1_consume_absent);
            } else {
                statusGroup.check(R.id.g1_consume_attend);
            }
            String consumed = period.getConsumePeriod();
            // A consumed count that is empty or "0" is replaced by the lecture's class period. For
            // example, consumed "0" with class period "2" shows 2, so a first roll call suggests
            // the full period.
            periodEdit.setText(TextUtils.isEmpty(consumed) || "0".equals(consumed) ? period.getClassPeriod() : consumed);
            commentEdit.setText(period.getRecordMessage());
            setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null);
            setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v -> {
                SLectureLeaveArgu argu = new SLectureLeaveArgu();
                argu.lectureId = period.getLectureId();
                argu.studentId = user.userId;
                int checked = statusGroup.getCheckedRadioButtonId();
                // Attend is sent as done. The period and comment texts are sent trimmed, with no
                // check that the period is a number.
                argu.lectureStatus = checked == R.id.g1_consume_leave ? eLectureStatus.leave
                        : checked == R.id.g1_consume_absent ? eLectureStatus.absent : eLectureStatus.done;
                argu.consumePeriod = periodEdit.getText().toString().trim();
                argu.comment = commentEdit.getText().toString().trim();
                // The dialog closes first, then the callback gets the argument; with a null
                // callback the tap only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onResult(argu);
                }
            });
        }
    }
}
