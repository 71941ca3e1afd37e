package com.quanevan.tyty.inst.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** The courses tests' common steps: the server with a seed, login, and the main screen's entries. */
abstract class CourseTestBase {
    AppDriver driver;
    MainActivity main;

    void open(String seed, String user, String password) throws Exception {
        driver = new AppDriver(AppDriver.seed(seed));
        main = AppDriver.login(user, password);
    }

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    /** Taps the main screen's entry with this title. */
    void entry(int title) {
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(title));
    }

    /** The dialog shown last, once it shows. */
    static android.app.Dialog dialog() {
        AppDriver.waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item of the list dialog shown last. */
    static void pick(int index) {
        AppDriver.waitUntil("a list dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
        AppDriver.idle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View root(android.app.Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** Signs in as 王老师 and opens the first course's lecture list from the main screen. */
    com.quanevan.tyty.inst.ui.course.progress.CourseDetailActivityV2 openLectureList() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        entry(R.string.main_course_lectures);
        pick(0);
        return AppDriver.next(main);
    }

    static android.widget.ListView lectureRows(Activity screen) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }

    /** The row shown for item i of the list (laid out first). */
    static View shownRow(android.widget.ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Taps 更多 on the lecture row, then the menu item with this text. */
    static void lectureMenu(Activity screen, int row, String item) {
        android.widget.ListView list = lectureRows(screen);
        AppDriver.waitUntil("the lectures", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        shownRow(list, row).findViewById(R.id.e1_lecture_cell_more).performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), item);
    }

    /** Taps the row of a plain list that shows this text. */
    static void clickRow(View root, String text) {
        View view = AppDriver.findText(root, text);
        while (!(view.getParent() instanceof android.widget.ListView)) {
            view = (View) view.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) view.getParent();
        shadowOf(list).performItemClick(list.getPositionForView(view));
        AppDriver.idle();
    }

    static void waitToast(String text) {
        AppDriver.waitUntil("toast " + text, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
