/*
 * Runs the today's-tasks screen, and the screens it leads to, against a seeded fake server. Each
 * screen is read as the text of its visible views, joined by '|'. Setup moves the five-day
 * clock-in s2 so today is its day 3, then signs in. day(offset) gives dates relative to now, so
 * the checks hold on any day. Each test changes the server store before opening a screen, covering
 * class versus clock-in tasks, the make-up count and list, deadlines, a practice on a music score,
 * the calendar, my works, a custom task's explanation, the ranking, and the review of a handed-in
 * practice.
 */
package com.quanevan.tyty.inst.dotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.TodayTaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import testsupport.AppDriver;

/** Today's tasks, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TodayTaskTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("dotask_today.json"));
        // The five-day clock-in started two days ago: today is its day 3.
        com.google.gson.JsonObject serial = driver.server.store.find("shareAssignments", "s2");
        serial.addProperty("startDateTime", day(-2) + " 00:00:00");
        serial.addProperty("endDateTime", day(2) + " 23:59:59");
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    static String day(int offset) {
        // The offset is counted in whole days of milliseconds from now, formatted in the default
        // time zone. The long literal keeps the product in long arithmetic: one day is 86,400,000
        // ms, and an int would overflow past about 24 days.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 24L * 3600 * 1000));
    }

    private TodayTaskActivity open() {
        TodayTaskActivity screen = AppDriver.openEntry(main, R.string.main_today_tasks);
        // Waits for the first class task's title so later reads see a loaded list.
        AppDriver.waitUntil("today's tasks", () -> shown(screen).contains("听音阶"));
        return screen;
    }

    @Test
    public void showsTodaysClassTasksAndClockInAndWhatIsLeftToMakeUp() {
        TodayTaskActivity screen = open();
        String text = shown(screen);
        // Adjacent visible TextViews come out joined by '|', so the two tab labels show up as one
        // run.
        assertTrue(text, text.contains("课堂任务|打卡任务"));
        // The run pins the order of the class homework: its title, then for each task its position
        // out of three, title, type and do button. Only the first task's button carries a count,
        // 0/3.
        assertTrue(text, text.contains("音阶练习|1/3|听音阶|听|做作业(0/3)|2/3|唱一遍C大调|自定义|做作业|3/3|自我介绍|自定义|做作业"));
        assertFalse("another class's homework", text.contains("哈农"));
        assertFalse("the clock-in is on its own tab", text.contains("练声曲"));
        // Day 1 of the clock-in was not done: one task to make up.
        AppDriver.waitUntil("the make-up count", () -> shown(screen).contains("待补交\n(1)"));

        AppDriver.clickText(screen.getWindow().getDecorView(), "打卡任务");
        AppDriver.waitUntil("the clock-in's day 3", () -> shown(screen).contains("练声曲三"));
        assertFalse(shown(screen).contains("听音阶"));

        // The make-up list: the late day's task, from the server.
        AppDriver.clickText(screen.getWindow().getDecorView(), "待补交\n(1)");
        com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity late = AppDriver.next(screen);
        // The late day is two days ago, the clock-in's day 1, and is labelled by its day of month
        // without a leading zero.
        String lateDay = String.valueOf(Integer.parseInt(day(-2).substring(8)));
        AppDriver.waitUntil("the late days", () -> AppDriver.findText(late.getWindow().getDecorView(), lateDay) != null);
        AppDriver.clickText(late.getWindow().getDecorView(), lateDay);
        AppDriver.waitUntil("the late day's tasks", () -> shown(late).contains("听音阶"));
        androidx.recyclerview.widget.RecyclerView rows = late.findViewById(R.id.lessonlist_lessons_view);
        // A RecyclerView only lays out rows near the visible area, so the list is scrolled to its
        // last item before the clock-in task can be found in the views.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppDriver.idle();
        assertTrue(shown(late), shown(late).contains("练声曲一"));
    }

    @Test
    public void aDoneLateDayLeavesNothingToMakeUpAndAPassedDeadlineShowsOverdue() {
        com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
        answer.addProperty("userId", "u1");
        answer.addProperty("shareId", "s2");
        // Answer task ids join the share id, task setting id and day, so this marks s2's task t3
        // done on day(-2), the day that was left to make up.
        answer.addProperty("taskId", "s2-t3-" + day(-2));
        driver.server.store.add("taskAnswers", answer);
        // The class homework ended a second after midnight.
        driver.server.store.find("shareAssignments", "s1").addProperty("endDateTime", day(0) + " 00:00:01");
        TodayTaskActivity screen = open();
        AppDriver.idle();
        String text = shown(screen);
        assertFalse(text, text.contains("待补交"));
        // Past the deadline the tasks can no longer be done.
        assertTrue(text, text.contains("1/3|听音阶|听|2/3|唱一遍C大调|自定义|3/3|自我介绍|自定义"));
        assertFalse(text, text.contains("做作业"));
    }

    /** A practice on a music score starts from the score's first audio, fetched from the server. */
    @Test
    public void practiceOnAMusicScoreStartsWithItsAudio() {
        com.google.gson.JsonObject store = driver.server.store.data;
        // The seed adds a plan homework with one practice task whose content is a music score
        // holding a photo item and an audio item. The uploads give the server bytes for the two
        // file ids, and every "URL" becomes the server address.
        com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(("{"
                + "dorredexes:[{id:'d4', title:'弹唱', dorredexType:'plan', ownerId:'u1', taskSettings:["
                + "  {id:'t7', taskType:'practice', taskTitle:'弹唱小星星', contentId:'agc1', contentType:'Agc'}]}],"
                + "shareAssignments:[{id:'s4', dorredexId:'d4', title:'弹唱', dorredexType:'plan', startDateTime:'2020-01-01 00:00:00',"
                + "  endDateTime:'2099-12-31 23:59:59', typeDatas:[{personalType:'nonPersonal', teamId:'g1'}]}],"
                + "agcs:[{id:'agc1', title:'小星星', contentType:'Agc', agcType:'music_score', version:1,"
                + "  pages:[{items:[{fileType:'PagePhoto', contentUrl:'URL/files/p1'},"
                + "  {fileType:'PageAudio', contentUrl:'URL/files/a1'}]}]}],"
                + "uploads:[{id:'a1', data:'SUQzAwAAAAAA'}, {id:'p1', data:'iVBORw0KGgo='}]}").replace("URL", driver.serverUrl)).getAsJsonObject();
        // Each top-level key names a store collection, and every object under it is added to that
        // collection as a row.
        for (String name : seed.keySet()) {
            for (com.google.gson.JsonElement e : seed.getAsJsonArray(name)) driver.server.store.add(name, e.getAsJsonObject());
        }
        // Granted before the screen opens, since the checks below expect the click to lead
        // straight to the create screen.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO);
        TodayTaskActivity screen = open();
        // The practice is listed under its own works tab, not under the class tasks.
        AppDriver.clickText(screen.getWindow().getDecorView(), "作品 (1)");
        AppDriver.waitUntil("the practice", () -> shown(screen).contains("弹唱小星星"));
        AppDriver.clickText(screen.getWindow().getDecorView(), "做作业");
        android.content.Intent create = AppDriver.waitForScreen(screen);
        assertEquals(com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity.class.getName(), create.getComponent().getClassName());
        // For a music score, the audio item's URL is passed on as the material, not the photo
        // listed before it.
        assertEquals(driver.serverUrl + "/files/a1", create.getStringExtra("materialPath"));
        // Any other kind of work starts without a material.
        driver.server.store.find("agcs", "agc1").addProperty("agcType", "tutorial");
        AppDriver.clickText(screen.getWindow().getDecorView(), "做作业");
        create = AppDriver.waitForScreen(screen);
        assertEquals(com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity.class.getName(), create.getComponent().getClassName());
        assertNull(create.getStringExtra("materialPath"));
    }

    /** The calendar: a day's tasks, another day's, and one opened in today's tasks for its day. */
    @Test
    public void theCalendarListsADaysTasksAndOpensOne() {
        // The class homework ends today.
        driver.server.store.find("shareAssignments", "s1").addProperty("endDateTime", day(0) + " 23:59:59");
        TodayTaskActivity screen = open();
        // The calendar entry opens the all-tasks screen, which shows a date, a next-day button and
        // one row per task as the homework and task titles.
        AppDriver.clickText(screen.getWindow().getDecorView(), "日历");
        com.quanevan.tyty.inst.ui.homework.AllTasksActivity all = AppDriver.next(screen);
        AppDriver.waitUntil("today's", () -> shown(all).contains("五天打卡  练声曲三"));
        assertTrue(shown(all), shown(all).contains(day(0) + "|后一天|音阶练习  听音阶|"));
        AppDriver.clickText(all.getWindow().getDecorView(), "音阶练习  听音阶");
        android.content.Intent opened = AppDriver.waitForScreen(all);
        assertEquals(TodayTaskActivity.class.getName(), opened.getComponent().getClassName());
        // A task opened from the calendar returns to today's tasks with kFromTaskCalendar set.
        assertTrue(opened.getBooleanExtra("kFromTaskCalendar", false));
        AppDriver.clickText(all.getWindow().getDecorView(), "后一天");
        // By tomorrow the class homework has ended and the clock-in's day 4 has no task, so the
        // list shows only its empty message.
        AppDriver.waitUntil("tomorrow's", () -> shown(all).contains(day(1) + "|后一天|这一天没有任务|"));
    }

    /** My works, from today's tasks' details. */
    @Test
    public void theDetailsShowMyWorks() {
        // The share belongs to u1, the signed-in user, and is typed as a product, which places it
        // in the list of created works.
        driver.server.store.add("shares", com.google.gson.JsonParser.parseString(
                "{id:'w1', shareId:'w1', title:'我的弹唱', contentType:'Agc', mediaType:'product', user:{userId:'u1'}}").getAsJsonObject());
        TodayTaskActivity screen = open();
        AppDriver.clickText(screen.getWindow().getDecorView(), "作业详情");
        com.quanevan.tyty.inst.ui.homework.MyPracticeDetailActivity_H mine = AppDriver.next(screen);
        AppDriver.clickText(mine.getWindow().getDecorView(), "创作作品");
        AppDriver.waitUntil("my work", () -> shown(mine).contains("我的弹唱"));
    }

    /** A custom task's explanation, then doing it: the work made is this task's answer. */
    @Test
    public void aCustomTasksExplanationLeadsToDoingIt() {
        driver.server.store.add("agcs", com.google.gson.JsonParser.parseString(
                "{id:'c2', title:'唱一遍C大调', pages:[{items:[{fileType:'PageText', content:'从中央C唱到高音C'}]}]}").getAsJsonObject());
        // Pointing the second task setting at c2 gives that custom task the text page its
        // explanation screen shows.
        driver.server.store.find("dorredexes", "d1").getAsJsonArray("taskSettings").get(1).getAsJsonObject().addProperty("contentId", "c2");
        TodayTaskActivity screen = open();
        android.view.View row = AppDriver.findText(screen.getWindow().getDecorView(), "唱一遍C大调");
        while (AppDriver.findText(row, "做作业") == null) row = (android.view.View) row.getParent();
        AppDriver.clickText(row, "做作业");
        com.quanevan.tyty.inst.ui.homework.custom.dotask.CustomTaskExplainActivity explain = AppDriver.next(screen);
        AppDriver.waitUntil("the explanation", () -> shown(explain).contains("唱一遍C大调|从中央C唱到高音C|"));
        AppDriver.clickText(explain.getWindow().getDecorView(), "做作业");
        android.content.Intent create = AppDriver.waitForScreen(explain);
        assertEquals(com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity.class.getName(), create.getComponent().getClassName());
        // The task id passed to the create screen has the form share id, task setting id and
        // today's date, the same form used for stored answers.
        assertEquals("s1-t2-" + day(0), create.getStringExtra("taskId"));
    }

    /** Today's ranking of my classes' members by the tasks they did today, from the main screen. */
    @Test
    public void theRankingCountsTodaysDoneTasks() {
        // u8 answered two tasks today and u9 one, since u9's second answer is dated yesterday.
        // That ranks u8 first with 2 and u9 second with 1.
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(("{accounts:[{id:'u8', nickname:'张小红'},"
                + " {id:'u9', nickname:'李小明'}], taskAnswers:[{userId:'u9', taskId:'s1-t1-TODAY'}, {userId:'u8', taskId:'s1-t1-TODAY'},"
                + " {userId:'u8', taskId:'s1-t2-TODAY'}, {userId:'u9', taskId:'s1-t2-" + day(-1) + "'}]}").replace("TODAY", day(0))).getAsJsonObject();
        for (String name : data.keySet()) {
            for (com.google.gson.JsonElement e : data.getAsJsonArray(name)) driver.server.store.add(name, e.getAsJsonObject());
        }
        // u8 is added to group g1 so its answers count. u9 must already be in a ranked class to
        // appear.
        driver.server.store.find("groups", "g1").getAsJsonArray("memberIds").add("u8");
        android.app.Activity rank = AppDriver.openEntry(main, R.string.main_task_ranking);
        AppDriver.waitUntil("the ranking", () -> shown(rank).contains("1  张小红  2|2  李小明  1|"));
    }

    /** A practice handed in: its row opens the review of the work handed in, whose video page shows its play button. */
    @Test
    public void aPracticeHandedInOpensTheReviewOfItsWork() {
        // The seed gives a practice task an answer made today whose work has two pages, a video
        // page followed by a text page.
        com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(("{"
                + "dorredexes:[{id:'d4', title:'弹唱', dorredexType:'plan', ownerId:'u1', taskSettings:["
                + "  {id:'t7', taskType:'practice', taskTitle:'弹唱小星星', contentId:'agc1', contentType:'Agc'}]}],"
                + "shareAssignments:[{id:'s4', dorredexId:'d4', title:'弹唱', dorredexType:'plan', startDateTime:'2020-01-01 00:00:00',"
                + "  endDateTime:'2099-12-31 23:59:59', typeDatas:[{personalType:'nonPersonal', teamId:'g1'}]}],"
                + "taskAnswers:[{userId:'u1', shareId:'s4', taskId:'s4-t7-DAY', contentId:'agc2'}],"
                + "agcs:[{id:'agc2', title:'我弹的小星星', contentType:'Agc', agcType:'practice', version:1,"
                + "  pages:[{items:[{fileType:'PageVideo', contentUrl:'URL/files/v1'}]}, {items:[{fileType:'PageText', content:'第二页'}]}]}]}")
                .replace("URL", driver.serverUrl).replace("DAY", day(0))).getAsJsonObject();
        for (String name : seed.keySet()) {
            for (com.google.gson.JsonElement e : seed.getAsJsonArray(name)) driver.server.store.add(name, e.getAsJsonObject());
        }
        TodayTaskActivity screen = open();
        AppDriver.clickText(screen.getWindow().getDecorView(), "作品 (1)");
        AppDriver.waitUntil("the practice", () -> shown(screen).contains("弹唱小星星"));
        // The row itself (its title opens the task's explanation).
        View row = AppDriver.findText(screen.getWindow().getDecorView(), "弹唱小星星");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        com.quanevan.tyty.inst.ui.homework.CustomeHomeworkReviewActivity review =
                AppDriver.start(com.quanevan.tyty.inst.ui.homework.CustomeHomeworkReviewActivity.class, AppDriver.waitForScreen(screen));
        // "1/2" is the page indicator for the work's two pages, and it shows once the work has
        // loaded.
        AppDriver.waitUntil("the work's pages", () -> shown(review).contains("1/2"));
        android.widget.ImageView play = review.findViewById(R.id.edit_content_item_video_play);
        assertTrue(play.isShown());
        assertNotNull(play.getDrawable());
    }

    static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        // Stops at any view that is not VISIBLE, so hidden or gone views and everything under them
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Every TextView, buttons included, adds its text and a '|', in depth-first order of the
        // view tree.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
