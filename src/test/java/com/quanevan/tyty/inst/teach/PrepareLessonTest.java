/*
 * Drives PrepareLessonActivity, which is reached from the main screen's prepare-lesson entry with
 * wanglaoshi logged in once in setUp. The open helper picks a course, takes the started screen and
 * waits until the step list holds the expected number of cells. The cells and index helpers then
 * read the step titles and the "page/pages" counter that the assertions compare. The tests cover
 * page turns across steps, the exit confirm dialog, the hidden list for a single step, binding
 * through the screen's presenter, and a unit seeded with no lessons.
 */
package com.quanevan.tyty.inst.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.common.UI.activity.BaseMVPActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.opw.presenter.TeachFlowPresenter;
import com.quanevan.tyty.inst.ui.opw.ui.preparation.PrepareLessonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/** Preparing a course's lesson: its steps and pages, page turns, the exit confirm, the bind. */
@RunWith(RobolectricTestRunner.class)
public class PrepareLessonTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("teach.json"));
        main = TeachSupport.login("wanglaoshi");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * steps is the exact number of cells to wait for, so a wrong step count makes the wait time
     * out instead of failing an assertion.
     */
    private PrepareLessonActivity open(String course, int steps) {
        TeachSupport.entry(main, R.string.main_prepare_lesson);
        TeachSupport.pick(course);
        // peekNextStartedActivity leaves the intent in place, so AppDriver.next can still use it
        // on the following line.
        AppDriver.waitUntil("the preparation screen", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        PrepareLessonActivity prepare = AppDriver.next(main);
        AppDriver.waitUntil("the steps", () -> cells(prepare).size() == steps);
        return prepare;
    }

    /**
     * A ScrollView hosts a single direct child, so the step cells are that child's children and
     * each cell's title view is collected in order. The result is empty while the list is not yet
     * filled.
     */
    private static List<TextView> cells(PrepareLessonActivity prepare) {
        List<TextView> titles = new ArrayList<>();
        ScrollView list = prepare.findViewById(R.id.mPrepareScrollView);
        if (list.getChildCount() > 0) {
            ViewGroup cells = (ViewGroup) list.getChildAt(0);
            for (int i = 0; i < cells.getChildCount(); i++) {
                titles.add(cells.getChildAt(i).findViewById(R.id.mPrepareCellTextTitle));
            }
        }
        return titles;
    }

    private static String index(PrepareLessonActivity prepare) {
        return String.valueOf(((TextView) prepare.findViewById(R.id.mPrepareTvIndex)).getText());
    }

    private static int selectedColor(PrepareLessonActivity prepare) {
        return prepare.getResources().getColor(R.color.live_prepare_text_selected_color, null);
    }

    @Test
    public void turnsThePagesOfEachStepAndAsksBeforeLeaving() {
        // The first step of 小小音乐家 has two pages, so the counter starts at 1/2 with the first cell
        // in the selected color.
        PrepareLessonActivity prepare = open("小小音乐家", 2);
        assertEquals("小小音乐家", ((TextView) prepare.findViewById(R.id.mPrepareLessonTitle)).getText().toString());
        assertEquals("第一单元 节奏", cells(prepare).get(0).getText().toString());
        assertEquals("第二单元 音高", cells(prepare).get(1).getText().toString());
        assertEquals("1/2", index(prepare));
        assertEquals(selectedColor(prepare), cells(prepare).get(0).getCurrentTextColor());

        AppDriver.click(prepare, R.id.mPrepareIvNextPage);
        assertEquals("2/2", index(prepare));
        // Past a step's last page comes the next step's first, and its cell is highlighted.
        AppDriver.click(prepare, R.id.mPrepareIvNextPage);
        // The counter restarts at page one of the second step, and 1/1 shows that this step has
        // only one page.
        assertEquals("1/1", index(prepare));
        assertEquals(selectedColor(prepare), cells(prepare).get(1).getCurrentTextColor());
        assertFalse(selectedColor(prepare) == cells(prepare).get(0).getCurrentTextColor());
        // Nothing after the last page.
        AppDriver.click(prepare, R.id.mPrepareIvNextPage);
        // On the very last page, next leaves the counter unchanged instead of wrapping around.
        assertEquals("1/1", index(prepare));
        // Previous crosses back over the step boundary to the first step's last page, 2/2.
        AppDriver.click(prepare, R.id.mPrepareIvPrePage);
        assertEquals("2/2", index(prepare));
        // A step's cell opens its first page.
        ((View) cells(prepare).get(1).getParent()).performClick();
        // idle lets the click's effects run before the counter is read.
        AppDriver.idle();
        assertEquals("1/1", index(prepare));

        // Back asks first; 取消 stays, 确定 leaves.
        prepare.onBackPressed();
        AppDriver.idle();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.findText(confirm, "确认退出备课吗？") != null);
        AppDriver.clickText(confirm, prepare.getString(R.string.button_q_xiao));
        // Cancel keeps the screen open, so the second back press below opens a new confirm dialog.
        assertFalse(prepare.isFinishing());
        prepare.onBackPressed();
        AppDriver.idle();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), prepare.getString(R.string.button_q_ding));
        assertTrue(prepare.isFinishing());
    }

    @Test
    public void oneStepHidesTheListAndBindingTheCourseIsKept() throws Exception {
        PrepareLessonActivity prepare = open("钢琴启蒙", 1);
        // With a single step the whole list container is GONE, but the counter still shows that
        // step's only page.
        assertEquals(View.GONE, prepare.findViewById(R.id.mPrepareScrollViewLayout).getVisibility());
        assertEquals("1/1", index(prepare));

        // The screen's presenter binds the course; event 160 follows a bind the server took.
        java.lang.reflect.Field field = BaseMVPActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        TeachFlowPresenter presenter = (TeachFlowPresenter) field.get(prepare);
        List<Object> bound = new ArrayList<>();
        AppContext.commonEnv.eventBus.subscribe(160, (id, data) -> bound.add(id));
        // The empty id is bound first and must leave no trace: one event and one stored binding
        // are all the assertions below accept.
        presenter.bindContent("");
        presenter.bindContent("302");
        AppDriver.waitUntil("the bind", () -> bound.size() == 1);
        // where filters the stored bindings by contentId. Together with the total count of one,
        // this shows the "302" bind was stored with the course type and the logged-in user u1.
        List<JsonObject> bindings = driver.server.store.where("bindings", "contentId", "302");
        assertEquals(1, bindings.size());
        assertEquals("Excellent_Course", bindings.get(0).get("type").getAsString());
        assertEquals("u1", bindings.get(0).get("userId").getAsString());
        assertEquals(1, driver.server.store.list("bindings").size());
    }

    @Test
    public void aUnitWithoutLessonsStillGetsItsStep() {
        // A unit that has no lessons yet: its step has no pages, so no cover either.
        JsonObject unit = new JsonObject();
        // The unit is appended to the seeded course book 301 before open, so the screen loads the
        // book with three units.
        unit.addProperty("id", "un9");
        unit.addProperty("title", "第三单元 合唱");
        unit.add("courseLessons", new com.google.gson.JsonArray());
        driver.server.store.find("courseBooks", "301").getAsJsonArray("units").add(unit);
        PrepareLessonActivity prepare = open("小小音乐家", 3);
        assertEquals("第三单元 合唱", cells(prepare).get(2).getText().toString());
        // The counter still reads 1/2, because the screen starts on the first step and the empty
        // third step does not change it.
        assertEquals("1/2", index(prepare));
    }
}
