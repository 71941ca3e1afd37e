/*
 * Drives the app end to end under Robolectric for the profile page that the main screen's 我的资料
 * entry opens, against a test server seeded from profile_info.json. Each test signs in and opens
 * the page through SystemSettingTest's openFromMain, then acts on its rows, header and dialogs. It
 * checks up to three places: what the screen shows, the server store's account records, and the
 * in-memory session profile. Server replies arrive asynchronously, so steps that depend on them
 * wait on a visible condition before asserting. The static helpers find and decode let tests read
 * back the text of a QR code drawn into a dialog's ImageView.
 */
package com.quanevan.tyty.inst.settings;

import static com.quanevan.tyty.inst.settings.SystemSettingTest.openFromMain;
import static com.quanevan.tyty.inst.settings.SystemSettingTest.row;
import static com.quanevan.tyty.inst.settings.SystemSettingTest.rowValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.tyty.common.activity.MallActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.BindMobileDialog;
import com.quanevan.tyty.inst.activity.HomePageActivity;
import com.quanevan.tyty.inst.activity.VerifyCodeDialog;
import com.quanevan.tyty.inst.ui.user.MyInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qrcode.ParentQrDialog;
import testsupport.AppDriver;

/** In person mode, the main screen's 我的资料 entry opens the user's own information page. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    /**
     * Test server harness, replaced in every setUp; tests read its URL and change its store
     * directly to prepare or check records.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // Store records the tests later look up by id, such as the accounts and institution 10001,
        // come from this seed.
        driver = new AppDriver(AppDriver.seed("profile_info.json"));
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the next test's AppDriver starts again
        // from its own seed.
        driver.stop();
    }

    /** Launcher, login, the main screen (having entered it shows the mini-program row), then 我的资料. */
    private static MyInfoActivity open(String user, String password) {
        // The no-op Runnable leaves device state as login left it; openFromMain returns only once
        // the page's list has at least one row, so callers can read rows at once.
        return openFromMain(user, password, "我的资料", () -> { });
    }

    private static String text(android.app.Activity page, int id) {
        // Reads the current text of a header field; it throws ClassCastException if the id is not
        // a TextView and NullPointerException if the page lacks that id.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherSeesHisInfoAndTheParentQrCode() throws Exception {
        // This account has a mobile in the seed, so the header shows the number rather than the
        // account name.
        MyInfoActivity page = open("wanglaoshi", "abc123");
        assertEquals("王老师", text(page, R.id.profile_nickname));
        assertEquals("13800000001", text(page, R.id.profile_mobile));
        // Achievement counts arrive after the page opens, so the test waits for the flower count
        // and only then reads the star and thumb counts without waiting.
        AppDriver.waitUntil("the achievements", () -> "2500".equals(text(page, R.id.profile_flower_count)));
        assertEquals("10", text(page, R.id.profile_star_count));
        assertEquals("2", text(page, R.id.profile_thumb_count));
        // rowValue returns the first TextView after a row's title: an action label for 班级 and 密码,
        // the expiry date for 有效期.
        assertEquals("加入班级", rowValue(page, "班级"));
        assertEquals("修改密码", rowValue(page, "密码"));
        assertEquals("2099-12-31", rowValue(page, "有效期"));

        // On a phone the institution's parent mini program opens in the mall page.
        row(page, "家校沟通小程序").performClick();
        AppDriver.idle();
        // AppDriver.next(page) yields the activity the profile page started, so its title and web
        // view can be inspected.
        MallActivity mall = AppDriver.next(page);
        assertEquals("家校沟通小程序", mall.getTitle().toString());
        // The expected address is the configured base URL, read from GlobalConfig.current at
        // assertion time, plus /mall/index.
        assertEquals(com.quanevan.service.common.global.GlobalConfig.current.WeworkBaseUrl + "/mall/index",
                shadowOf((android.webkit.WebView) mall.findViewById(R.id.single_webview)).getLastLoadedUrl());

        // A private deployment shows the QR code the server gives for the institution instead.
        AppContext.environment.privateDeployment = true;
        // With privateDeployment set, the same row shows a ParentQrDialog instead of starting the
        // mall, after the server answers, hence the wait.
        row(page, "家校沟通小程序").performClick();
        AppDriver.waitUntil("the QR code", () -> ShadowDialog.getLatestDialog() instanceof ParentQrDialog);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertNotNull(AppDriver.findText(qr.getWindow().getDecorView(), "家长扫码绑定"));
        ImageView code = find(qr.getWindow().getDecorView(), ImageView.class);
        // decode reads the QR image back to text; the expected value carries the institution code
        // XG001 as a query parameter.
        assertEquals("/qrcode/parent?code=XG001&page=index", decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    /** The institution's mini-program code from the main screen: a long press saves it to the gallery. */
    @Test
    public void miniProgramCodeIsSavedToTheGallery() {
        // An upload record whose id qr1 is what the institution's file URL below points at.
        JsonObject code = new JsonObject();
        code.addProperty("id", "qr1");
        code.addProperty("data", "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAADElEQVR4nGNgIB0AAAA0AAF2Xq7DAAAAAElFTkSuQmCC");
        driver.server.store.add("uploads", code);
        // Points institution 10001 at the test server's /files/qr1, so the code image the dialog
        // shows comes from the upload added just above.
        driver.server.store.find("institutions", "10001").addProperty("wechatProgUrl", driver.serverUrl + "/files/qr1");
        com.quanevan.tyty.inst.activity.main.MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        // The entry is found by its string resource rather than a literal, so the match follows
        // the current language.
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_mini_program_code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("星光家长端", ((TextView) dialog.findViewById(R.id.min_d_tv)).getText().toString());
        // Robolectric's gallery keeps what is written to its new entries in memory.
        java.io.ByteArrayOutputStream gallery = new java.io.ByteArrayOutputStream();
        // Robolectric's ContentResolver shadow hands a registered stream to openOutputStream for
        // that exact URI; ids 0 to 3 all map to one buffer, so the save lands in it whichever of
        // these ids the insert gets.
        for (int id = 0; id < 4; id++) {
            shadowOf(main.getContentResolver()).registerOutputStream(android.content.ContentUris.withAppendedId(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), gallery);
        }
        // The save is started by a long press on the large code image, not by a tap.
        dialog.findViewById(R.id.min_long_iv).performLongClick();
        // String.valueOf turns an absent toast into "null", so the wait keeps polling; any toast
        // starting with 保存 ends it, and the next line tells success from failure.
        AppDriver.waitUntil("the save", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // After writing, the app broadcasts a media-scanner request; get(0) takes the first
        // broadcast, so any earlier broadcast from this activity would shift it.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(main).getBroadcastIntents().get(0).getAction());
        // A non-empty buffer shows bytes reached one of the registered gallery URIs.
        assertTrue(gallery.size() > 0);
    }

    /** A student signs in where the mall is blocked (else he is sent to the mall): his profile page. */
    @Test
    public void studentSeesHisOwnInfoPage() throws Exception {
        AppContext.environment.mallBlocked = true;
        MyInfoActivity page = open("xiaoming", "stu888");
        assertEquals("小明", text(page, R.id.profile_nickname));
        // The student's flower count in this seed is 4; the wait covers the asynchronous
        // achievements load.
        AppDriver.waitUntil("the achievements", () -> "4".equals(text(page, R.id.profile_flower_count)));

        // The annual report opens his home page in the school.
        row(page, "年度报告").performClick();
        AppDriver.idle();
        HomePageActivity home = AppDriver.next(page);
        // schoolId and userId in the address are the institution id 10001 and the student's
        // account id u8.
        String url = driver.serverUrl + "/homepage?schoolId=10001&userId=u8";
        assertEquals(url, shadowOf((android.webkit.WebView) home.findViewById(R.id.single_webview)).getLastLoadedUrl());
        // Fetches the same address from the test server and reads it as UTF-8, to check it serves
        // a page naming the student and the school.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertEquals("<html><body><h1>小明</h1><p>星光培训学校</p></body></html>", new String(in.readAllBytes(), "UTF-8"));
        }

        // With the mall blocked, the parent mini program comes as the server's QR code.
        row(page, "家校沟通小程序").performClick();
        // No privateDeployment here: the blocked mall alone makes the row show the QR dialog, with
        // the same code text as in the teacher test.
        AppDriver.waitUntil("the QR code", () -> ShadowDialog.getLatestDialog() instanceof ParentQrDialog);
        ImageView code = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class);
        assertEquals("/qrcode/parent?code=XG001&page=index", decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    @Test
    public void teacherJoinsAClassByItsCode() {
        // A class record found by its code C1001; teacherIds is absent until someone joins.
        JsonObject group = new JsonObject();
        group.addProperty("title", "声乐一班");
        group.addProperty("code", "C1001");
        driver.server.store.add("groups", group);
        MyInfoActivity page = open("wanglaoshi", "abc123");
        row(page, "班级").performClick();
        AppDriver.idle();
        // The join screen is the next activity started by the profile page.
        com.quanevan.tyty.inst.activity.ClassCodeActivity join = AppDriver.next(page);
        // No code typed: he is asked for one.
        AppDriver.click(join, R.id.class_code_join);
        assertEquals("请输入班级码", ShadowToast.getTextOfLatestToast());
        // Spaces around the code are typed on purpose; the join still succeeds, so the code is
        // trimmed before it is looked up.
        AppDriver.type(join, R.id.class_code_input, " C1001 ");
        AppDriver.click(join, R.id.class_code_join);
        // The join screen finishing is the signal that the server accepted the code.
        AppDriver.waitUntil("the class joined", join::isFinishing);
        assertEquals("已加入班级：声乐一班", ShadowToast.getTextOfLatestToast());
        // The server appends the teacher's account id u1 to the class's teacherIds array; toString
        // gives its JSON form.
        assertEquals("[\"u1\"]", group.get("teacherIds").toString());
    }

    @Test
    public void guestSetsHisNickname() {
        MyInfoActivity page = open("guest0601", "guest66");
        // A guest account has only its nickname and account rows.
        assertEquals("访客老师", rowValue(page, "昵称"));
        assertNotNull(row(page, "点击设置用户名"));
        // (and the exit-school row every non-owner has)
        assertEquals(3, SystemSettingTest.list(page).getAdapter().getCount());

        // Spaces around the name are dropped before it is sent.
        setNickname(page, "  小林老师 ");
        // Example: "  小林老师 " is sent as "小林老师", and the row, server account u6 and session profile
        // all end up with the trimmed form.
        AppDriver.waitUntil("the new nickname", () -> "小林老师".equals(rowValue(page, "昵称")));
        assertEquals("小林老师", account("u6").get("nickname").getAsString());
        assertEquals("小林老师", AppContext.session.profile.nickname);

        // Only spaces: the server refuses an empty nickname; the old one stays.
        setNickname(page, "   ");
        // The toast can still be null before the reply, hence the null check before contains.
        AppDriver.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("昵称不能为空"));
        // A refused change leaves all three copies of the name as they were.
        assertEquals("小林老师", rowValue(page, "昵称"));
        assertEquals("小林老师", account("u6").get("nickname").getAsString());
        assertEquals("小林老师", AppContext.session.profile.nickname);
    }

    @Test
    public void teacherBindsHisMobileFromTheHeader() {
        MyInfoActivity page = open("liulaoshi", "liu777");
        // No mobile yet: the header shows the account name; a tap asks for a phone, then its code.
        assertEquals("liulaoshi", text(page, R.id.profile_mobile));
        // The header's mobile field is itself the control that starts binding.
        page.findViewById(R.id.profile_mobile).performClick();
        AppDriver.idle();
        BindMobileDialog bind = (BindMobileDialog) ShadowDialog.getLatestDialog();
        ((TextView) bind.findViewById(R.id.input_mobile)).setText("13900000007");
        bind.findViewById(R.id.cfb_get_verification_code).performClick();
        // Requesting a code replaces the bind dialog with a VerifyCodeDialog once the server has
        // sent the SMS.
        AppDriver.waitUntil("the code dialog", () -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog);
        VerifyCodeDialog verify = (VerifyCodeDialog) ShadowDialog.getLatestDialog();
        ((TextView) verify.findViewById(R.id.split_edit_text)).setText(driver.smsCode("13900000007"));
        // No confirm button is clicked after typing the code, so the dialog submits as soon as the
        // code is entered.
        AppDriver.waitUntil("the bound mobile", () -> "13900000007".equals(text(page, R.id.profile_mobile)));
        // The new number is checked in the server account and the session, not only on screen.
        assertEquals("13900000007", account("u7").get("mobile").getAsString());
        assertEquals("13900000007", AppContext.session.profile.mobile);
    }

    /** The profile page of a non-teacher binds his mobile from the header (BindMobileActivity); a wrong code binds nothing. */
    @Test
    public void studentBindsHisMobileFromTheHeader() {
        // Removes the seeded mobile so this account starts unbound.
        account("u8").remove("mobile");
        AppContext.settings.saveByKey(com.quanevan.tyty.inst.activity.BindMobileActivity.getBindKey("xiaoming"), true);
        AppContext.environment.mallBlocked = true;
        MyInfoActivity page = open("xiaoming", "stu888");
        page.findViewById(R.id.profile_mobile).performClick();
        AppDriver.idle();
        BindMobileDialog bind = (BindMobileDialog) ShadowDialog.getLatestDialog();
        ((TextView) bind.findViewById(R.id.input_mobile)).setText("13900000008");
        bind.findViewById(R.id.cfb_get_verification_code).performClick();
        AppDriver.waitUntil("the code dialog", () -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog);
        VerifyCodeDialog verify = (VerifyCodeDialog) ShadowDialog.getLatestDialog();
        // Reads the code the server sent; the next line types 111111 if it is 000000 and 000000
        // otherwise, so the first attempt always fails.
        String code = driver.smsCode("13900000008");
        ((TextView) verify.findViewById(R.id.split_edit_text)).setText("000000".equals(code) ? "111111" : "000000");
        AppDriver.waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"));
        // A wrong code keeps the dialog open for another try and writes nothing to the account.
        assertTrue(verify.isShowing());
        assertFalse(account("u8").has("mobile"));

        ((TextView) verify.findViewById(R.id.split_edit_text)).setText(code);
        // Retyping the right code into the same dialog binds the number and closes the dialog.
        AppDriver.waitUntil("the bound mobile", () -> "13900000008".equals(text(page, R.id.profile_mobile)));
        assertEquals("13900000008", account("u8").get("mobile").getAsString());
        assertFalse(verify.isShowing());
    }

    /** 密码 with a bound mobile (UserNoteVerificationV2Activity): the code sent to it, then the new password. */
    @Test
    public void teacherWithMobileSetsNewPasswordByCode() {
        // Registers server s1 with the test server's URL as its domain and links account u1 to it
        // before sign-in.
        JsonObject server = new JsonObject();
        server.addProperty("serverId", "s1");
        server.addProperty("domain", driver.serverUrl);
        driver.server.store.add("servers", server);
        account("u1").addProperty("serverId", "s1");
        MyInfoActivity page = open("wanglaoshi", "abc123");
        row(page, "密码").performClick();
        // Because the account has a mobile, the 密码 row opens the code-based reset screen,
        // prefilled with that mobile.
        com.quanevan.tyty.inst.activity.RetrievePasswordLandV2Activity reset = AppDriver.next(page);
        assertEquals("13800000001", text(reset, R.id.name_et));
        AppDriver.click(reset, R.id.verification_btn);
        // smsCode stays null until the server has sent a code, so this waits for the send.
        AppDriver.waitUntil("the code", () -> driver.smsCode("13800000001") != null);
        AppDriver.type(reset, R.id.code_et, driver.smsCode("13800000001"));
        AppDriver.click(reset, R.id.conform_btn);
        // The same screen then shows the password step; conform_btn serves both steps.
        AppDriver.waitUntil("the password step", () -> reset.findViewById(R.id.new_pwd).isShown());
        AppDriver.type(reset, R.id.new_pwd, "newpw1");
        AppDriver.type(reset, R.id.new_pwd2, "newpw2");
        AppDriver.click(reset, R.id.conform_btn);
        // Mismatched entries are refused at once with a toast, without any wait, and the stored
        // password stays abc123.
        assertEquals(reset.getString(R.string.message_tst_password_different_twice), ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", account("u1").get("password").getAsString());

        // Only the second field is retyped so both read newpw1.
        AppDriver.type(reset, R.id.new_pwd2, "newpw1");
        AppDriver.click(reset, R.id.conform_btn);
        // The reset screen finishing ends the flow; the stored password is then the new one.
        AppDriver.waitUntil("signed in again", reset::isFinishing);
        assertEquals("newpw1", account("u1").get("password").getAsString());
    }

    /** 密码 without a mobile (UserChangePwdActivity): the old password, the new one twice, RESULT_OK back. */
    @Test
    public void teacherWithoutMobileChangesHisPassword() {
        MyInfoActivity page = open("liulaoshi", "liu777");
        row(page, "密码").performClick();
        // Robolectric records a startActivityForResult instead of launching it, so the test starts
        // UserChangePwdActivity itself from the recorded intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        com.quanevan.tyty.inst.activity.UserChangePwdActivity change =
                AppDriver.start(com.quanevan.tyty.inst.activity.UserChangePwdActivity.class, opened.intent);
        AppDriver.type(change, R.id.change_old_pwd, "liu777");
        AppDriver.type(change, R.id.change_new_pwd, "newpw7");
        AppDriver.type(change, R.id.change_new_pwd2, "newpw8");
        AppDriver.click(change, R.id.change_pwd_submit);
        // Different new passwords are refused at once and the stored password is untouched.
        assertEquals(change.getString(R.string.message_tst_password_different_twice), ShadowToast.getTextOfLatestToast());
        assertEquals("liu777", account("u7").get("password").getAsString());

        AppDriver.type(change, R.id.change_new_pwd2, "newpw7");
        AppDriver.click(change, R.id.change_pwd_submit);
        AppDriver.waitUntil("the change", change::isFinishing);
        // This RESULT_OK is what the profile page is given below.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("newpw7", account("u7").get("password").getAsString());
        // Robolectric does not deliver the result by itself, so the test passes it to the profile
        // page; the 密码 row then reads 修改密码.
        shadowOf(page).receiveResult(opened.intent, android.app.Activity.RESULT_OK, null);
        assertEquals("修改密码", rowValue(page, "密码"));
    }

    /** A guest's 点击设置用户名 (UserBandAccountActivity): a taken name is refused; his own one makes him a full account. */
    @Test
    public void guestSetsHisUserNameAndPassword() {
        MyInfoActivity page = open("guest0601", "guest66");
        row(page, "点击设置用户名").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        com.quanevan.tyty.inst.activity.UserBandAccountActivity band =
                AppDriver.start(com.quanevan.tyty.inst.activity.UserBandAccountActivity.class, opened.intent);
        // A user name another account already has, so the server refuses it as taken.
        AppDriver.type(band, R.id.band_username, "wanglaoshi");
        AppDriver.type(band, R.id.band_password, "linpw66");
        AppDriver.click(band, R.id.band_submit);
        AppDriver.waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("该用户名已被使用"));
        // The refusal leaves the guest's user name as it was.
        assertEquals("guest0601", account("u6").get("username").getAsString());

        // Only the name is retyped; the password field still holds linpw66.
        AppDriver.type(band, R.id.band_username, "xiaolin01");
        AppDriver.click(band, R.id.band_submit);
        AppDriver.waitUntil("the binding", band::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(band).getResultCode());
        assertEquals("xiaolin01", account("u6").get("username").getAsString());
        assertEquals("linpw66", account("u6").get("password").getAsString());
        shadowOf(page).receiveResult(opened.intent, android.app.Activity.RESULT_OK, null);
        // After binding, the page has the 密码 row that the guest's list lacked, showing 修改密码.
        assertEquals("修改密码", rowValue(page, "密码"));
    }

    @Test
    public void teacherChangesHisPhotoFromTheMenu() throws Exception {
        MyInfoActivity page = open("wanglaoshi", "abc123");
        // The menu button opens a dialog whose 本地图片 option starts a gallery pick.
        AppDriver.click(page, R.id.profile_menu_button);
        // The gallery closed without a picture: nothing is uploaded.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地图片");
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A cancelled pick with no data must show the cancel toast and upload nothing.
        shadowOf(page).receiveResult(gallery, android.app.Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertEquals("图片上传已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.server.store.list("uploads").isEmpty());

        // The same menu dialog is still the latest one; it is kept so its closing can mark the end
        // of the successful upload.
        Dialog menu = ShadowDialog.getLatestDialog();
        AppDriver.clickText(menu.getWindow().getDecorView(), "本地图片");
        gallery = shadowOf(page).getNextStartedActivity();
        // A three-byte temp file is returned as the picked image through a file Uri.
        java.io.File photo = java.io.File.createTempFile("avatar", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(page).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        AppDriver.waitUntil("the saved photo", () -> !menu.isShowing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, driver.server.store.list("uploads").size());
        // The account's new photourl points at the test server, and the session profile holds the
        // same string.
        String url = account("u1").get("photourl").getAsString();
        assertTrue(url, url.startsWith(driver.serverUrl));
        assertEquals(url, AppContext.session.profile.photourl);
    }

    /**
     * Opens the nickname dialog, types into its input and confirms; it does not wait for the
     * server, so callers wait on the row or a toast afterwards.
     */
    private static void setNickname(MyInfoActivity page, String name) {
        row(page, "昵称").performClick();
        AppDriver.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.typeInto(dialog, name);
        AppDriver.clickText(dialog, "确定");
    }

    private JsonObject account(String id) {
        // Looks up an account record in the server store by id; tests read its fields after each
        // change.
        return driver.server.store.find("accounts", id);
    }

    /**
     * Depth-first: returns the view itself if it matches, else the first match among its children
     * in child order, or null when none matches; SystemSettingTest.find scans children last to
     * first instead.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String decode(Bitmap bitmap) throws Exception {
        // Example: a 200 by 200 bitmap gives a 40000-int ARGB array, filled row by row with a
        // stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the ARGB pixels into grey levels, HybridBinarizer turns those
        // into black and white, and QRCodeReader decodes the result.
        com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // PURE_BARCODE tells ZXing the image holds only the code with nothing around it; getText
        // returns the encoded string, and an unreadable image throws.
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(source)),
                java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
