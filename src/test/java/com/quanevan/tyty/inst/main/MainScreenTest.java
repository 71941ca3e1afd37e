/*
 * Exercises the main screen's entries while signed in as a teacher, with the stub server's store
 * as the data source. Tests tap entries by their visible titles and follow the started intents
 * into the notice list, homework screens, web pages and dialogs. They then check URLs, toasts and
 * list contents. Some tests seed extra store records before tapping so the screen shows them. The
 * session, the connectivity state and the shadow dialog registry are shared state, so tests reset
 * or restore them before relying on them.
 */
package com.quanevan.tyty.inst.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.tyty.common.ui.webview.main.ActionParameter;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.common.activity.CommonH5Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.qpinst.ui.msgcenter.NoticeActivity;
import com.quanevan.tyty.qpinst.ui.opw.ui.WebViewActivityPort;
import com.quanevan.tyty.qpinst.ui.task.dialog.SelectAssignTaskDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dialog.ConfirmDialog;
import testsupport.AppDriver;
import ui.dialog.TeacherMainItemHandler;

/** The main screen's home actions; the web page they open. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Recreated per test from main_screen.json and stopped in tearDown.
     */
    private AppDriver driver;
    /**
     * The main screen reached by signing in during setUp; every test starts from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("main_screen.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Taps the main screen's entry with this title. */
    private void tap(int titleRes) {
        // The entry is found by its displayed title under main_entries, so the title string is
        // what selects it.
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(titleRes));
    }

    private String token() {
        // Reads the token of the first stored session for user u1; the course page URL must carry
        // exactly this value.
        return driver.server.store.where("sessions", "userId", "u1").get(0).get("token").getAsString();
    }

    @Test
    public void entriesOpenTheirScreensAndWebPages() {
        // The notices of his institution, newest first, a page at a time.
        for (int i = 1; i <= 22; i++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("instId", i == 22 ? "10002" : "10001");
            notice.addProperty("title", "通知" + i);
            notice.addProperty("content", "内容" + i);
            notice.addProperty("createdAt", String.format("2026-01-%02d", i));
            driver.server.store.add("notices", notice);
        }
        tap(R.string.main_notice);
        NoticeActivity notices = AppDriver.start(NoticeActivity.class, AppDriver.waitForScreen(main));
        android.widget.ListView list = notices.findViewById(R.id.notice_list);
        // A page holds 20 rows. Of the 21 notices for the user's institution, the newest is number
        // 21, because number 22 is filtered out.
        AppDriver.waitUntil("the first page", () -> list.getAdapter().getCount() == 20);
        assertEquals("通知21  2026-01-21\n内容21", list.getAdapter().getItem(0));
        // Selecting the last row of the first page, index 19, makes the list fetch the next page.
        // That page holds the one remaining notice, number 1, at index 20.
        list.setSelection(19);
        AppDriver.waitUntilTicking("the next page", 20, () -> list.getAdapter().getCount() == 21);
        assertEquals("通知1  2026-01-01\n内容1", list.getAdapter().getItem(20));
        // Parallel arrays: tapping entries[i] must open screens[i], so both need the same length.
        int[] entries = {R.string.main_task_example};
        Class<?>[] screens = {com.quanevan.tyty.inst.ui.homework.CollectionHomeworkActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(entries[i]);
            assertEquals(screens[i].getName(), AppDriver.waitForScreen(main).getComponent().getClassName());
        }

        tap(R.string.main_mine_courses);
        Intent web = AppDriver.waitForScreen(main);
        String url = web.getStringExtra(".Url");
        // The expected URL combines the base URL, the session token, the user id, the institution
        // 10001 and the default locale's language.
        assertEquals(GlobalConfig.current.WeworkBaseUrl + "/#/course/mine?token=" + token() + "&userId=u1&instId=10001&lang="
                + java.util.Locale.getDefault().getLanguage(), url);
        WebViewActivityPort page = AppDriver.start(WebViewActivityPort.class, web);
        WebView view = page.findViewById(R.id.single_webview);
        // The page loads exactly the URL that arrived in the intent's ".Url" extra.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals("我的课程", page.getTitle().toString());

        tap(R.string.main_organization);
        String orgUrl = AppDriver.waitForScreen(main).getStringExtra(".Url");
        assertTrue(orgUrl, orgUrl.startsWith(GlobalConfig.current.WeworkBaseUrl + "/#/organizationStructure?"));
        // Only the prefix and the presence of a t= parameter are checked, not the parameter's
        // value.
        assertTrue(orgUrl, orgUrl.contains("t="));
    }

    @Test
    public void webPageShowsItsUrlAndClosesOnBack() {
        String url = driver.serverUrl + "/files/notice.html";
        // launch only produces a started intent. The activity is then built by hand through a
        // controller so its lifecycle can be driven to destroy.
        CommonH5Activity.launch(main, url);
        Intent intent = AppDriver.waitForScreen(main);
        org.robolectric.android.controller.ActivityController<CommonH5Activity> controller =
                org.robolectric.Robolectric.buildActivity(CommonH5Activity.class, intent).setup();
        CommonH5Activity page = controller.get();
        WebView view = page.findViewById(R.id.single_webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        AppDriver.click(page, R.id.webview_back_btn);
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();

        // Without a URL there is nothing to show.
        assertTrue(AppDriver.start(CommonH5Activity.class, new Intent(main, CommonH5Activity.class)).isFinishing());
    }

    @Test
    public void assignTaskAsksHowThenOpensTheAssignScreen() {
        tap(R.string.main_create_task);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectAssignTaskDialog);
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The option is found by its label inside the dialog's content view.
        clickText(content, main.getString(R.string.area_g2_assign_online));
        assertEquals(com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity.class.getName(),
                AppDriver.waitForScreen(main).getComponent().getClassName());

        tap(R.string.main_create_task);
        clickText((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content),
                main.getString(R.string.area_g2_homework_samples));
        assertEquals(com.quanevan.tyty.inst.ui.homework.CollectionHomeworkActivity.class.getName(),
                AppDriver.waitForScreen(main).getComponent().getClassName());

        // Signed out meanwhile: the guard sends the user to log in, with no dialog.
        AppContext.session.clear();
        ShadowDialog.reset();
        tap(R.string.main_create_task);
        assertEquals(main.getString(R.string.area_a_login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginV2Activity.class.getName(), AppDriver.waitForScreen(main).getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search that clicks every TextView whose text equals the given text, not just the
     * first one, idling the main looper after each click.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            AppDriver.idle();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void liveTimeShowsTheMinutesLeft() {
        tap(R.string.main_live_time);
        AppDriver.waitUntil("the live time", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // The seeded data leaves 135 minutes, shown as 2 hours 15 minutes.
        assertTrue(dialogText(), dialogText().contains("剩余直播时长：2小时15分钟"));

        // Overdrawn: one minus sign before hours and minutes.
        JsonObject lesson = new JsonObject();
        lesson.addProperty("instId", "10001");
        lesson.addProperty("minutes", 200);
        driver.server.store.add("liveLessons", lesson);
        // Dismissing and resetting ensures the wait below sees the freshly opened dialog rather
        // than the old one.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        tap(R.string.main_live_time);
        AppDriver.waitUntil("the live time", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(dialogText(), dialogText().contains("剩余直播时长：-1小时5分钟"));
    }

    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        // Concatenates the dialog's whole view tree, so a contains check works wherever the line
        // sits.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Appends each TextView's text followed by a newline, in depth-first order; other views are
     * walked but contribute nothing.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void offlineAndUndefinedActionsOnlyTellTheUser() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the connection can be restored after the offline check.
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline, so the tap only toasts
        // and starts no screen.
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(R.string.main_notice);
        assertEquals(main.getString(R.string.message_tst_current_offine_mode_confirm_network_restart),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back online, an action with no page is named to the user and opens nothing.
        shadowOf(manager).setActiveNetworkInfo(online);
        // An empty anonymous subclass is hosted by the main screen so its item actions can be
        // called directly.
        TeacherMainItemHandler handler = new TeacherMainItemHandler() {
        };
        handler.setHostActivity(main);
        ActionParameter parameter = new ActionParameter();
        parameter.title = "牛津阅读";
        // A null action type yields the title followed by the no-intent message. For the
        // oxfordInterestingReadingCourse type only the message suffix is checked.
        handler.onItemAction(null, parameter);
        assertEquals("牛津阅读 没有定义对应的跳转意图", ShadowToast.getTextOfLatestToast());
        handler.onItemAction(eMainItemActionType.oxfordInterestingReadingCourse, parameter);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 没有定义对应的跳转意图"));
        // Neither action started a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
