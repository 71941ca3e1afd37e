/*
 * Signs in with accounts that have no mobile number, which makes the login screen show the bind
 * dialog. The tests drive the dialog through its phone field, the SMS code dialog and the skip and
 * don't-remind buttons. Helpers start the login screen, discard activity starts caused by the
 * permission request, and wait on the shadow dialog registry for each dialog. Results are read
 * from the stub server's account records and SMS codes, from the session, from preferences, and
 * from the screen the login starts next.
 */
package com.quanevan.tyty.inst.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.BindMobileDialog;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.VerifyCodeDialog;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.course.timetable.ScheduleTableActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;
import verify.VerifyCodeCache;

/**
 * An account without a mobile signs in; BindMobileDialog takes a phone, VerifyCodeDialog its
 * code, bindMobile stores it, event 129 closes the bind dialog and the login goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {
    private AppDriver driver;
    private UserLoginV2Activity login;

    @Before
    public void setUp() throws Exception {
        // The verify-code singleton is reset before each test, since a static instance keeps its
        // fields between tests in one process.
        VerifyCodeCache.getInstance().phone = null;
        VerifyCodeCache.getInstance().expireTime = 0;
        driver = new AppDriver(AppDriver.seed("bind_mobile.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the login screen with the extras and signs in with the account. */
    private void signIn(Intent intent, String account, String password) {
        login = AppDriver.start(UserLoginV2Activity.class, intent);
        // Drains activities already started, such as the permission request, so the later checks
        // see only screens started by the login.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the notification permission's request
        }
        AppDriver.click(login, R.id.login_checkbox_layout);
        AppDriver.type(login, R.id.input_username_edittext, account);
        AppDriver.type(login, R.id.input_password_edittext, password);
        AppDriver.click(login, R.id.login_btn);
    }

    private void signIn(String account, String password) {
        signIn(new Intent(RuntimeEnvironment.getApplication(), UserLoginV2Activity.class), account, password);
    }

    private BindMobileDialog awaitBindDialog() {
        // Waits until the latest dialog is a showing bind dialog, since it appears only after the
        // sign-in response.
        AppDriver.waitUntil("the bind dialog", () -> ShadowDialog.getLatestDialog() instanceof BindMobileDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (BindMobileDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
        AppDriver.idle();
    }

    private VerifyCodeDialog requestCode(BindMobileDialog bind, String phone) {
        type(bind, R.id.input_mobile, phone);
        click(bind, R.id.cfb_get_verification_code);
        // The code dialog appears only after the code request, so it is waited for rather than
        // read at once.
        AppDriver.waitUntil("the code dialog", () -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog);
        return (VerifyCodeDialog) ShadowDialog.getLatestDialog();
    }

    private String startedScreen() {
        // Peeking waits without consuming the intent; getNextStartedActivity then consumes it so a
        // later call sees the following screen.
        AppDriver.waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void boundPhoneIsStoredAndLoginGoesOnToTarget() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLoginV2Activity.class);
        // The targetClassName extra makes the login continue to the timetable screen once the
        // phone is bound.
        intent.putExtra("targetClassName", "MyTimetableActivity");
        signIn(intent, "zhaozhuren", "admin1");
        BindMobileDialog bind = awaitBindDialog();
        assertEquals("zhaozhuren", ((TextView) bind.findViewById(R.id.tv_account)).getText().toString());

        AtomicInteger bound = new AtomicInteger();
        // The counter is registered before the code is entered so that any event 129 raised by
        // binding is counted.
        login.registerEventHandler(129, (what, data) -> bound.incrementAndGet());
        VerifyCodeDialog verify = requestCode(bind, "13900000001");
        // The code dialog masks the number, showing only the first three and last four digits.
        assertEquals("139 **** 0001", ((TextView) verify.findViewById(R.id.tv_account)).getText().toString());
        assertFalse("bind dialog closed before the code dialog", bind.isShowing());
        // Typing the full code is enough to submit it; no button is tapped.
        type(verify, R.id.split_edit_text, driver.smsCode("13900000001"));

        assertEquals("the login's target screen", ScheduleTableActivity.class.getName(), startedScreen());
        assertEquals("13900000001", driver.server.store.find("accounts", "u1").get("mobile").getAsString());
        assertEquals("13900000001", AppContext.session.userInfo.mobile);
        assertEquals("event 129 once", 1, bound.get());
        // After a successful bind, the stub server no longer holds a code for that number.
        assertNull("the code is used up", driver.smsCode("13900000001"));
    }

    @Test
    public void dontRemindIsKeptPerAccount() {
        signIn("zhaozhuren", "admin1");
        // Don't-remind stores a preference under the key notTipKeyOf gives for this account, and
        // the login goes on to the main screen.
        click(awaitBindDialog(), R.id.tv_not_tip);
        assertEquals(MainActivity.class.getName(), startedScreen());
        assertTrue(AppContext.preferences.getBooleanValueByKey(BindMobileDialog.notTipKeyOf("zhaozhuren")));

        // The same account signing in again goes straight to the main screen with no bind dialog.
        signIn("zhaozhuren", "admin1");
        assertEquals("no reminder for this account", MainActivity.class.getName(), startedScreen());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BindMobileDialog && ShadowDialog.getLatestDialog().isShowing());

        // Skip only passes this once: the other account's flag stays false and no mobile is
        // stored.
        signIn("qianzhuren", "admin2");
        click(awaitBindDialog(), R.id.cftv_skip);
        assertEquals(MainActivity.class.getName(), startedScreen());
        assertFalse(AppContext.preferences.getBooleanValueByKey(BindMobileDialog.notTipKeyOf("qianzhuren")));
        assertFalse(driver.server.store.find("accounts", "u2").has("mobile"));
    }

    @Test
    public void wrongCodeKeepsTheCodeDialogOpen() {
        signIn("zhaozhuren", "admin1");
        VerifyCodeDialog verify = requestCode(awaitBindDialog(), "13900000001");
        String code = driver.smsCode("13900000001");
        // Picks a code that is guaranteed to differ from the real one.
        type(verify, R.id.split_edit_text, "000000".equals(code) ? "111111" : "000000");
        AppDriver.waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("验证码错误"));
        assertTrue(verify.isShowing());
        assertFalse(driver.server.store.find("accounts", "u1").has("mobile"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void phoneIsCheckedBeforeAnyCode() {
        signIn("zhaozhuren", "admin1");
        BindMobileDialog bind = awaitBindDialog();
        // An empty phone, then a too-short phone, are refused locally. A number already bound
        // elsewhere is refused by the server, so no SMS code is ever stored.
        click(bind, R.id.cfb_get_verification_code);
        assertEquals(login.getString(R.string.description_qsrsjhm), ShadowToast.getTextOfLatestToast());

        type(bind, R.id.input_mobile, "1390000");
        click(bind, R.id.cfb_get_verification_code);
        assertEquals(login.getString(R.string.message_tst_input_correct_phone_num), ShadowToast.getTextOfLatestToast());

        type(bind, R.id.input_mobile, "13800000001");
        click(bind, R.id.cfb_get_verification_code);
        AppDriver.waitUntil("the server's refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("已绑定其他账号"));
        assertTrue(bind.isShowing());
        assertTrue(driver.server.store.list("smsCodes").isEmpty());
    }
}
