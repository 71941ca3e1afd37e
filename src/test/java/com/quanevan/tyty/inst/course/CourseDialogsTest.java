/*
 * Opens the small course dialogs the way the lecture list's callers open them: the lecture-type
 * picker reached from rescheduling, and the date, time and teacher dialog built directly on the
 * lecture list. Helpers of CourseTestBase log in, reach the screens, return the shown dialog and
 * its root view, and wait for toasts. typeNames and bound read RecyclerView rows by binding a
 * fresh view holder for each position instead of using laid-out children.
 */
package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.quanevan.tyty.inst.ui.course.ScheduleToCourseV2Activity;
import com.quanevan.tyty.inst.ui.course.progress.CourseDetailActivityV2;
import com.quanevan.tyty.common.tools.LectureTypeNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.schedule.ScheduleTypeDialog;
import app.ui.dialog.SelectTimeCourseDialog;
import testsupport.AppDriver;

import static org.robolectric.Shadows.shadowOf;

/** The small dialogs, opened on the lecture list as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class CourseDialogsTest extends CourseTestBase {
    /**
     * The lecture list screen each test opens and hands to the dialogs.
     */
    private CourseDetailActivityV2 screen;

    private void openList() throws Exception {
        screen = openLectureList();
    }

    /**
     * Collects the dialog_radio label of every row in adapter order; an empty adapter gives an
     * empty list.
     */
    private static List<String> typeNames(ScheduleTypeDialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recycleView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) bound(list, i).findViewById(R.id.dialog_radio)).getText().toString());
        }
        return names;
    }

    /**
     * Creates a holder of the row's view type and binds position i into it, so the row exists even
     * when the RecyclerView has laid out nothing. Each call returns a new view, so any state read
     * across calls, as in the click-then-check below, must be kept by the adapter.
     */
    private static View bound(RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, i);
        return holder.itemView;
    }

    /** 重新排课 of a later lecture, as an admin: the types its class of two allows, one chosen. */
    @Test
    public void rescheduleOffersTheTypesTheClassAllows() throws Exception {
        // An admin account, opening row 2 of the first course's lectures and choosing 重新排课 from
        // its 编辑 menu.
        open("course_lectures.json", "zhangxiaozhang", "abc123");
        entry(R.string.main_course_lectures);
        pick(0);
        screen = AppDriver.next(main);
        lectureMenu(screen, 2, screen.getString(R.string.button_b_ji_bian));
        AppDriver.clickText(root(dialog()), screen.getString(R.string.g1_lesson_action_reschedule));
        ScheduleToCourseV2Activity schedule = AppDriver.start(ScheduleToCourseV2Activity.class, AppDriver.waitForScreen(screen));
        String offline = LectureTypeNames.getTypeName(eLectureType.offline);
        String publicCourse = LectureTypeNames.getTypeName(eLectureType.public_course);
        // The type row shows the current type, offline, after "课程类型："; tapping it opens
        // ScheduleTypeDialog.
        AppDriver.clickText(root(schedule), "课程类型：" + offline);
        ScheduleTypeDialog types = (ScheduleTypeDialog) dialog();
        // Exactly offline then public course are offered, in that order.
        assertEquals(Arrays.asList(offline, publicCourse), typeNames(types));
        RecyclerView list = types.findViewById(R.id.recycleView);
        bound(list, 1).findViewById(R.id.dialog_radio).performClick();
        assertTrue(((android.widget.Checkable) bound(list, 1).findViewById(R.id.dialog_radio)).isChecked());
        // 确定 closes the picker and the row then shows the chosen public course type.
        AppDriver.clickText(root(types), schedule.getString(R.string.button_q_ding));
        assertFalse(types.isShowing());
        assertNotNull(AppDriver.findText(root(schedule), "课程类型：" + publicCourse));
    }

    @Test
    public void timesComeBackWithThePickedTeacher() throws Exception {
        openList();
        SUser teacher = new SUser();
        teacher.userId = "u1";
        teacher.nickname = "王老师";
        List<ArrangeTime> got = new ArrayList<>();
        SUser[] who = new SUser[1];
        // Built with a title, group id g1 and the first teacher, whose name fills the teacher
        // field once shown.
        SelectTimeCourseDialog dialog = new SelectTimeCourseDialog(screen, "新建课节", "g1", teacher);
        // Captures what the listener is handed; a one-element array is used because a lambda
        // cannot assign a local variable.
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
        // Tapping the teacher field starts the teacher list for a result, with groupId g1; the
        // test answers it with result code 161 and an intent carrying the second teacher through
        // CommonUtils.putObject.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("g1", asked.intent.getStringExtra("groupId"));
        shadowOf(screen).receiveResult(asked.intent, 161, picked);
        AppDriver.idle();
        assertEquals("李老师", ((TextView) dialog.findViewById(R.id.dialog_edit_teacher)).getText().toString());

        // A date but no time yet: refused.
        dialog.onDatesSelected(new HashSet<>(Arrays.asList("2099-03-02")));
        // With a date and no start time, 确定 is refused with a toast and the listener is not
        // called.
        AppDriver.clickText(root(dialog), screen.getString(R.string.button_q_ding));
        waitToast(screen.getString(R.string.message_tst_please_select_lesson_start_time));
        assertTrue(got.isEmpty());

        // The time field opens a picker whose 确定 takes its preset time; the dialog's 确定 then
        // returns one ArrangeTime for the one date, with duration "30", and the second teacher
        // (u2), and closes the dialog.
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
