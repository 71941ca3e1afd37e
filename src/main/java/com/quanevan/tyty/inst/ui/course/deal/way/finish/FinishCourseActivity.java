/*
 * Screen that ends one student's course. start() passes the student and course as extras and
 * routes the result to the caller's callback. onCreate builds a small form in code, and the finish
 * button asks for confirmation before finishCourse() calls the course service. Only a reply
 * accepted by ResponseChecker sets RESULT_OK and closes the screen; otherwise it stays open with
 * the button still usable.
 */
package com.quanevan.tyty.inst.ui.course.deal.way.finish;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import dialog.ConfirmDialog;

/**
 * 给学员结课：确认后这门课在服务器上结束（剩余课时清零，不再上课），以 RESULT_OK 返回。
 */
public class FinishCourseActivity extends BaseActivity {

    public static void start(Context context, boolean fromWarning, String userId, String userName, String courseId, String courseTitle,
                             ActivityHost.ActivityResultCallback callback) {
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, FinishCourseActivity.class,
                "fromWarning", fromWarning, "userId", userId, "userName", userName, "courseId", courseId, "courseTitle", courseTitle), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        // A missing extra shows as "null" in the text, since string concatenation writes null that
        // way.
        info.setText(getIntent().getStringExtra("userName") + "  " + getIntent().getStringExtra("courseTitle"));
        form.addView(info);
        TextView notice = new TextView(this);
        notice.setText(R.string.i32_finish_notice);
        form.addView(notice);
        Button finishButton = new Button(this);
        finishButton.setText(R.string.button_course_jk);
        // finishCourse runs only from the dialog's callback, never straight from the button.
        finishButton.setOnClickListener(v -> ConfirmDialog.show(this, getString(R.string.title_t_shi), getString(R.string.i32_finish_confirm),
                getString(R.string.button_q_xiao), getString(R.string.button_q_ding), confirm -> finishCourse()));
        form.addView(finishButton);
        setContentView(form);
    }

    private void finishCourse() {
        // userId and courseId are read from the launching Intent at the moment of the call.
        ServiceHub.courseService.finishCourse(getIntent().getStringExtra("userId"), getIntent().getStringExtra("courseId"), (response, e) -> {
            if (ResponseChecker.check(this, response, e)) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
