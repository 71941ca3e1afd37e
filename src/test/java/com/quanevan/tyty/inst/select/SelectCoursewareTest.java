/*
 * Drives the school-courseware picker from the main screen against a server seeded from
 * select_lessons.json, then reads the choice the screen hands back. setUp builds a new driver and
 * logs in for each test, and tearDown stops that driver. The test waits for the rows to load,
 * ticks and unticks them by their box-prefixed text, confirms, and reads a
 * SelectAgcToSchoolCommon.Parameter from the activity's result intent.
 */
package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectAgcGroupsActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectAgcToSchoolCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppDriver;

/** The school's coursewares, ticked and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class SelectCoursewareTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("select_lessons.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        // Stops the driver made in setUp, so the next test starts from a new one.
        driver.stop();
    }

    @Test
    public void picksSchoolCoursewares() {
        SelectAgcGroupsActivity screen = AppDriver.openEntry(main, R.string.main_school_coursewares);
        View decor = screen.getWindow().getDecorView();
        // Each row's text starts with a box, ☐ when unticked and ☑ when ticked, so every lookup
        // names the state it expects.
        AppDriver.waitUntil("the coursewares", () -> AppDriver.findText(decor, "☐ 乐理基础") != null);
        // Only the school's coursewares of the kind: not the music, nor the teacher's own.
        assertNull(AppDriver.findText(decor, "☐ 小星星"));
        assertNull(AppDriver.findText(decor, "☐ 我的课件"));
        View confirm = AppDriver.findText(decor, screen.getString(R.string.button_q_ding));
        // Confirm starts disabled and is enabled once a row is ticked.
        assertFalse(confirm.isEnabled());

        SelectCourseTest.clickRow(decor, "☐ 钢琴入门");
        SelectCourseTest.clickRow(decor, "☐ 乐理基础");
        assertTrue(AppDriver.findText(decor, "☑ 乐理基础") != null);
        assertTrue(confirm.isEnabled());
        // Ticked twice is unticked.
        SelectCourseTest.clickRow(decor, "☑ 钢琴入门");
        confirm.performClick();
        // Lets the work posted by the click run before finishing and the result are checked.
        AppDriver.idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The choice comes back in the result intent; with 乐理基础 the only tick, its single paper
        // carries contentId p2.
        SelectAgcToSchoolCommon.Parameter picked = CommonUtils.getParameter(shadowOf(screen).getResultIntent(), SelectAgcToSchoolCommon.Parameter.class);
        assertEquals(1, picked.mPaperList.size());
        assertEquals("p2", picked.mPaperList.get(0).contentId);
    }
}
