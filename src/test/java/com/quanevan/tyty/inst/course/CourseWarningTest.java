package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.common.tools.LectureTypeNames;
import com.quanevan.tyty.inst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import course.warning.CourseWarningActivity;
import testsupport.AppDriver;

/** J56: course warnings from the main screen: the type filter, one reminder, and a batch reminder. */
@RunWith(RobolectricTestRunner.class)
public class CourseWarningTest extends CourseTestBase {
    private ListView list;

    private int rows() {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private course.warning.WarningCell cell(int i) {
        return (course.warning.WarningCell) row(i).getTag();
    }

    private View row(int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private int reminders() {
        return driver.server.store.list("reminders").size();
    }

    @Test
    public void teacherRemindsOneStudentThenABatch() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        entry(R.string.main_course_warning);
        CourseWarningActivity screen = AppDriver.next(main);
        list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.warning_students_listview)).getRefreshableView();
        AppDriver.waitUntil("the warnings", () -> rows() == 3);

        // The type filter: one-to-one live only, then all again.
        AppDriver.click(screen, R.id.course_type);
        AppDriver.clickText(AppDriver.latestPopup(), LectureTypeNames.nameOf(eLectureType.one_to_one_live));
        AppDriver.waitUntil("the live course only", () -> rows() == 1);
        assertEquals("一对一声乐", cell(0).courseView.getText().toString());
        AppDriver.click(screen, R.id.course_type);
        AppDriver.clickText(AppDriver.latestPopup(), LectureTypeNames.nameOf(eLectureType.all));
        AppDriver.waitUntil("all again", () -> rows() == 3);

        // One reminder from the row menu; a second one the same day is turned away.
        cell(1).menuButton.performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_renew_inform));
        Dialog remind = dialog();
        AppDriver.clickText(root(remind), screen.getString(R.string.e1_send));
        AppDriver.waitUntil("the reminder", () -> reminders() == 1);
        assertEquals("s2", driver.server.store.list("reminders").get(0).getAsJsonObject().get("userId").getAsString());
        AppDriver.waitUntil("the row marked", () -> screen.getString(R.string.description_ytx).equals(
                cell(1).actionView.getText().toString()));
        cell(1).menuButton.performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_renew_inform));
        waitToast(screen.getString(R.string.description_ytx));
        assertEquals(remind, ShadowDialog.getLatestDialog());

        // Batch: one row picked, then select-all: each student once in the batch.
        AppDriver.clickText(root(screen), screen.getString(R.string.e1_warning_batch));
        shadowOf(list).performItemClick(0);
        AppDriver.click(screen, R.id.iv_warning);
        AppDriver.click(screen, R.id.xufei_button);
        Dialog batch = dialog();
        AppDriver.clickText(root(batch), screen.getString(R.string.e1_send));
        AppDriver.waitUntil("the batch", () -> reminders() > 1);
        assertEquals(4, reminders());
        AppDriver.waitUntil("out of batch mode", () -> screen.findViewById(R.id.bottom_parent2).getVisibility() != View.VISIBLE);
    }
}
