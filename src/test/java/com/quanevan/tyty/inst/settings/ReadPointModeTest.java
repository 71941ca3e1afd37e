/*
 * Checks that the settings screen's point-read row switches an English teacher's device from
 * sentence reading to whole-text reading. The device state is prepared on the main screen before
 * the entry is tapped. The mode screen is started by hand from the recorded result request, and
 * its result is then given back to the settings screen. The choice is checked in memory, in
 * SharedPreferences and on the row.
 */
package com.quanevan.tyty.inst.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;

import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.ReadPointModeSettingActivity;
import com.quanevan.tyty.inst.activity.main.ReadPointModeSettingSubview;
import com.quanevan.tyty.inst.activity.main.SystemSettingActivity;
import com.quanevan.tyty.inst.ui.course.SelectRoomLayoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppDriver;

/** The point-read mode, from the settings of an English teacher. */
@RunWith(RobolectricTestRunner.class)
public class ReadPointModeTest {
    /**
     * Test server harness, rebuilt per test from the settings seed and stopped after it.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("settings.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void englishTeacherSwitchesToWholeTextReading() {
        // The device works in the English subject, with sentence reading (kept in its settings).
        SystemSettingActivity settings = SystemSettingTest.openSettings("chenlaoshi", "eng555", () -> {
            AppContext.settings.subjectModel = "english";
            AppContext.settings.isNewReadPoint = true;
            // save writes both fields, so the stored settings match memory before the screen
            // opens.
            AppContext.settings.save();
        });
        // With isNewReadPoint true the row reads 逐句点读.
        assertEquals("逐句点读", SystemSettingTest.rowValue(settings, "点读设置"));

        SystemSettingTest.row(settings, "点读设置").performClick();
        // The row starts the mode screen for a result; Robolectric only records that, so the test
        // launches the screen from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        ReadPointModeSettingActivity mode = AppDriver.start(ReadPointModeSettingActivity.class, request.intent);
        // Radio 0 checked matches the current sentence mode.
        assertTrue(((RadioButton) mode.findViewById(R.id.room_layout_radio_0)).isChecked());
        // Tapping the second option's container chooses it and closes the screen at once, with no
        // confirm step.
        AppDriver.click(mode, R.id.room_layout_container_1);

        assertTrue(mode.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mode).getResultCode());
        // The result extra carries ePointReadType.Old, and the choice clears isNewReadPoint both
        // in memory and in SharedPreferences.
        assertEquals(ReadPointModeSettingSubview.ePointReadType.Old,
                shadowOf(mode).getResultIntent().getSerializableExtra(SelectRoomLayoutActivity.I));
        assertFalse(AppContext.settings.isNewReadPoint);
        assertFalse(SystemSettingTest.stored().get("isNewReadPoint").getAsBoolean());

        // The row changes to 整篇点读 only after the settings screen receives the result, so the test
        // forwards the mode screen's result intent itself.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(mode).getResultIntent());
        AppDriver.idle();
        assertEquals("整篇点读", SystemSettingTest.rowValue(settings, "点读设置"));
    }
}
