package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.service.social.model.course.ArrangeTime;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.progress.CourseDetailActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.schedule.ScheduleTypeDialog;
import app.ui.dialog.AskForLeaveDialog;
import app.ui.dialog.SelectTimeCourseDialog;
import testsupport.AppDriver;

import static org.robolectric.Shadows.shadowOf;

/** J57: the small dialogs, opened on the lecture list as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class CourseDialogsTest extends CourseTestBase {
    private CourseDetailActivityV2 screen;

    private void openList() throws Exception {
        screen = openLectureList();
    }

    private static List<String> typeNames(ScheduleTypeDialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recycleView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) bound(list, i).findViewById(R.id.dialog_radio)).getText().toString());
        }
        return names;
    }

    private static View bound(RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, i);
        return holder.itemView;
    }

    private ScheduleTypeDialog types(int students) {
        ScheduleTypeDialog dialog = new ScheduleTypeDialog(screen, students);
        dialog.show();
        AppDriver.idle();
        return dialog;
    }

    @Test
    public void lectureTypesFollowTheLiveStudentLimit() throws Exception {
        openList();
        AppContext.config.live.liveStudentUpperLimit = 6;
        String offline = com.quanevan.tyty.common.tools.LectureTypeNames.getTypeName(eLectureType.offline);
        String publicCourse = com.quanevan.tyty.common.tools.LectureTypeNames.getTypeName(eLectureType.public_course);
        String many = com.quanevan.tyty.common.tools.LectureTypeNames.getTypeName(eLectureType.one_to_many_live);
        String one = com.quanevan.tyty.common.tools.LectureTypeNames.getTypeName(eLectureType.one_to_one_live);
        assertEquals(Arrays.asList(offline, publicCourse), typeNames(types(8)));
        assertEquals(Arrays.asList(offline, many, publicCourse), typeNames(types(6)));
        ScheduleTypeDialog single = types(1);
        assertEquals(Arrays.asList(offline, one, many, publicCourse), typeNames(single));
        RecyclerView list = single.findViewById(R.id.recycleView);
        bound(list, 1).findViewById(R.id.dialog_radio).performClick();
        assertEquals(eLectureType.one_to_one_live, single.getSelectedType());
        assertTrue(((android.widget.Checkable) bound(list, 1).findViewById(R.id.dialog_radio)).isChecked());
        assertFalse(((android.widget.Checkable) bound(list, 0).findViewById(R.id.dialog_radio)).isChecked());
    }

    @Test
    public void leaveReasonIsLimitedAndGatesTheButton() throws Exception {
        openList();
        String[] submitted = new String[1];
        boolean[] cancelled = new boolean[1];
        AskForLeaveDialog dialog = new AskForLeaveDialog(screen);
        dialog.setRemindText("2小时");
        dialog.setWarningVisible(true);
        dialog.setLeaveListener(new AskForLeaveDialog.AskForLeaveListener() {
            @Override
            public void onSubmit(String reason) {
                submitted[0] = reason;
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        dialog.show();
        AppDriver.idle();
        TextView warn = dialog.findViewById(R.id.tv_warn);
        assertEquals("请在上课前2小时请假", warn.getText().toString());
        TextView reason = dialog.findViewById(R.id.ask_leave_reason_et);
        reason.setText(new String(new char[250]).replace('\0', '假'));
        assertEquals(200, reason.getText().length());
        assertEquals("200/200", ((TextView) dialog.findViewById(R.id.ask_leave_desc_num_tv)).getText().toString());
        reason.setText("");
        assertFalse(dialog.getPositiveButtonView().isEnabled());
        reason.setText("家里有事");
        assertTrue(dialog.getPositiveButtonView().isEnabled());
        dialog.getPositiveButtonView().performClick();
        assertEquals("家里有事", submitted[0]);

        // Without the warning, the cancel button still shows and answers.
        AskForLeaveDialog quiet = new AskForLeaveDialog(screen);
        quiet.setRemindText("2小时");
        quiet.setWarningVisible(false);
        quiet.setLeaveListener(new AskForLeaveDialog.AskForLeaveListener() {
            @Override
            public void onSubmit(String r) {
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        quiet.show();
        AppDriver.idle();
        assertEquals(View.GONE, quiet.findViewById(R.id.tv_warn).getVisibility());
        assertEquals(View.VISIBLE, quiet.getNegativeButtonView().getVisibility());
        quiet.getNegativeButtonView().performClick();
        assertTrue(cancelled[0]);
    }

    @Test
    public void timesComeBackWithThePickedTeacher() throws Exception {
        openList();
        SUser teacher = new SUser();
        teacher.userId = "u1";
        teacher.nickname = "王老师";
        List<ArrangeTime> got = new ArrayList<>();
        SUser[] who = new SUser[1];
        SelectTimeCourseDialog dialog = new SelectTimeCourseDialog(screen, "新建课节", "g1", teacher);
        dialog.setTimesListener((times, t) -> {
            got.addAll(times);
            who[0] = t;
        });
        dialog.show();
        AppDriver.idle();
        assertEquals("王老师", ((TextView) dialog.findViewById(R.id.dialog_edit_teacher)).getText().toString());

        // Another teacher from the teacher list.
        dialog.findViewById(R.id.dialog_edit_teacher).performClick();
        SUser li = new SUser();
        li.userId = "u2";
        li.nickname = "李老师";
        Intent picked = new Intent();
        CommonUtils.putObject(picked, li);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("g1", asked.intent.getStringExtra("groupId"));
        shadowOf(screen).receiveResult(asked.intent, 161, picked);
        AppDriver.idle();
        assertEquals("李老师", ((TextView) dialog.findViewById(R.id.dialog_edit_teacher)).getText().toString());

        // A date but no time yet: refused.
        dialog.onDatesSelected(new HashSet<>(Arrays.asList("2099-03-02")));
        AppDriver.clickText(root(dialog), screen.getString(R.string.button_q_ding));
        waitToast(screen.getString(R.string.message_tst_please_select_lesson_start_time));
        assertTrue(got.isEmpty());

        dialog.findViewById(R.id.dialog_edit_time).performClick();
        AppDriver.clickText(root(dialog()), screen.getString(R.string.button_q_ding));
        AppDriver.clickText(root(dialog), screen.getString(R.string.button_q_ding));
        assertEquals(1, got.size());
        assertEquals("2099-03-02", got.get(0).date);
        assertEquals("30", got.get(0).duration);
        assertEquals("u2", who[0].userId);
        assertFalse(dialog.isShowing());
    }
}
