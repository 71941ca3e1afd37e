/*
 * Exercises the settings screen end to end under Robolectric against a test server seeded from
 * settings.json, and supplies shared helpers that the other settings tests import. openFromMain
 * signs in, runs an optional step on the main screen, taps an entry and waits for the profile list
 * to have rows. row and rowValue then find rows by title through fresh adapter views, withText and
 * tapInDialog find and click text in dialogs, and stored reads the settings back from
 * SharedPreferences. Tests check the screen, the in-memory AppContext state and the server store.
 */
package com.quanevan.tyty.inst.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.SelectAccountActivity;
import com.quanevan.tyty.inst.activity.SelectRoleBySuperManagerActivity;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.activity.main.SystemSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import testsupport.AppDriver;

/** The settings screen, reached from the main screen's 系统设置 entry. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingTest {
    /**
     * Rebuilt in each setUp from the settings seed; webPage and several tests read its server URL
     * and store.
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

    /** Launcher, login, main screen, then its 系统设置 entry; waits for the rows. */
    static SystemSettingActivity openSettings(String user, String password) {
        // No step is run between login and the tap.
        return openSettings(user, password, () -> { });
    }

    /** The same, with the device state set on the main screen before the entry is tapped. */
    static SystemSettingActivity openSettings(String user, String password, Runnable onMain) {
        return openFromMain(user, password, "系统设置", onMain);
    }

    /** Launcher, login, then the main screen's entry of that name; waits for the rows it shows. */
    static <T extends android.app.Activity> T openFromMain(String user, String password, String entry, Runnable onMain) {
        MainActivity main = AppDriver.login(user, password);
        // Runs after login but before the tap, so flags set here are in place when the entry's
        // screen is created.
        onMain.run();
        AppDriver.clickText(main.findViewById(R.id.main_entries), entry);
        // T is fixed by the caller's assignment; a wrong type fails with ClassCastException in the
        // caller.
        T settings = AppDriver.next(main);
        // Waits until the list exists, has an adapter and at least one row, so helpers that scan
        // rows never see an empty list.
        AppDriver.waitUntil("the settings rows", () -> list(settings) != null && list(settings).getAdapter() != null
                && list(settings).getAdapter().getCount() > 0);
        return settings;
    }

    public static ListView list(android.app.Activity settings) {
        // Returns null instead of throwing when the screen has no profile_list_view yet, so wait
        // conditions can call it repeatedly.
        PullToRefreshListView view = settings.findViewById(R.id.profile_list_view);
        return view == null ? null : view.getRefreshableView();
    }

    /** The row whose title is the text, as the list shows it now. */
    public static View row(android.app.Activity settings, String title) {
        ListView list = list(settings);
        // getView with a null convertView asks the adapter to build each row anew, so the search
        // follows current data even for rows off screen; clicking the returned view runs the
        // listener the adapter set on it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View found = withText(list.getAdapter().getView(i, null, list), title);
            if (found != null) {
                // The row is taken to be the matched title's direct parent; rowValue depends on
                // that layout.
                return (View) found.getParent();
            }
        }
        // A title with no row fails the test with the title in the message rather than returning
        // null.
        throw new AssertionError("no row " + title);
    }

    /** The value the row shows next to its title. */
    static String rowValue(android.app.Activity settings, String title) {
        ViewGroup row = (ViewGroup) row(settings, title);
        // Starts at index 1 to skip the title at index 0. Example: for children title TextView,
        // ImageView, TextView, the second TextView's text is returned; a row with no later
        // TextView gives null.
        for (int i = 1; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                return ((TextView) row.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given text, or equals
     * one of the two mark characters, two spaces and the text; in that second form the text is
     * spliced into the regular expression unquoted, so it is matched as a pattern. Returns null
     * when nothing matches.
     */
    public static View withText(View view, String text) {
        // An option of a choice dialog shows its mark first: "◉  开启".
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || ((TextView) view).getText().toString().matches("[\u25C9\u25CB]  " + text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view of the latest dialog that shows the text (or its clickable parent). */
    public static void tapInDialog(String text) {
        // Only the most recent dialog is searched, so a dialog opened by the previous tap is the
        // one examined.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("dialog shows " + text, v);
        // Climbs from the matched text to the nearest ancestor with a click listener; the loop
        // stops at the root, whose parent is not a View, and clicks the root if no listener was
        // found.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Lets pending main-thread work run, so a dialog the click opens is the latest one for the
        // next call.
        AppDriver.idle();
    }

    @Test
    public void teacherSeesAchievementsAndChangesLocalSettings() {
        SystemSettingActivity settings = openSettings("wanglaoshi", "abc123");
        TextView flowers = settings.findViewById(R.id.profile_flower_count);
        // The flower count arrives asynchronously; in this seed it is abbreviated as 123K.
        AppDriver.waitUntil("the achievements", () -> "123K".contentEquals(flowers.getText()));
        assertEquals("10", ((TextView) settings.findViewById(R.id.profile_star_count)).getText().toString());

        // Click sound off, then no-disturb on: both kept in the settings store.
        assertEquals("开启", rowValue(settings, "操作音效"));
        row(settings, "操作音效").performClick();
        // For this account the sound choice takes effect without a confirm button, unlike in the
        // salesperson test.
        tapInDialog("关闭");
        assertFalse(AppContext.settings.click_voice);
        assertEquals("关闭", rowValue(settings, "操作音效"));

        row(settings, "聊天消息免打扰").performClick();
        tapInDialog("开启");
        // The no-disturb choice needs 确定 before it is applied.
        tapInDialog("确定");
        assertTrue(AppContext.settings.enableNoDusturb);
        assertEquals("开启", rowValue(settings, "聊天消息免打扰"));

        // stored re-reads SharedPreferences, showing both values were written out and not only
        // held in AppContext.
        com.google.gson.JsonObject saved = stored();
        assertFalse(saved.get("click_voice").getAsBoolean());
        assertTrue(saved.get("enableNoDusturb").getAsBoolean());

        // Clearing the cache empties the cache folder.
        File cached = new File(settings.getCacheDir(), "page.html");
        // After 清除缓存 the file must disappear; the test waits for that instead of checking at once.
        writeFile(cached);
        row(settings, "清除缓存").performClick();
        AppDriver.waitUntil("the cache cleared", () -> !cached.exists());

        // The other language, then the settings screen closes for it to show.
        java.util.Locale before = java.util.Locale.getDefault();
        // Reads the current language so the test picks the other one: item 0 when English is
        // current, item 1 otherwise.
        boolean english = AppContext.settings.language == com.quanevan.common.app.eLan.en;
        row(settings, "语言").performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(picker.getListView(), english ? 0 : 1, 0);
        // Changing language finishes the settings screen; the saved app_language becomes ch when
        // switching from English and en otherwise, and languageModified is stored as true.
        AppDriver.waitUntil("the settings screen closed", settings::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("成功"));
        assertEquals(english ? "ch" : "en", AppContext.settings.getStringValueByKey("app_language"));
        assertTrue(stored().get("languageModified").getAsBoolean());
        // Restores the default Locale captured before the switch, so a locale change made by the
        // switch does not carry into later tests.
        java.util.Locale.setDefault(before);
    }

    @Test
    public void documentRowsShowTheirPagesFromTheServer() throws Exception {
        // Seeds one web page per document path; each page's html is a heading holding its own
        // path.
        for (String path : new String[]{"privacy", "agreement", "minors-report", "product-services"}) {
            com.google.gson.JsonObject page = new com.google.gson.JsonObject();
            page.addProperty("path", path);
            page.addProperty("html", "<h1>" + path + "</h1>");
            driver.server.store.add("webPages", page);
        }
        SystemSettingActivity settings = openSettings("wanglaoshi", "abc123");
        // The server wraps each stored html in html and body tags, as the expected strings show.
        assertEquals("<html><body><h1>privacy</h1></body></html>", webPage(settings, "隐私政策", "/privacy"));
        assertEquals("<html><body><h1>agreement</h1></body></html>", webPage(settings, "用户服务协议", "/agreement"));
        assertEquals("<html><body><h1>minors-report</h1></body></html>", webPage(settings, "未成年人举报", "/minors-report"));
        assertEquals("<html><body><h1>product-services</h1></body></html>", webPage(settings, "产品服务", "/product-services"));
    }

    @Test
    public void ownerChangesHisHomePageCoverAndInstitutionSettings() throws Exception {
        SystemSettingActivity settings = openSettings("zhouxiaozhang", "boss888");
        row(settings, "主页封面设置").performClick();
        AppDriver.idle();
        // The cover row opens ChangeCoverActivity as the settings screen's next started activity.
        com.quanevan.tyty.inst.activity.ChangeCoverActivity page = AppDriver.next(settings);
        // The gallery closed without a picture: nothing is uploaded.
        AppDriver.click(page, R.id.change_cover_pick);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        // A cancelled pick with no data shows the cancel toast and creates no upload.
        shadowOf(page).receiveResult(gallery, android.app.Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertEquals("图片上传已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.server.store.list("uploads").isEmpty());

        AppDriver.click(page, R.id.change_cover_pick);
        gallery = shadowOf(page).getNextStartedActivity();
        // A three-byte temp file is returned as the picked picture through a file Uri.
        File picture = File.createTempFile("cover", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(page).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        AppDriver.waitUntil("the saved cover", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, driver.server.store.list("uploads").size());
        // The owner's account u4 gets a cover URL under the server's /files/ path.
        String url = driver.server.store.find("accounts", "u4").get("cover").getAsString();
        assertTrue(url, url.startsWith(driver.serverUrl + "/files/"));

        // The institution's settings: each switch is stored at once.
        row(settings, "机构设置").performClick();
        AppDriver.idle();
        com.quanevan.tyty.inst.ui.user.InstitutionSettingActivity institution = AppDriver.next(settings);
        // The header shows the institution name, two spaces, then its code.
        assertEquals("星光培训学校  XG001", ((TextView) institution.findViewById(R.id.institution_setting_name)).getText().toString());
        // One click flips assignmentNeedSpeedAndDrag with no save button; the test waits for the
        // session's copy to change, then checks the server's.
        AppDriver.click(institution, R.id.institution_setting_speed_drag);
        com.google.gson.JsonObject config = driver.server.store.find("institutions", "10001").getAsJsonObject("instExtendConfig");
        AppDriver.waitUntil("the saved setting", () -> AppContext.session.institution.instExtendConfig.assignmentNeedSpeedAndDrag);
        assertTrue(config.get("assignmentNeedSpeedAndDrag").getAsBoolean());
    }

    /**
     * Taps the row; its web page shows the row's title and loads the address at path on the
     * server, whose page is returned.
     */
    String webPage(android.app.Activity settings, String title, String path) throws Exception {
        // Tapping a document row opens a web-view activity titled with the row's title.
        row(settings, title).performClick();
        AppDriver.idle();
        android.app.Activity page = AppDriver.next(settings);
        assertEquals(title, page.getTitle().toString());
        // The expected address is the server URL plus the path; the same string is checked as the
        // loaded URL and then fetched directly.
        String url = driver.serverUrl + path;
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.single_webview)).getLastLoadedUrl());
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // Reads the whole body as UTF-8; try-with-resources closes the stream even if reading
            // fails.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The settings as kept in SharedPreferences. */
    static com.google.gson.JsonObject stored() {
        // Falls back to "{}" when nothing is saved, giving an empty object whose get returns null;
        // mode 0 is Context.MODE_PRIVATE.
        return com.google.gson.JsonParser.parseString(RuntimeEnvironment.getApplication()
                .getSharedPreferences(com.quanevan.service.common.global.GlobalConfig.PREFS, 0)
                .getString("app_settings", "{}")).getAsJsonObject();
    }

    private static void writeFile(File file) {
        try {
            // Creates absent parent folders first; every caller passes a path inside the cache or
            // logger directory.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), "log line".getBytes());
        } catch (java.io.IOException e) {
            // Wraps IOException so tests can call this without declaring it.
            throw new AssertionError(e);
        }
    }

    @Test
    public void salespersonSetsEyeCareOnHisProfileSettings() {
        SystemSettingActivity settings = openSettings("zhangxiaoshou", "sale666");
        assertEquals("未选择", rowValue(settings, "护眼模式"));
        row(settings, "护眼模式").performClick();
        // Asked first; cancelling keeps the mode.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        // 0 is the unset mode, which the row showed as 未选择.
        assertEquals(0, AppContext.settings.eyeCareMode);

        row(settings, "护眼模式").performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // After confirming, a choice dialog offers durations; 30分钟 plus 确定 stores mode 1 in memory
        // and in SharedPreferences, and the row then shows the duration.
        tapInDialog("30分钟");
        tapInDialog("确定");
        assertEquals(1, AppContext.settings.eyeCareMode);
        assertEquals(1, stored().get("eyeCareMode").getAsInt());
        assertEquals("30分钟", rowValue(settings, "护眼模式"));
    }

    @Test
    public void salespersonChangesHisLocalSettingsAndUploadsTheLog() {
        // Writes a log file first so the version-row upload has a file to send.
        writeFile(new File(AppContext.app.loggerPath, "app.log"));
        // A build that hides the update check makes his version row tappable.
        SystemSettingActivity settings = openSettings("zhangxiaoshou", "sale666",
                () -> AppContext.environment.updateHidden = true);
        row(settings, "操作音效").performClick();
        // For this profile the sound choice needs 确定 as well.
        tapInDialog("关闭");
        tapInDialog("确定");
        assertEquals("关闭", rowValue(settings, "操作音效"));
        row(settings, "聊天消息免打扰").performClick();
        tapInDialog("开启");
        tapInDialog("确定");
        assertEquals("开启", rowValue(settings, "聊天消息免打扰"));
        assertFalse(stored().get("click_voice").getAsBoolean());
        assertTrue(stored().get("enableNoDusturb").getAsBoolean());

        View version = row(settings, "当前版本");
        // Six taps in a row stay below the trigger; the seventh starts the upload with a 开始上传
        // toast, and the success toast follows once the server stores the file.
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        assertTrue("six taps upload nothing", driver.server.store.list("uploads").isEmpty());
        version.performClick();
        assertEquals("开始上传", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, driver.server.store.list("uploads").size());

        java.util.Locale before = java.util.Locale.getDefault();
        boolean english = AppContext.settings.language == com.quanevan.common.app.eLan.en;
        row(settings, "语言").performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(picker.getListView(), english ? 0 : 1, 0);
        AppDriver.waitUntil("the settings screen closed", settings::isFinishing);
        assertEquals(english ? "ch" : "en", AppContext.settings.getStringValueByKey("app_language"));
        assertTrue(stored().get("languageModified").getAsBoolean());
        java.util.Locale.setDefault(before);
    }

    @Test
    public void seventhQuickTapOnVersionUploadsTheLog() {
        writeFile(new File(AppContext.app.loggerPath, "app.log"));
        SystemSettingActivity settings = openSettings("wanglaoshi", "abc123");
        View version = row(settings, "当前版本");
        // The taps follow each other with no idle in between; the upload count is checked after
        // six, before the seventh.
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        assertTrue("six taps upload nothing", driver.server.store.list("uploads").isEmpty());
        version.performClick();
        assertEquals("开始上传", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, driver.server.store.list("uploads").size());
    }

    @Test
    public void failedLogUploadCanBeStartedAgain() throws Exception {
        writeFile(new File(AppContext.app.loggerPath, "app.log"));
        SystemSettingActivity settings = openSettings("wanglaoshi", "abc123");
        View version = row(settings, "当前版本");
        // Saves the port before stopping the server, for example a serverUrl ending in :54321
        // gives 54321, so the server can restart at the address the app already uses.
        int port = Integer.parseInt(driver.serverUrl.substring(driver.serverUrl.lastIndexOf(':') + 1));
        // With the server stopped, the upload started by the seventh tap can only fail.
        driver.stop();
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        assertEquals("开始上传", ShadowToast.getTextOfLatestToast());
        // Waits 1.5 seconds of wall time for the failed request to end, since the test has no
        // failure signal to wait for.
        long end = System.currentTimeMillis() + 1500;
        AppDriver.waitUntil("the failed upload to end", () -> System.currentTimeMillis() > end);
        assertFalse("no success shown", "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, seven quick taps start it again.
        ShadowToast.reset();
        // ShadowToast.reset just above cleared earlier toasts, so the 开始上传 checked next comes from
        // the second round of taps.
        driver.server.start(port);
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        assertEquals("开始上传", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, driver.server.store.list("uploads").size());
    }

    /** 切换账号 lists the accounts signed in on this device: the current one only says so, another signs in. */
    @Test
    public void switchAccountSignsInAnotherAccountOfThisDevice() {
        // The owner signs in first, then a second sign-in adds the teacher account, so two
        // accounts are known on the device.
        AppDriver.login("zhouxiaozhang", "boss888");
        UserLoginV2Activity login = AppDriver.start(UserLoginV2Activity.class, new Intent());
        AppDriver.type(login, R.id.input_username_edittext, "wanglaoshi");
        AppDriver.type(login, R.id.input_password_edittext, "abc123");
        // A click toggles the checkbox, so it is clicked only when unchecked; the test needs it
        // ticked.
        if (!((android.widget.CompoundButton) login.findViewById(R.id.login_checkbox)).isChecked()) {
            AppDriver.click(login, R.id.login_checkbox_layout);
        }
        AppDriver.click(login, R.id.login_btn);
        // waitForScreen yields the intent the login screen starts, and MainActivity is started
        // from it.
        MainActivity main = AppDriver.start(MainActivity.class, AppDriver.waitForScreen(login));
        AppDriver.clickText(main.findViewById(R.id.main_entries), "系统设置");
        SystemSettingActivity settings = AppDriver.next(main);
        // Unlike openFromMain, this wait does not require any rows.
        AppDriver.waitUntil("the settings rows", () -> list(settings) != null && list(settings).getAdapter() != null);
        row(settings, "切换账号").performClick();
        SelectAccountActivity accounts = AppDriver.next(settings);
        AppDriver.clickText(accounts.findViewById(R.id.pick_list), "wanglaoshi");
        // Picking the signed-in account only shows a toast and starts no activity.
        assertEquals(accounts.getString(R.string.i28_current_account), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(accounts).peekNextStartedActivity());

        AppDriver.clickText(accounts.findViewById(R.id.pick_list), "zhouxiaozhang");
        // Picking the other account leads to the main screen with that account's session.
        assertEquals(MainActivity.class.getName(), AppDriver.waitForScreen(accounts).getComponent().getClassName());
        assertEquals("周校长", AppContext.session.user.nickname);
    }

    /** 切换角色: a super admin acts as another role through his admin token, and back; his own role only says so. */
    @Test
    public void superAdminActsAsAnotherRoleAndBack() {
        SystemSettingActivity settings = openSettings("zhouxiaozhang", "boss888");
        assertEquals("校长", rowValue(settings, "切换角色"));
        row(settings, "切换角色").performClick();
        SelectRoleBySuperManagerActivity roles = AppDriver.next(settings);
        AppDriver.clickText(roles.findViewById(R.id.pick_list), "校长");
        // Choosing the current role 校长 only shows the i28_current_role toast.
        assertEquals(roles.getString(R.string.i28_current_role), ShadowToast.getTextOfLatestToast());

        AppDriver.clickText(roles.findViewById(R.id.pick_list), "体验老师");
        Intent main = AppDriver.waitForScreen(roles);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The last session the server recorded for account u4 is the one created by the role
        // switch; its token becomes the app's account token.
        java.util.List<com.google.gson.JsonObject> sessions = driver.server.store.where("sessions", "userId", "u4");
        com.google.gson.JsonObject last = sessions.get(sessions.size() - 1);
        assertEquals("groupTeacher", last.get("role").getAsString());
        assertEquals(last.get("token").getAsString(), com.quanevan.service.common.global.GlobalConfig.current.account.token);
        assertEquals(com.quanevan.service.social.model.eGroupRole.groupTeacher, AppContext.session.profile.role);

        // The way back opens settings from a new MainActivity started by the returned intent.
        SystemSettingActivity again = AppDriver.openEntry(AppDriver.start(MainActivity.class, main), R.string.main_settings);
        AppDriver.waitUntil("the settings rows", () -> list(again) != null && list(again).getAdapter() != null);
        row(again, "切换角色").performClick();
        SelectRoleBySuperManagerActivity back = AppDriver.next(again);
        AppDriver.clickText(back.findViewById(R.id.pick_list), "校长");
        assertEquals(MainActivity.class.getName(), AppDriver.waitForScreen(back).getComponent().getClassName());
        assertEquals(com.quanevan.service.social.model.eGroupRole.groupAdmin, AppContext.session.profile.role);
    }

    @Test
    public void exitAsksThenReturnsToLogin() {
        SystemSettingActivity settings = openSettings("wanglaoshi", "abc123");
        // The exit control is found by its text in the whole window, not in the list.
        View exit = withText(settings.getWindow().getDecorView(), "退出");
        exit.performClick();
        tapInDialog("取消");
        // 取消 closes the confirmation without leaving the screen.
        assertFalse(settings.isFinishing());
        exit.performClick();
        tapInDialog("确定");
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserLoginV2Activity.class.getName(), next.getComponent().getClassName());
        // Sign-out also clears the account token.
        assertEquals("", com.quanevan.service.common.global.GlobalConfig.current.account.token);
    }

    @Test
    public void scanButtonOpensTheScanner() {
        // The package manager reports a camera before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SystemSettingActivity settings = openSettings("wanglaoshi", "abc123");
        // The scanner button is picked by its type with find, which scans children from last to
        // first.
        View scan = find(settings.getWindow().getDecorView(), com.quanevan.tyty.common.customView.ColorFiltImageView.class);
        scan.performClick();
        AppDriver.idle();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(com.quanevan.scanning.camera.ScanningQRCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The last view of the type (the header's right-hand icon, after its back button). */
    static View find(View view, Class<?> type) {
        // A matching view is returned before its children are searched, so an outer match wins
        // over inner ones.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Scanning children from last to first gives the last match in depth-first order; null
            // when none matches.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
