package lecture;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.eLectureStatus;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.remark.RemarkActivity;

import resources.ResourceUtil;
import tracking.ClickTracker;

/**
 * Binds one lecture of the day's schedule: its state, its open button and what a tap opens.
 */
public class LectureTypeFormatter {
    public static boolean isLectureOngoing(SLecture lecture) {
        return lecture.lectureStatus == eLectureStatus.doing;
    }

    private static boolean isEnded(SLecture lecture) {
        return lecture.lectureStatus != null && lecture.lectureStatus != eLectureStatus.not_start
                && lecture.lectureStatus != eLectureStatus.doing;
    }

    /**
     * stateText gets the lecture's state; openText says what the button does, and an ended lecture
     * marks it with the R.id.course_end tag. asTeacher: the teacher starts the class rather than
     * joins it.
     */
    public static void bindLectureState(boolean asTeacher, SLecture lecture, TextView openText, TextView stateText) {
        stateText.setText(lecture.lectureStatus == null ? "" : lecture.lectureStatus.getStatusString());
        if (isEnded(lecture)) {
            openText.setText(ResourceUtil.getString(R.string.description_yjs));
            openText.setTag(R.id.course_end, true);
        } else if (isLectureOngoing(lecture) || !asTeacher) {
            openText.setText(ResourceUtil.getString(R.string.e1_lecture_enter));
        } else {
            openText.setText(ResourceUtil.getString(R.string.e1_lecture_open));
        }
    }

    /** A tap on the item opens the lecture's page. */
    public static void bindItemView(View itemView, SLecture lecture, Context context) {
        itemView.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            open(lecture, context);
        });
    }

    /** The open button leads to the lecture's class page, except once the lecture has ended. */
    public static void bindOpenButton(TextView openText, SLecture lecture, Context context) {
        if (isEnded(lecture)) {
            openText.setOnClickListener(null);
            openText.setClickable(false);
            return;
        }
        openText.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            open(lecture, context);
        });
    }

    private static void open(SLecture lecture, Context context) {
        if (context instanceof BaseActivity) {
            RemarkActivity.startSingle((BaseActivity) context, lecture);
        }
    }
}
