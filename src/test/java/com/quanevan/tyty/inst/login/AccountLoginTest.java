/*
 * Robolectric tests drive the login screen against a stub server seeded from account_login.json,
 * and check which screen each kind of account reaches and what the server recorded along the way.
 * The login helper fills both fields, ticks the agreement if needed and taps the button. The tests
 * read the server's session records through sessionsOf to count the sign-ins and see which
 * institution each one targeted. They then compare the newest token with the one the app keeps in
 * GlobalConfig. Each test starts a fresh driver in setUp, and tearDown stops it.
 */
package com.quanevan.tyty.inst.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.INSTUserRegistActivity;
import com.quanevan.tyty.inst.activity.SwitchCampusActivity;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.activity.selectSubject.SelectSubjectActivity_H;
import com.quanevan.tyty.inst.ui.course.timetable.ScheduleTableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import expiry.AccountExpireDialog;
import testsupport.AppDriver;

/**
 * Account and password on the login screen, then the role routing, to the main screen.
 * An account whose end date has passed is shown that date before it enters.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("account_login.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Types the account and password, ticks the agreement and taps the login button. */
    private static void login(UserLoginV2Activity screen, String account, String password) {
        AppDriver.type(screen, R.id.input_username_edittext, account);
        AppDriver.type(screen, R.id.input_password_edittext, password);
        // The agreement is toggled by tapping its layout, so it is only tapped while unticked; a
        // second call on the same screen would otherwise untick it.
        if (!((CompoundButton) screen.findViewById(R.id.login_checkbox)).isChecked()) {
            AppDriver.click(screen, R.id.login_checkbox_layout);
        }
        AppDriver.click(screen, R.id.login_btn);
    }

    /**
     * The tests treat this list as the sign-ins in the order they happened, so index 0 is the
     * first one and the last entry is the newest.
     */
    private List<JsonObject> sessionsOf(String userId) {
        return driver.server.store.where("sessions", "userId", userId);
    }

    @Test
    public void oneSubjectAccountReachesMainScreen() {
        UserLoginV2Activity screen = AppDriver.openLoginFromLauncher();
        login(screen, "wanglaoshi", "abc123");
        // waitForScreen gives back the intent the login started; starting MainActivity from it
        // lets the test read that intent's "islogin" extra.
        MainActivity main = AppDriver.start(MainActivity.class, AppDriver.waitForScreen(screen));
        assertTrue(screen.isFinishing());
        assertTrue(main.getIntent().getBooleanExtra("islogin", false));
        assertTrue(((LinearLayout) main.findViewById(R.id.main_entries)).getChildCount() > 0);
        assertEquals("王老师", AppContext.session.user.nickname);
        // The token the app keeps must be the one the server issued for u1's session.
        assertEquals(sessionsOf("u1").get(0).get("token").getAsString(), GlobalConfig.current.account.token);
        assertFalse("no expiry notice", ShadowDialog.getLatestDialog() instanceof AccountExpireDialog);
    }

    @Test
    public void subjectAccountEntersLastSubjectOrPicksOne() {
        UserLoginV2Activity screen = AppDriver.openLoginFromLauncher();
        login(screen, "lilaoshi", "xyz789");
        Intent next = AppDriver.waitForScreen(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<JsonObject> sessions = sessionsOf("u2");
        // Exactly one session for u2, targeting the account's last institution, means the app went
        // straight to the main screen without a picker.
        assertEquals("signed in to the last subject", 1, sessions.size());
        assertEquals("10002", sessions.get(0).get("instId").getAsString());
        assertEquals(sessions.get(0).get("token").getAsString(),
                GlobalConfig.current.account.token);

        // Without a last subject the user picks one of his subjects.
        driver.server.store.find("accounts", "u2").remove("lastInstId");
        UserLoginV2Activity again = AppDriver.start(UserLoginV2Activity.class, new Intent());
        login(again, "lilaoshi", "xyz789");
        Intent picker = AppDriver.waitForScreen(again);
        assertEquals(SelectSubjectActivity_H.class.getName(), picker.getComponent().getClassName());
        SelectSubjectActivity_H subjects = AppDriver.start(SelectSubjectActivity_H.class, picker);
        assertNotNull(AppDriver.findText(subjects.getWindow().getDecorView(), "声乐"));
        // The row's parent is the ListView; the click is sent with position 1 and id 1, which is
        // where the test expects the 钢琴 row to be.
        android.view.View piano = AppDriver.findText(subjects.getWindow().getDecorView(), "钢琴");
        ((android.widget.ListView) piano.getParent()).performItemClick(piano, 1, 1);
        assertEquals(MainActivity.class.getName(), AppDriver.waitForScreen(subjects).getComponent().getClassName());
        assertEquals("10002", GlobalConfig.current.account.institutionCode);
        // The subject picked is written back to the server as the account's new lastInstId.
        assertEquals("10002", driver.server.store.find("accounts", "u2").get("lastInstId").getAsString());
    }

    @Test
    public void adminIsSwitchedToHisOnlyCampus() {
        UserLoginV2Activity screen = AppDriver.openLoginFromLauncher();
        login(screen, "zhouxiaozhang", "boss888");
        assertEquals(MainActivity.class.getName(), AppDriver.waitForScreen(screen).getComponent().getClassName());
        List<JsonObject> sessions = sessionsOf("u4");
        // An admin with one campus needs two sign-ins: the login, then a switch to that campus,
        // and the second token becomes the current one.
        assertEquals("login, then the switch to the campus", 2, sessions.size());
        assertEquals("20001", sessions.get(1).get("instId").getAsString());
        assertEquals(sessions.get(1).get("token").getAsString(), GlobalConfig.current.account.token);
    }

    @Test
    public void adminOfTwoCampusesPicksOne() {
        // A second campus on u4 is what makes the app show the campus picker instead of switching
        // on its own.
        driver.server.store.find("accounts", "u4").getAsJsonArray("campuses").add(com.google.gson.JsonParser.parseString(
                "{\"instId\": \"20002\", \"title\": \"城西校区\", \"serverId\": \"s1\", \"courses\": []}"));
        UserLoginV2Activity screen = AppDriver.openLoginFromLauncher();
        login(screen, "zhouxiaozhang", "boss888");
        SwitchCampusActivity campuses = AppDriver.start(SwitchCampusActivity.class, AppDriver.waitForScreen(screen));
        // The campus list fills in later, so the test waits for a row before checking or clicking
        // anything.
        AppDriver.waitUntil("the campuses", () -> AppDriver.findText(campuses.findViewById(R.id.pick_list), "城西校区") != null);
        assertNotNull(AppDriver.findText(campuses.findViewById(R.id.pick_list), "城东校区"));
        AppDriver.clickText(campuses.findViewById(R.id.pick_list), "城西校区");
        assertEquals(MainActivity.class.getName(), AppDriver.waitForScreen(campuses).getComponent().getClassName());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(campuses).getResultCode());
        List<JsonObject> sessions = sessionsOf("u4");
        // The newest session belongs to the campus that was clicked, and its token is the one the
        // app now uses.
        assertEquals("20002", sessions.get(sessions.size() - 1).get("instId").getAsString());
        assertEquals(sessions.get(sessions.size() - 1).get("token").getAsString(), GlobalConfig.current.account.token);
    }

    @Test
    public void actionKeyLoadsStartupFirstThenOpensTheNamedScreen() throws Exception {
        Intent intent = new Intent().putExtra("targetClassName", "MyTimetableActivity")
                .putExtra("login_action_key", "timetable");
        UserLoginV2Activity screen = AppDriver.start(UserLoginV2Activity.class, intent);
        // Takes the port after the last ':' of the server address (for example, ":8123" gives
        // 8123), so the server can come back later at the same address the app already uses.
        int port = Integer.parseInt(driver.serverUrl.substring(driver.serverUrl.lastIndexOf(':') + 1));
        // With the server stopped, the startup data the action key needs cannot load, so the login
        // has to stop and show the network toast.
        driver.stop();
        login(screen, "wanglaoshi", "abc123");
        AppDriver.waitUntil("the startup failure", () -> "当前网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
        // No session on the server proves the app did not sign in before the startup data had
        // loaded.
        assertTrue("no login without the startup data", sessionsOf("u1").isEmpty());

        driver.server.start(port);
        // Only the button is tapped again: the typed fields and the ticked agreement are still in
        // place from the first try.
        AppDriver.click(screen, R.id.login_btn);
        // The action key "timetable" together with targetClassName leads to the timetable screen
        // instead of the main screen.
        assertEquals(ScheduleTableActivity.class.getName(), AppDriver.waitForScreen(screen).getComponent().getClassName());
        assertEquals(1, sessionsOf("u1").size());
    }

    @Test
    public void mistakesKeepTheLoginScreen() {
        UserLoginV2Activity screen = AppDriver.openLoginFromLauncher();
        AppDriver.type(screen, R.id.input_username_edittext, "wanglaoshi");
        AppDriver.type(screen, R.id.input_password_edittext, "abc123");
        // This tap skips the login helper, so the agreement is still unticked and the app must ask
        // for it before sending anything.
        AppDriver.click(screen, R.id.login_btn);
        assertTrue("asked to agree first", ShadowToast.getTextOfLatestToast().contains("用户服务协议"));
        assertTrue(sessionsOf("u1").isEmpty());

        // The helper ticks the agreement here, so the only thing wrong is the empty password.
        login(screen, "wanglaoshi", "");
        assertEquals(screen.getString(R.string.message_mmbnwk), ShadowToast.getTextOfLatestToast());
        assertTrue("the empty password never reaches the server", sessionsOf("u1").isEmpty());

        login(screen, "wanglaoshi", "abc124");
        AppDriver.waitUntil("the server's answer", () -> ShadowToast.getTextOfLatestToast().contains("密码错误"));
        assertFalse(screen.isFinishing());
        // No started activity and no session mean a wrong password leaves the user on this screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertTrue(sessionsOf("u1").isEmpty());
    }

    @Test
    public void expiredAccountIsShownItsEndDateBeforeEntering() {
        UserLoginV2Activity screen = AppDriver.openLoginFromLauncher();
        login(screen, "zhaolaoshi", "old456");
        AppDriver.waitUntil("the expiry notice", () -> ShadowDialog.getLatestDialog() instanceof AccountExpireDialog);

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        String text = ((TextView) notice.findViewById(R.id.txt_accountExpireDialog_date)).getText().toString();
        assertEquals("您的账号已于2020-06-30到期，请及时续费", text);
        // The next screen is not started while the expiry notice is open.
        assertNull("the main screen waits for the notice", shadowOf(screen).peekNextStartedActivity());
        // The account is locked as soon as the notice appears, and it stays locked after the
        // notice closes.
        assertTrue(AppContext.session.isFeatureLocked());

        notice.findViewById(R.id.btn_accountExpireDialog_know).performClick();
        // Runs the pending main-thread work, so the dismissal and the screen change it leads to
        // can happen.
        AppDriver.idle();
        assertFalse(notice.isShowing());
        assertEquals(MainActivity.class.getName(), AppDriver.waitForScreen(screen).getComponent().getClassName());
        assertTrue("the account stays locked", AppContext.session.isFeatureLocked());
    }

    /** 注册 and 自助注册 open registration; the new account joins the school and signs in with its phone. */
    @Test
    public void registeredAccountSignsInWithItsPhone() {
        UserLoginV2Activity screen = AppDriver.openLoginFromLauncher();
        AppDriver.click(screen, R.id.regist_tv);
        // getNextStartedActivity consumes this intent, so AppDriver.next below gets the one
        // started by 自助注册.
        assertEquals(INSTUserRegistActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        AppDriver.click(screen, R.id.zizhu_tv);
        INSTUserRegistActivity regist = AppDriver.next(screen);
        AppDriver.type(regist, R.id.regist_phone, "13900000009");
        AppDriver.click(regist, R.id.regist_get_code);
        // The stub server records the code it would send by SMS, and the test reads that code back
        // through the driver.
        AppDriver.waitUntil("the code", () -> driver.smsCode("13900000009") != null);
        AppDriver.type(regist, R.id.regist_code, driver.smsCode("13900000009"));
        AppDriver.type(regist, R.id.regist_password, "new123");
        AppDriver.click(regist, R.id.regist_submit);
        // Without a name the form shows a toast, and no account with this phone exists on the
        // server yet.
        assertEquals("no name", regist.getString(R.string.i28_input_name), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.server.store.where("accounts", "mobile", "13900000009").isEmpty());

        AppDriver.type(regist, R.id.regist_name, "孙老师");
        AppDriver.click(regist, R.id.regist_submit);
        AppDriver.waitUntil("the registration", regist::isFinishing);
        // The new account's first course belongs to institution 10001, the school it joined.
        assertEquals("10001", driver.server.store.where("accounts", "mobile", "13900000009").get(0)
                .getAsJsonArray("courses").get(0).getAsJsonObject().get("instId").getAsString());
        // The phone number serves as the account name on the original login screen.
        login(screen, "13900000009", "new123");
        assertEquals(MainActivity.class.getName(), AppDriver.waitForScreen(screen).getComponent().getClassName());
        assertEquals("孙老师", AppContext.session.user.nickname);
    }

    /** Today's booked lecture that no student has booked yet: its card is on the main screen. */
    @Test
    public void todaysBookedLectureWithoutStudentsShowsItsCard() {
        // Building the times from today's date keeps the lecture on today, whatever day the test
        // runs.
        String today = java.time.LocalDate.now().toString();
        JsonObject lecture = new JsonObject();
        lecture.addProperty("id", 60);
        lecture.addProperty("title", "钢琴一对一");
        // The lecture's teacher is the public form of u1, the account that logs in below.
        lecture.add("teacher", driver.server.store.publicUser(driver.server.store.find("accounts", "u1")));
        lecture.addProperty("liveLectureType", "teacherLecture");
        lecture.addProperty("arrangeCourseSourseType", "reservation");
        // An empty student list makes this a booked lecture that no student has booked yet.
        lecture.add("reservationStudents", new com.google.gson.JsonArray());
        lecture.addProperty("startTime", today + " 10:00:00");
        lecture.addProperty("startDateTime", today + " 10:00:00");
        lecture.addProperty("endTime", today + " 11:00:00");
        // The lecture is stored before the login, so the main screen finds it when it loads.
        driver.server.store.add("lectures", lecture);

        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        AppDriver.waitUntil("the lecture's card", () -> AppDriver.findText(main.getWindow().getDecorView(), "钢琴一对一") != null);
    }
}
