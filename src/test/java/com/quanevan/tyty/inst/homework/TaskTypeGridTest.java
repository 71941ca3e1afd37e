/*
 * Checks the grid of task types shown by the workcell list's new button. Tapping the practice type
 * makes the server create a plan holding one practice task, and the list then starts the plan
 * editor.
 */
package com.quanevan.tyty.inst.homework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** The grid of task types (WorkTypeDialog) behind the workcell list's "new" button. */
@RunWith(RobolectricTestRunner.class)
public class TaskTypeGridTest {
    /**
     * Created inside the test rather than in a setup method; tearDown stops it.
     */
    private AppDriver driver;

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Tapping "practice" makes an untitled plan with that one task and opens its editor. */
    @Test
    public void aTappedTypeMakesAPlanWithThatTask() throws Exception {
        driver = new AppDriver(AppDriver.seed("hw6_serial.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        app.homework.assign.AssignDorredexActivity list = AppDriver.openEntry(main, R.string.main_workcells);
        AppDriver.clickText(list.getWindow().getDecorView(), list.getString(R.string.workcells_new));
        // The grid is read from the latest dialog right after the tap, with no wait in between.
        View grid = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View item = AppDriver.findText(grid, list.getString(R.string.g1_task_practice));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        // Both checks matter: the record appears first, and its one task setting must also be
        // present before its fields are read.
        AppDriver.waitUntil("created", () -> driver.server.store.list("dorredexes").size() == 1
                && driver.server.store.list("dorredexes").get(0).getAsJsonObject().getAsJsonArray("taskSettings").size() == 1);
        JsonObject made = driver.server.store.list("dorredexes").get(0).getAsJsonObject();
        assertEquals("plan", made.get("dorredexType").getAsString());
        assertEquals("practice", made.getAsJsonArray("taskSettings").get(0).getAsJsonObject().get("taskType").getAsString());
        // The plan editor is started by the list activity, so the list's next started intent is
        // the one checked.
        AppDriver.waitUntil("the editor", () -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(com.quanevan.tyty.inst.ui.homework.EditPlanTaskModelActivity_V.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
