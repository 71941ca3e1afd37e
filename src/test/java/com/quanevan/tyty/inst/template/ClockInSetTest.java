/*
 * Drives the published homework library through Robolectric against a fake server seeded from
 * "hw5_collections.json". It checks two things: that a clock-in set can be created with an
 * uploaded cover, and that checked homework can be moved out of a set to the top level. setUp logs
 * in, opens the library entry and waits for the seeded set "暑期打卡集" before any test taps, and
 * tearDown stops the driver. Each test asserts on two things: the rendered text, read through
 * TemplateLibraryTest.shown, and the records in the driver's server store.
 */
package com.quanevan.tyty.inst.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.CollectionHomeworkActivity;
import com.quanevan.tyty.inst.ui.homework.dialog.ClockInSetDialog;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionHomeworkMoveDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** The published homework library: a new clock-in set, and homework moved out of a set. */
@RunWith(RobolectricTestRunner.class)
public class ClockInSetTest {
    /**
     * Built anew for each test; the assertions read its server.store and serverUrl, and tearDown
     * must call stop() on it.
     */
    private AppDriver driver;
    private CollectionHomeworkActivity screen;

    @Before
    public void setUp() throws Exception {
        // The tests below expect this seed to hold the set "暑期打卡集" and the homework "打卡第一天",
        // stored as record p3 inside that set.
        driver = new AppDriver(AppDriver.seed("hw5_collections.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        screen = AppDriver.openEntry(main, R.string.main_task_example);
        // Waiting for the seeded set means the library's first load has finished, so later clicks
        // do not land on an empty grid.
        AppDriver.waitUntil("the library", () -> TemplateLibraryTest.shown(screen).contains("暑期打卡集"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Walks every dialog Robolectric has recorded as shown and keeps the last one that is of the
     * type and still showing. With two matches open, the newer one wins. With none, the test fails
     * here instead of hitting a null further on.
     */
    private static Dialog shown(Class<?> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) found = d;
        }
        assertNotNull("no " + type.getSimpleName(), found);
        return found;
    }

    @Test
    public void createsClockInSetFromTheNewMenu() throws Exception {
        // The "new" button opens a popup menu; its create clock-in set item must open a
        // ClockInSetDialog.
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.g1_collection_new));
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.menu_create_clock_in_set));
        Dialog dialog = shown(ClockInSetDialog.class);
        // Confirming with no name must only toast the input-name message and leave the dialog
        // open.
        dialog.findViewById(R.id.tv_que_ding).performClick();
        assertEquals(screen.getString(R.string.message_tst_input_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        AppDriver.typeInto(dialog.findViewById(R.id.et_name), "寒假打卡集");
        // The cover is uploaded first, then the set is made with its address.
        dialog.findViewById(R.id.iv_cover).performClick();
        // Tapping the cover starts a picker activity. Its intent is taken and answered with a temp
        // file URI as the chosen picture.
        android.content.Intent gallery = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        java.io.File photo = java.io.File.createTempFile("cover", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        org.robolectric.Shadows.shadowOf(screen).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        dialog.findViewById(R.id.tv_que_ding).performClick();
        // The grid showing the new title is the sign that the save finished; the store checks
        // below run only after it.
        AppDriver.waitUntil("the new set in the grid", () -> TemplateLibraryTest.shown(screen).contains("寒假打卡集"));
        JsonObject set = driver.server.store.where("pubDorredexes", "title", "寒假打卡集").get(0);
        // The set is stored under the collector type, its cover URL points at the driver's server,
        // and exactly one upload was recorded.
        assertEquals("dorredexCollector", set.get("pubDorredexType").getAsString());
        assertTrue(set.get("snapshotUrl").getAsString().startsWith(driver.serverUrl));
        assertEquals(1, driver.server.store.list("uploads").size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void movesCheckedHomeworkOutOfTheSet() {
        AppDriver.clickText(screen.getWindow().getDecorView(), "暑期打卡集");
        // Opening the set starts another CollectionHomeworkActivity that shows only the set's
        // contents.
        CollectionHomeworkActivity set = AppDriver.next(screen);
        AppDriver.waitUntil("the set's homework", () -> TemplateLibraryTest.shown(set).contains("打卡第一天"));
        View root = set.getWindow().getDecorView();
        // Manage mode must be on before the homework row can be checked, and the move button acts
        // on the checked rows.
        AppDriver.clickText(root, set.getString(R.string.g1_collection_manage));
        AppDriver.clickText(root, "打卡第一天");
        AppDriver.clickText(root, set.getString(R.string.button_move));

        Dialog move = shown(CollectionHomeworkMoveDialog.class);
        View list = move.getWindow().getDecorView();
        // The targets load after the dialog opens. Sets such as "暑期打卡集" are listed, while the
        // homework "古诗朗读" must not be offered as a target.
        AppDriver.waitUntil("the targets", () -> AppDriver.findText(list, "暑期打卡集") != null);
        assertNull("homework is no target", AppDriver.findText(list, "古诗朗读"));
        // Choosing the root target and confirming must remove p3's insideCollectorId. The test
        // waits on the store first, then on each screen.
        AppDriver.clickText(list, set.getString(R.string.g1_move_to_root));
        move.findViewById(R.id.tv_que_ding).performClick();
        AppDriver.waitUntil("moved", () -> !driver.server.store.find("pubDorredexes", "p3").has("insideCollectorId"));
        AppDriver.waitUntil("out of the set", () -> !TemplateLibraryTest.shown(set).contains("打卡第一天"));
        // Event 155 reloads the library underneath.
        AppDriver.waitUntil("in the library", () -> TemplateLibraryTest.shown(screen).contains("打卡第一天"));
        // JsonObject.get returns null for a missing member, so this agrees with the has() check
        // above.
        assertNull(driver.server.store.find("pubDorredexes", "p3").get("insideCollectorId"));
    }
}
