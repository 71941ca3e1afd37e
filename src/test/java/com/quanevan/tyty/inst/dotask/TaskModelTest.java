/*
 * Builds the task models straight from the assignments the fake server returns for the signed-in
 * user. It checks grouping, AI score submission, done marking, and a book model's categories and
 * update flag. today() loads the assignments and fills a DailyTask the way the screen does. The
 * first boolean passed to DailyTaskModel turns on preview, where submissions send nothing and
 * report false. Tests read the server's store to see what was saved, and one writes rows into the
 * app's local lesson-cover table through reflection. The subject model is global, so the test that
 * swaps it restores the old one.
 */
package com.quanevan.tyty.inst.dotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.AssignmentsResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.app.subjectmodel.MathSubjectModel;
import com.quanevan.tyty.common.app.subjectmodel.SubjectModel;
import com.quanevan.tyty.common.model.bookview.task.AITaskElement;
import com.quanevan.tyty.common.model.bookview.task.BaseTaskElement;
import com.quanevan.tyty.common.model.bookview.task.DailyTaskModel;
import com.quanevan.tyty.common.model.bookview.task.SimpleTaskElement;
import com.quanevan.tyty.common.model.bookview.task.TaskGroup;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/** The task models, built from the signed-in user's tasks as the server gives them. */
@RunWith(RobolectricTestRunner.class)
public class TaskModelTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("dotask_today.json"));
        JsonObject serial = driver.server.store.find("shareAssignments", "s2");
        serial.addProperty("startDateTime", TodayTaskTest.day(-2) + " 00:00:00");
        serial.addProperty("endDateTime", TodayTaskTest.day(2) + " 23:59:59");
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Today's tasks as TodayTaskActivity builds them. */
    private DailyTask today() {
        AssignmentsResponse[] answer = new AssignmentsResponse[1];
        // The load is asynchronous, and the one-slot array lets the lambda hand the response back.
        // If the response stays null, the wait below never succeeds.
        ServiceHub.social.loadAssignments((response, e) -> answer[0] = response);
        AppDriver.waitUntil("today's tasks", () -> answer[0] != null);
        DailyTask task = new DailyTask();
        task.addElements(answer[0].assignments);
        task.addElements();
        return task;
    }

    private static List<String> titles(TaskGroup group) {
        List<String> out = new ArrayList<>();
        for (BaseTaskElement e : group.getElements()) out.add(e.getTitle());
        return out;
    }

    @Test
    public void groupsByTypeAndKindAndNamesTheCustomGroupBySubject() {
        SubjectModel subject = AppContext.subjectModel;
        // try/finally puts back the global subject model even when an assertion fails, so later
        // tests see the original.
        try {
            DailyTaskModel model = new DailyTaskModel(today(), false, true, false);
            List<TaskGroup> all = model.getTaskGroups();
            // The expected lists show the grouping: group 0 holds all four tasks from both
            // homeworks in order, and group 2 holds only the three custom-typed ones, leaving out
            // the first task, which is of another type.
            assertEquals(eTaskType.all, all.get(0).getTaskType());
            assertEquals(List.of("听音阶", "唱一遍C大调", "自我介绍", "练声曲三"), titles(all.get(0)));
            assertEquals(3, all.size());
            assertEquals(List.of("唱一遍C大调", "自我介绍", "练声曲三"), titles(all.get(2)));
            assertEquals("自定义", all.get(2).getTitle());
            // Plan groups hold the class tasks, the others the clock-in's.
            assertEquals(List.of("听音阶", "唱一遍C大调", "自我介绍"), titles(model.getPlanGroups().get(0)));
            assertEquals(List.of("练声曲三"), titles(model.getOtherGroups().get(0)));
            assertEquals(2, model.getOtherGroups().size());

            // In maths (simple homework) the custom tasks are the questions.
            AppContext.subjectModel = new MathSubjectModel();
            // The custom group's title depends on the subject model and its hasNewCustomTask flag,
            // so both are set before the model is built.
            AppContext.subjectModel.hasNewCustomTask = true;
            assertEquals("题目", new DailyTaskModel(today(), false, true, false).getTaskGroups().get(2).getTitle());
            // A null daily task gives an empty group list rather than an exception.
            assertTrue(new DailyTaskModel(null, false, true, false).getTaskGroups().isEmpty());
        } finally {
            AppContext.subjectModel = subject;
        }
    }

    private AITaskElement aiTask(DailyTaskModel model) {
        // Takes the first AI task in the all group and fails the test if there is none.
        for (BaseTaskElement e : model.getTaskGroups().get(0).getElements()) {
            if (e instanceof AITaskElement) return (AITaskElement) e;
        }
        throw new AssertionError("no AI task");
    }

    private static List<Boolean> submit(AITaskElement task, MainActivity activity, int score) {
        List<Boolean> answers = new ArrayList<>();
        // Every callback is collected. Waiting until the list is non-empty and then idling lets a
        // late second call land before the caller compares the whole list.
        task.submitAIScore(activity, "我叫小明", score, answers::add);
        AppDriver.waitUntil("the answer", () -> !answers.isEmpty());
        AppDriver.idle();
        return answers;
    }

    private JsonObject bestScore() {
        for (JsonObject c : driver.server.store.where("extendConfigs", "dorredexTaskId", "t6")) {
            // A task can have several extend configs. Only the one typed bestScore holds the saved
            // score, and null means none has been saved yet.
            if ("bestScore".equals(c.get("dorredexExtendConfigType").getAsString())) return c;
        }
        return null;
    }

    @Test
    public void aiScoreKeepsTheBestAndMarksDoneFromThePassLine() {
        AITaskElement task = aiTask(new DailyTaskModel(today(), false, true, false));
        // Below the pass line (60): the new best is kept, the task stays open.
        assertEquals(List.of(false), submit(task, main, 50));
        assertEquals("50", bestScore().get("configValue").getAsString());
        assertFalse(task.isDone());
        // At the line it is done; the caller hears once, after both the score and the done mark.
        assertEquals(List.of(true), submit(task, main, 70));
        assertEquals("70", bestScore().get("configValue").getAsString());
        assertTrue(task.isDone());
        // A lower score changes nothing on the server.
        assertEquals(List.of(false), submit(task, main, 65));
        assertEquals("70", bestScore().get("configValue").getAsString());

        // A score the server does not keep is reported as failed, even though the task is done.
        AITaskElement again = aiTask(new DailyTaskModel(today(), false, true, false));
        // Both models are built before the session is dropped, since today() itself loads from the
        // server as the signed-in user.
        AITaskElement preview = aiTask(new DailyTaskModel(today(), true, true, false));
        // Removing the stored session makes the server treat the login as expired. The upload then
        // fails with the toast checked below, while the local done mark still goes through.
        driver.server.store.list("sessions").remove(0);
        assertEquals(List.of(false), submit(again, main, 90));
        assertEquals("同步任务失败：登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isDone());

        // In preview nothing is sent.
        assertEquals(List.of(false), submit(preview, main, 95));
        assertFalse(preview.isDone());
        assertEquals("70", bestScore().get("configValue").getAsString());
    }

    @Test
    public void aFirstScoreWithoutAStudyCountIsKept() {
        // Drops the first extend config from every task setting that has a config list. The first
        // score must still be saved and mark the task done.
        for (com.google.gson.JsonElement t : driver.server.store.find("dorredexes", "d1").getAsJsonArray("taskSettings")) {
            com.google.gson.JsonArray configs = t.getAsJsonObject().getAsJsonArray("dorredexTaskExtendConfigs");
            if (configs != null) configs.remove(0);
        }
        AITaskElement task = aiTask(new DailyTaskModel(today(), false, true, false));
        assertEquals(List.of(true), submit(task, main, 70));
        assertEquals("70", bestScore().get("configValue").getAsString());
    }

    @Test
    public void simpleTaskIsMarkedDoneOnce() {
        DailyTaskModel model = new DailyTaskModel(today(), false, true, false);
        // In the seeded data, element 1 of the all group is a simple task, and the cast fails
        // otherwise.
        SimpleTaskElement sing = (SimpleTaskElement) model.getTaskGroups().get(0).getElements().get(1);
        List<Boolean> answers = new ArrayList<>();
        // No wait is needed before checking: the callback has already run by the time submitDone
        // returns.
        sing.submitDone(main, answers::add);
        assertEquals(List.of(true), answers);
        assertTrue(sing.isDone());
        // The recorded answer points back at the task through the task's own id.
        assertEquals(sing.getID(), sing.getElement().answer.taskId);

        SimpleTaskElement previewed = (SimpleTaskElement) new DailyTaskModel(today(), true, true, false)
                .getTaskGroups().get(0).getElements().get(1);
        previewed.submitDone(main, answers::add);
        // The preview submission adds false to the same list, so the list shows both calls in
        // order.
        assertEquals(List.of(true, false), answers);
        assertFalse(previewed.isDone());
    }

    private static void cover(String book, int category, String title, String lesson, String url) {
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("book_id", book);
        row.put("category_index", category);
        row.put("category_title", title);
        row.put("lesson_id", lesson);
        row.put("cover_url", url);
        // The lesson cache's table, through the app's own connection.
        try {
            // TableDB.db() is not public and is static, so it is opened through reflection and
            // invoked with a null receiver. The row goes in through the app's own database.
            java.lang.reflect.Method db = Class.forName("com.quanevan.tyty.common.provider.table.TableDB").getDeclaredMethod("db");
            db.setAccessible(true);
            ((android.database.sqlite.SQLiteDatabase) db.invoke(null)).insert("lesson_cover", null, row);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of silently skipping the insert.
            throw new AssertionError(e);
        }
    }

    @Test
    public void bookCategoriesComeFromTheLocalCoversAndANewerVersionIsAnUpdate() {
        // Rows go in out of category order and include another book's row. The checks below show
        // categories sorted by index and covers filtered by book id: b1 gives two categories, and
        // b2's L9 never appears.
        cover("b1", 1, "第二单元", "L3", "http://covers/3.png");
        cover("b1", 0, "第一单元", "L1", "http://covers/1.png");
        cover("b1", 0, "第一单元", "L2", "");
        cover("b2", 0, "别的书", "L9", "http://covers/9.png");
        com.quanevan.tyty.common.provider.table.BookRow row = new com.quanevan.tyty.common.provider.table.BookRow();
        row.mediaId = "b1";
        row.book_version = 2;
        com.quanevan.tyty.common.model.bookview.book.BookModel book = new com.quanevan.tyty.common.model.bookview.book.BookModel(row, "b1");
        assertNull("not loaded yet", book.getFirstCover());
        // getCategories is what reads the covers. After it runs, getFirstCover returns the first
        // cover of the first category, L1.
        assertEquals(2, book.getCategories().size());
        assertEquals("第一单元", book.getCategories().get(0).title);
        assertEquals("L2", book.getCategories().get(0).covers.get(1).getLessonId());
        assertEquals("L3", book.getCategories().get(1).covers.get(0).getLessonId());
        assertEquals("L1", book.getFirstCover().getLessonId());
        assertFalse("a cover without its address", book.isDisplayReady());

        com.quanevan.service.media.model.SMedia same = new com.quanevan.service.media.model.SMedia();
        same.mediaId = "b1";
        same.bookVersion = 2;
        // Only a strictly newer version sets hasUpdate: the row's version is 2, so an equal 2
        // leaves it false and 3 sets it.
        book.updateFromMedia(same);
        assertFalse(book.hasUpdate);
        com.quanevan.service.media.model.SMedia newer = new com.quanevan.service.media.model.SMedia();
        newer.mediaId = "b1";
        newer.bookVersion = 3;
        book.updateFromMedia(newer);
        assertTrue(book.hasUpdate);
    }
}
