/*
 * Robolectric tests that drive a teacher's course outline screen from the seeded data. Each test
 * logs in, opens the outline through the main entry and a course pick, then reads the outline's
 * RecyclerView with rows(). The same rows() call either lists every row or taps one of them.
 * Server data lives in driver.server.store; one test edits it there and posts event 132 to check
 * that only the units reload.
 */
package com.quanevan.tyty.inst.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.TaskTemplateCollectionActivity;
import com.quanevan.tyty.inst.ui.opw.ui.CourseOutlineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppDriver;

/** A course's outline, its units and lessons, its homework collector, and its reload. */
@RunWith(RobolectricTestRunner.class)
public class CourseOutlineTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same seed file, so the course titles, row texts and ids
        // asserted below depend on its contents.
        driver = new AppDriver(AppDriver.seed("teach.json"));
        main = TeachSupport.login("wanglaoshi");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Taps the outline entry on the main screen, picks the course by its title, and returns the
     * activity that this starts from main.
     */
    private CourseOutlineActivity open(String course) {
        TeachSupport.entry(main, R.string.main_course_outline);
        TeachSupport.pick(course);
        return AppDriver.next(main);
    }

    /** The text of each row the outline shows, its views' texts joined by spaces; taps row tap. */
    private static List<String> rows(CourseOutlineActivity outline, int tap) {
        // Each position is bound into a fresh holder instead of read from laid-out children, so
        // rows off screen are read as well.
        RecyclerView list = outline.findViewById(R.id.rv_course_outline);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Pass -1 to read every row, since i never equals it; a real index clicks that row and
            // stops there, returning null, so later rows are not read.
            if (i == tap) {
                holder.itemView.performClick();
                return null;
            }
            // texts() leaves one trailing space per TextView: "第一单元", "节奏", "▲" give "第一单元 节奏 ▲ ",
            // and trim drops the last space.
            rows.add(texts(holder.itemView).trim());
        }
        return rows;
    }

    /**
     * Walks the view tree depth-first; a TextView (or subclass) yields its text plus a space, and
     * any other non-group view yields an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static String text(CourseOutlineActivity outline, int id) {
        return String.valueOf(((TextView) outline.findViewById(id)).getText());
    }

    @Test
    public void showsTheOutlineOfThePickedCourse() {
        CourseOutlineActivity outline = open("小小音乐家");
        // The course loads in the background, so this waits for the title before the other fields
        // are checked.
        AppDriver.waitUntil("the course", () -> "小小音乐家".equals(text(outline, R.id.tv_course_title)));
        assertEquals("4-6岁", text(outline, R.id.iv_right_age));
        assertTrue(text(outline, R.id.iv_book_page_total).contains("12"));
        assertEquals("用游戏学节奏和音高", text(outline, R.id.iv_synopsis));
        // The first unit starts open; lessons are numbered through the course.
        assertEquals(Arrays.asList("第一单元 节奏 ▲", "1 拍手歌", "2 小鼓响咚咚", "第二单元 音高 ▼"), rows(outline, -1));
        // Position 3 is the second unit's header; tapping it opens that unit, adding lesson 3
        // below it and flipping its arrow to ▲.
        rows(outline, 3);
        assertEquals(Arrays.asList("第一单元 节奏 ▲", "1 拍手歌", "2 小鼓响咚咚", "第二单元 音高 ▲", "3 音阶上下楼"), rows(outline, -1));
        // Tapping the first header closes it and removes its two lesson rows, while the second
        // unit stays open.
        rows(outline, 0);
        assertEquals(Arrays.asList("第一单元 节奏 ▼", "第二单元 音高 ▲", "3 音阶上下楼"), rows(outline, -1));

        // A system collector opens its templates.
        assertEquals(View.VISIBLE, outline.findViewById(R.id.group).getVisibility());
        AppDriver.click(outline, R.id.layer);
        com.quanevan.tyty.inst.ui.homework.CollectionHomeworkActivity templates = AppDriver.next(outline);
        AppDriver.waitUntil("its templates", () -> AppDriver.findText(templates.getWindow().getDecorView(), "节奏打卡") != null);
    }

    @Test
    public void reloadsTheUnitsOnActivationAndCopiesOtherCollectors() {
        CourseOutlineActivity outline = open("钢琴启蒙");
        AppDriver.waitUntil("the course", () -> "钢琴启蒙".equals(text(outline, R.id.tv_course_title)));
        assertEquals(Arrays.asList("第一单元 琴键 ▲", "1 黑键白键"), rows(outline, -1));
        // A collector of the school's own opens the copy screen with its homework kind.
        AppDriver.click(outline, R.id.layer);
        // Robolectric hands back the intent rather than launching it, so its extras can be checked
        // here.
        Intent copy = shadowOf(outline).getNextStartedActivity();
        assertEquals(TaskTemplateCollectionActivity.class.getName(), copy.getComponent().getClassName());
        // Unlike the system collector in the first test, this one is copied, sending its id and
        // hasCopyCollection=true.
        assertEquals("dc2", copy.getStringExtra("collectionId"));
        assertTrue(copy.getBooleanExtra("hasCopyCollection", false));

        // The course gains a lesson and a new title on the server; event 132 reloads the units only.
        JsonObject course = driver.server.store.find("courseBooks", "302");
        course.getAsJsonArray("units").get(0).getAsJsonObject().getAsJsonArray("courseLessons")
                .add(JsonParser.parseString("{\"id\":\"cl5\",\"title\":\"中央C\"}"));
        course.addProperty("courseTitle", "钢琴启蒙（新）");
        AppContext.commonEnv.eventBus.post(132, null);
        // Three rows means the header plus both lessons, i.e. the units have been fetched again.
        AppDriver.waitUntil("the reloaded units", () -> rows(outline, -1).size() == 3);
        assertEquals(Arrays.asList("第一单元 琴键 ▲", "1 黑键白键", "2 中央C"), rows(outline, -1));
        // The title keeps its old value, showing that event 132 reloads the units without
        // reloading the course details.
        assertEquals("钢琴启蒙", text(outline, R.id.tv_course_title));
    }

    @Test
    public void aCourseWithoutOutlineShowsTheServersWord() {
        CourseOutlineActivity outline = open("合唱团");
        // The toast carries the server's own error text, and nothing from the course is filled in.
        AppDriver.waitUntil("the error", () -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(outline, R.id.tv_course_title));
        assertEquals(0, ((RecyclerView) outline.findViewById(R.id.rv_course_outline)).getAdapter().getItemCount());
        assertEquals(View.GONE, outline.findViewById(R.id.group).getVisibility());
    }
}
