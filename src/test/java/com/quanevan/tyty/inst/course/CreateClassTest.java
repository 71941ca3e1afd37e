/*
 * Drives CreateClassNewActivity in its create and edit modes against the seeded server.
 * Sub-screens that the activity starts for a result are served by two helpers. answer feeds back a
 * hand-made intent. pickRows starts the requested screen itself, taps rows there and returns that
 * screen's own result. Outcomes are read from the stored groups and uploads and from the result
 * intent the class screen finishes with.
 */
package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.courselist.CreateClassNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import testsupport.AppDriver;

/** A new class from the main screen (title, cover, manager, courses), and changing one. */
@RunWith(RobolectricTestRunner.class)
public class CreateClassTest extends CourseTestBase {

    /** Answers the screen's last request for a result. */
    static void answer(Activity screen, Intent data) {
        // Consumes the oldest pending start-for-result, so each call must follow the click that
        // started it, one call per request.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
        AppDriver.idle();
    }

    /** Starts the screen the opener asked for, taps these rows (or a button) there, and hands its answer back. */
    @SuppressWarnings("unchecked")
    static void pickRows(Activity opener, String... rows) throws ClassNotFoundException {
        // The picker class is loaded by name from the requested intent, so any screen started for
        // a result can be served. The first row's text appearing is taken as the picker having
        // loaded.
        ShadowActivity.IntentForResult asked = shadowOf(opener).getNextStartedActivityForResult();
        Activity picker = AppDriver.start((Class<Activity>) Class.forName(asked.intent.getComponent().getClassName()), asked.intent);
        AppDriver.waitUntil("the rows", () -> AppDriver.findText(root(picker), rows[0]) != null);
        for (String row : rows) {
            // A text whose direct parent is a ListView is item-clicked through clickRow. Any other
            // text, such as a confirm button, is clicked directly.
            if (AppDriver.findText(root(picker), row).getParent() instanceof android.widget.ListView) {
                clickRow(root(picker), row);
            } else {
                AppDriver.clickText(root(picker), row);
            }
        }
        // The picker's real result code and intent go back to the opener, so the opener handles
        // exactly what the picker produced.
        shadowOf(opener).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle();
    }

    @Test
    public void teacherCreatesAClassWithCoverManagerAndCourses() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        entry(R.string.main_create_class);
        CreateClassNewActivity screen = AppDriver.next(main);
        assertEquals("王老师", ((TextView) screen.findViewById(R.id.tv_teacher_name)).getText().toString());

        // Saving with no name is refused before any call.
        AppDriver.click(screen, R.id.save_course_model);
        waitToast(screen.getString(R.string.description_qsrbjmc));

        // The cover: a picture from the gallery, uploaded.
        AppDriver.click(screen, R.id.course_cover_container);
        // A temporary file's Uri is returned as the gallery answer. The wait then checks that the
        // server's uploads gained one entry.
        File picture = File.createTempFile("cover", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        answer(screen, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.waitUntil("the cover uploaded", () -> driver.server.store.list("uploads").size() == 1);

        // Another manager, picked from the school's teachers.
        AppDriver.click(screen, R.id.cfb_clear_teacher);
        AppDriver.click(screen, R.id.goto_add_teacher_cfb);
        // The picked teacher's name replaces the signed-in teacher's in the manager label.
        pickRows(screen, "李老师");
        assertEquals("李老师", ((TextView) screen.findViewById(R.id.tv_teacher_name)).getText().toString());

        // Two courses, ticked among the school's.
        AppDriver.click(screen, R.id.btn_goto_add_course);
        // The last entry is the confirm button, which goes through clickText because its text does
        // not sit in a ListView.
        pickRows(screen, "声乐提高班", "钢琴启蒙", screen.getString(R.string.button_q_ding));

        // A name the school already has is refused by the server; then a new one.
        AppDriver.type(screen, R.id.create_class_title, "声乐一班");
        AppDriver.click(screen, R.id.save_course_model);
        AppDriver.waitUntil("the refusal", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("班级名称已存在"));
        // The refused name leaves groups at the single group from the seed.
        assertEquals(1, driver.server.store.list("groups").size());

        AppDriver.type(screen, R.id.create_class_title, "声乐二班");
        AppDriver.click(screen, R.id.save_course_model);
        AppDriver.waitUntil("the class made", screen::isFinishing);
        JsonObject made = driver.server.store.where("groups", "title", "声乐二班").get(0);
        // u2 is the teacher picked above, 2 is the number of ticked courses, and a photoUrl on the
        // test server shows that the uploaded cover was used.
        assertEquals("u2", made.get("managerId").getAsString());
        assertEquals(2, made.getAsJsonArray("courses").size());
        assertTrue(made.get("photoUrl").getAsString().startsWith(driver.serverUrl));
        // The finished screen returns the created group, serialized under after_create_group_info,
        // carrying the id the server stored.
        SGroupInfo back = (SGroupInfo) shadowOf(screen).getResultIntent().getSerializableExtra("after_create_group_info");
        assertEquals(made.get("id").getAsString(), back.id);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void editingAClassDropsItsManagerAndReturnsTheServersCopy() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        // g1 is the live store object, so the checks after saving read the server's state directly
        // from it.
        JsonObject g1 = driver.server.store.find("groups", "g1");
        g1.addProperty("managerId", "u1");
        // Giving the group a manager before opening lets the test clear it and then check that
        // managerId is gone.
        g1.add("manager", driver.server.store.publicUser(driver.server.store.find("accounts", "u1")));
        SGroupInfo group = new Gson().fromJson(g1, SGroupInfo.class);
        SGroupInfo[] returned = new SGroupInfo[1];
        // The callback runs only when main receives the result by hand further down. Until then
        // returned[0] stays null.
        CreateClassNewActivity.start(main, group, false, (code, data) ->
                returned[0] = new Gson().fromJson(data.getStringExtra("group_info"), SGroupInfo.class));
        CreateClassNewActivity screen = AppDriver.next(main);
        assertEquals("声乐一班", ((TextView) screen.findViewById(R.id.create_class_title)).getText().toString());
        AppDriver.click(screen, R.id.cfb_clear_teacher);
        AppDriver.type(screen, R.id.create_class_title, "声乐一班（周六）");
        AppDriver.click(screen, R.id.save_course_model);
        AppDriver.waitUntil("the class changed", screen::isFinishing);
        assertEquals("声乐一班（周六）", g1.get("title").getAsString());
        // Clearing the teacher makes the save remove managerId from the stored group.
        assertTrue(!g1.has("managerId"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppDriver.idle();
        // group_info arrives as JSON and is parsed back. Its title must match the renamed stored
        // copy.
        assertEquals("声乐一班（周六）", returned[0].title);
    }
}
