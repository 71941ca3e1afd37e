package com.quanevan.tyty.inst.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.live.LiveRTCActivity;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** The member carousel of the one-to-many teacher room: taps select, long presses open the member dialog. */
@RunWith(RobolectricTestRunner.class)
public class LiveCarouselTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("teach.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private static LiveRTCActivity enter(MainActivity main, String lecture) {
        TeachSupport.entry(main, R.string.main_live_class);
        TeachSupport.pick(lecture);
        Intent[] started = new Intent[1];
        AppDriver.waitUntil("the room to start", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        LiveRTCActivity room = AppDriver.start(LiveRTCActivity.class, started[0]);
        AppDriver.waitUntil("the carousel", () -> seat(room, "王老师") != null);
        return room;
    }

    private static View seat(LiveRTCActivity room, String name) {
        return AppDriver.findText(room.findViewById(R.id.live_main_contain), name);
    }

    @Test
    public void tapsSelectTheTeacherOrAssistantAndLongPressesOpenTheStudentDialog() {
        MainActivity main = TeachSupport.login("wanglaoshi");
        LiveRTCActivity room = enter(main, "节奏直播课");
        // The teacher is on stage at first; a tap moves the selection to the assistant, a student's tap is refused.
        assertTrue(seat(room, "王老师").isSelected());
        seat(room, "李助教").performClick();
        assertTrue(seat(room, "李助教").isSelected());
        assertFalse(seat(room, "王老师").isSelected());
        seat(room, "小明").performClick();
        assertFalse(seat(room, "小明").isSelected());
        assertTrue(seat(room, "李助教").isSelected());

        // A long press on a student opens his dialog; on the teacher it does nothing.
        seat(room, "王老师").performLongClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        seat(room, "小明").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppDriver.findText(dialog.getWindow().getDecorView(), "小明"));
        dialog.dismiss();

        // The engine reports 小红's microphone off: a long press on her does nothing.
        TRTCCloud.sharedInstance(room).getListener().onUserAudioAvailable("im_s2", false);
        seat(room, "小红").performLongClick();
        assertFalse(dialog.isShowing());
        assertNull(AppDriver.findText(dialog.getWindow().getDecorView(), "小红"));

        // In a room whose seats are all taken, tapping the teacher clears the selection.
        room.finish();
        LiveRTCActivity full = enter(main, "满座直播课");
        assertTrue(seat(full, "王老师").isSelected());
        seat(full, "王老师").performClick();
        assertFalse(seat(full, "王老师").isSelected());
        seat(full, "李助教").performClick();
        assertFalse(seat(full, "李助教").isSelected());
    }
}
