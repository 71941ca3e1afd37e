/*
 * Drives the forgotten-password screen end to end under Robolectric. Each test starts a fresh
 * driver seeded from phone.json, launches the login screen and reaches the reset screen through
 * its forgot-password link. The helpers requestCode, enterCode and waitForToast request an SMS
 * code, read it back from the driver, type a code and submit it. Assertions check the UI (toasts,
 * which step is visible, the activity started) and the account records in the driver's server
 * store.
 */
package com.quanevan.tyty.inst.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.RetrievePasswordLandV2Activity;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** Forgotten password: server lookup, SMS code, code check, new password, login, main screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private AppDriver driver;
    private RetrievePasswordLandV2Activity reset;

    @Before
    public void setUp() throws Exception {
        // A new driver per test means each test starts from the seed's passwords; the tests expect
        // account u2 to keep xyz789 unless it is reset.
        driver = new AppDriver(AppDriver.seed("phone.json"));
        driver.serversHere();
        UserLoginV2Activity login = AppDriver.start(UserLoginV2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserLoginV2Activity.class));
        Intent next;
        // Takes every activity the login screen started on launch off the queue, so the started
        // activity taken after the forgot-password click is the reset screen and not an earlier
        // one.
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (next != null);
        // Opens the reset screen; AppDriver.next takes the activity the login screen started and
        // keeps it for every test.
        AppDriver.click(login, R.id.forgot_pwd_tv);
        reset = AppDriver.next(login);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private String requestCode(String phone) {
        AppDriver.type(reset, R.id.name_et, phone);
        AppDriver.click(reset, R.id.verification_btn);
        // The disabled button shows the countdown has begun, which the helper treats as the
        // request having gone out before it reads the code for the same phone from the driver.
        AppDriver.waitUntil("the countdown", () -> !reset.findViewById(R.id.verification_btn).isEnabled());
        return driver.smsCode(phone);
    }

    private void enterCode(String code) {
        AppDriver.type(reset, R.id.code_et, code);
        AppDriver.click(reset, R.id.conform_btn);
    }

    private void waitForToast(String text) {
        // Matches by contains rather than equality and checks for null first, because no toast may
        // have been shown when polling starts.
        AppDriver.waitUntil(text, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(text));
    }

    @Test
    public void newPasswordIsSetAndSignsIn() {
        enterCode(requestCode("13800000001"));
        // The new-password field only becomes visible after the server has accepted the code.
        AppDriver.waitUntil("the password step", () -> reset.findViewById(R.id.new_pwd).isShown());

        AppDriver.type(reset, R.id.new_pwd, "newpw1");
        AppDriver.type(reset, R.id.new_pwd2, "newpw1");
        AppDriver.click(reset, R.id.conform_btn);
        // Peeking leaves the started intent queued, so the assertion below can still take it with
        // getNextStartedActivity.
        AppDriver.waitUntil("the main screen", () -> shadowOf(reset).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reset.isFinishing());
        // Only the account of the number used changes: u1 gets the new password and u2 keeps its
        // seeded one.
        assertEquals("newpw1", driver.server.store.find("accounts", "u1").get("password").getAsString());
        assertEquals("xyz789", driver.server.store.find("accounts", "u2").get("password").getAsString());
        // The app has signed in with the new password, so the session user is set without going
        // back through the login screen.
        assertEquals("lilaoshi", AppContext.session.user.username);
        // A successful reset consumes the code, so reading it again for the same number gives
        // null.
        assertNull("the code is used up", driver.smsCode("13800000001"));
    }

    @Test
    public void codeIsCheckedBeforeThePasswordStep() {
        String code = requestCode("13800000002");
        // An empty code is rejected on the device before any request, so the toast is checked at
        // once without waiting.
        enterCode("");
        assertEquals(reset.getString(R.string.description_qsryzm), ShadowToast.getTextOfLatestToast());

        // Picks a code that cannot be the one sent: if the real code is 000000 it types 111111,
        // otherwise 000000.
        enterCode("000000".equals(code) ? "111111" : "000000");
        waitForToast("验证码错误");
        // After a wrong code the code-entry section stays visible and the password fields are
        // never shown.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.retrieve_get_verification).getVisibility());
        assertTrue(!reset.findViewById(R.id.new_pwd).isShown());
    }

    @Test
    public void passwordsMustMatchAndFollowTheRule() {
        enterCode(requestCode("13800000002"));
        AppDriver.waitUntil("the password step", () -> reset.findViewById(R.id.new_pwd).isShown());

        AppDriver.type(reset, R.id.new_pwd, "newpw1");
        AppDriver.type(reset, R.id.new_pwd2, "newpw2");
        AppDriver.click(reset, R.id.conform_btn);
        // The mismatch between the two fields is caught on the device, so the toast is there right
        // after the click.
        assertEquals(reset.getString(R.string.message_tst_password_different_twice), ShadowToast.getTextOfLatestToast());

        AppDriver.type(reset, R.id.new_pwd, "abc");
        AppDriver.type(reset, R.id.new_pwd2, "abc");
        AppDriver.click(reset, R.id.conform_btn);
        // Matching passwords that break the password rule are also rejected on the device with
        // their own message.
        assertEquals(reset.getString(R.string.e4_password_rule), ShadowToast.getTextOfLatestToast());
        // Runs any pending work before checking the store, so a request from either rejected
        // attempt would have had time to change u2's password.
        AppDriver.idle();
        assertEquals("xyz789", driver.server.store.find("accounts", "u2").get("password").getAsString());
        assertTrue(reset.findViewById(R.id.new_pwd).isShown());
    }

    /** A code asked for on an earlier visit: typed in with its number, it resets that number's password. */
    @Test
    public void aCodeAskedForEarlierResetsItsNumbersPassword() {
        String code = requestCode("13800000001");
        // The code is requested once on the first screen; a fresh reset screen is then started
        // directly and the number and code are typed without requesting the code again.
        reset.finish();
        reset = AppDriver.start(RetrievePasswordLandV2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordLandV2Activity.class));
        AppDriver.type(reset, R.id.name_et, "13800000001");
        enterCode(code);
        AppDriver.waitUntil("the password step", () -> reset.findViewById(R.id.new_pwd).isShown());

        AppDriver.type(reset, R.id.new_pwd, "newpw1");
        AppDriver.type(reset, R.id.new_pwd2, "newpw1");
        AppDriver.click(reset, R.id.conform_btn);
        // Waits for the screen to finish rather than peeking at the next activity, because this
        // screen was started directly and not from the login screen.
        AppDriver.waitUntil("signed in", reset::isFinishing);
        assertEquals("newpw1", driver.server.store.find("accounts", "u1").get("password").getAsString());
    }
}
