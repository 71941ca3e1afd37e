package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanevan.service.social.model.course.CourseConsumptionDetail;
import com.quanevan.service.social.model.course.LectureDetailParams;
import com.quanevan.service.social.model.course.eAssignType;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.progress.CourseDetailActivityV2;
import com.quanevan.tyty.inst.ui.course.progress.LectureConsumeHelper;
import com.quanevan.tyty.inst.ui.course.progress.LectureDetailActivity;
import com.quanevan.tyty.inst.ui.course.progress.RollCallDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** J51: the consume check before a lecture's detail, and the roll-call detail. */
@RunWith(RobolectricTestRunner.class)
public class LectureConsumeTest extends CourseTestBase {
    private CourseDetailActivityV2 screen;

    private void openList() throws Exception {
        screen = openLectureList();
    }

    private static LectureDetailParams params(long lectureId) {
        return new LectureDetailParams("g1", lectureId, eLectureType.offline, null,
                "2026-01-17 09:00:00", "2026-01-17 10:00:00");
    }

    private JsonObject lectureUser(String id) {
        return driver.server.store.find("lectureUsers", id);
    }

    @Test
    public void oneUnmarkedStudentIsConsumedBeforeTheDetail() throws Exception {
        openList();
        boolean[] consumed = new boolean[1];
        new LectureConsumeHelper(screen, params(2), () -> consumed[0] = true).loadLectureUsers();
        Dialog consume = dialog();
        assertTrue(AppDriver.findText(root(consume), "课消：小明") != null);
        // A slip first: a class-hour count that is no number is refused, and nothing opens.
        TextView period = consume.findViewById(R.id.g1_consume_period);
        period.setText("一");
        consume.findViewById(R.id.g1_consume_leave).performClick();
        AppDriver.clickText(root(consume), screen.getString(R.string.button_q_ding));
        waitToast("课时不是数字");
        assertEquals("not_start", lectureUser("lu3").get("lectureStatus").getAsString());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());

        new LectureConsumeHelper(screen, params(2), () -> consumed[0] = true).loadLectureUsers();
        AppDriver.waitUntil("the dialog again", () -> ShadowDialog.getLatestDialog() != consume && ShadowDialog.getLatestDialog().isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.g1_consume_leave).performClick();
        ((TextView) again.findViewById(R.id.g1_consume_period)).setText("0.5");
        AppDriver.clickText(root(again), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the detail", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(consumed[0]);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(LectureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("lectureId", 0));
        assertEquals("leave", lectureUser("lu3").get("lectureStatus").getAsString());
        assertEquals(4.5, lectureUser("lu3").get("periodsLeft").getAsDouble(), 0.001);

        // Two students (or one already marked): straight to the detail, no dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        new LectureConsumeHelper(screen, params(1), null).loadLectureUsers();
        AppDriver.waitUntil("the detail", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(1L, shadowOf(screen).getNextStartedActivity().getLongExtra("lectureId", 0));
        new LectureConsumeHelper(screen, params(2), null).loadLectureUsers();
        AppDriver.waitUntil("the detail", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rollCallDetailShowsTheRecordAndItsOrdersGrouped() throws Exception {
        openList();
        String json = "{\"nickname\":\"小明\",\"classStatus\":\"%s\",\"teacherName\":\"王老师\",\"comment\":\"\","
                + "\"orderInfoList\":[{\"courseName\":\"卡A\",\"courseGoodsType\":\"courseCard\"},"
                + "{\"courseName\":\"声乐\",\"courseGoodsType\":\"course\"},{\"courseName\":\"合唱\",\"courseGoodsType\":\"course\"},"
                + "{\"courseName\":\"声乐\",\"courseGoodsType\":\"course\"}]}";
        RollCallDetailActivity.start(screen, new Gson().fromJson(String.format(json, "leave"), CourseConsumptionDetail.class), false);
        RollCallDetailActivity detail = AppDriver.next(screen);
        assertEquals("出勤状态：请假", ((TextView) detail.findViewById(R.id.tv_attendance_status)).getText().toString());
        assertEquals("学员姓名：小明", ((TextView) detail.findViewById(R.id.tv_student_name)).getText().toString());
        assertEquals("-", ((TextView) detail.findViewById(R.id.tv_remark)).getText().toString());
        androidx.recyclerview.widget.RecyclerView rows = detail.findViewById(R.id.rv_data);
        assertEquals(4, rows.getAdapter().getItemCount());
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
            ((androidx.recyclerview.widget.RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(holder, i);
            order.append(((TextView) holder.itemView.findViewById(R.id.g1_item_title)).getText()).append(' ');
        }
        assertEquals("声乐 声乐 合唱 卡A ", order.toString());

        // A status the app doesn't know shows "-" (it was read without its check).
        RollCallDetailActivity.start(screen, new Gson().fromJson(String.format(json, "late"), CourseConsumptionDetail.class), true);
        RollCallDetailActivity unknown = AppDriver.next(screen);
        assertEquals("出勤状态：-", ((TextView) unknown.findViewById(R.id.tv_attendance_status)).getText().toString());
    }
}
