/*
 * Signs in by phone number and SMS code on the login screen's mobile mode. Each test types a
 * phone, requests a code and reads the code the stub server stored; it then submits a code or
 * checks the refusal. The code request first runs a server lookup that sets the app's domain. One
 * test therefore starts a second server on the same store and points the lookup's answer at it.
 * Results are checked through toasts, the send button's enabled state, the stored sessions and SMS
 * codes, and the screen started next.
 */
package com.quanevan.tyty.inst.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import testsupport.AppDriver;
import verify.VerifyCodeCache;

/** Phone login: the server lookup sets the domain, an SMS code is sent, loginByPhone signs in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private AppDriver driver;
    private UserLoginV2Activity login;

    @Before
    public void setUp() throws Exception {
        // The verify-code singleton is reset before each test, since a static instance keeps its
        // fields between tests.
        VerifyCodeCache.getInstance().phone = null;
        VerifyCodeCache.getInstance().expireTime = 0;
        driver = new AppDriver(AppDriver.seed("phone.json"));
        driver.serversHere();
        login = AppDriver.start(UserLoginV2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserLoginV2Activity.class));
        // Drains activities already started, such as the permission request, before switching
        // modes.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the notification permission's request
        }
        // Switches to mobile login mode, then ticks the agreement box.
        AppDriver.click(login, R.id.tv_mobile_login);
        AppDriver.click(login, R.id.login_checkbox_layout);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private String requestCode(String phone) {
        AppDriver.type(login, R.id.input_phone_edittext, phone);
        AppDriver.click(login, R.id.tv_hq_yzm);
        // The send button turning disabled marks the start of the countdown, which follows a
        // successful request.
        AppDriver.waitUntil("the countdown", () -> !login.findViewById(R.id.tv_hq_yzm).isEnabled());
        return driver.smsCode(phone);
    }

    @Test
    public void phoneAndCodeSignInToMainScreen() throws Exception {
        // The account's own server: a second stand-in on the same store, named by the lookup.
        AppServer home = new AppServer(driver.server.store);
        String homeUrl = home.start(0);
        try {
            for (JsonElement s : driver.server.store.list("servers")) {
                s.getAsJsonObject().addProperty("domain", homeUrl);
            }
            String code = requestCode("13800000002");
            assertEquals("the lookup sets the domain", homeUrl, GlobalConfig.getDomain());

            AppDriver.type(login, R.id.input_sms_edittext, code);
            AppDriver.click(login, R.id.login_btn);
            AppDriver.waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        } finally {
            home.stop();
        }
        // Read after the second server is stopped; the login screen has already started the main
        // screen.
        MainActivity main = AppDriver.next(login);
        assertNotNull(main.findViewById(R.id.main_entries));
        assertTrue(login.isFinishing());
        assertEquals("wanglaoshi", AppContext.session.user.username);
        assertNull("the code is used up", driver.smsCode("13800000002"));
        // The only stored session belongs to u2 and to institution 10001.
        assertEquals("u2", driver.server.store.list("sessions").get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals("signed in to his institution", "10001",
                driver.server.store.list("sessions").get(0).getAsJsonObject().get("instId").getAsString());
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() {
        String code = requestCode("13800000001");
        // Picks a code that is guaranteed to differ from the real one.
        AppDriver.type(login, R.id.input_sms_edittext, "000000".equals(code) ? "111111" : "000000");
        AppDriver.click(login, R.id.login_btn);
        AppDriver.waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("验证码错误"));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(driver.server.store.list("sessions").isEmpty());
    }

    @Test
    public void malformedOrUnknownPhoneGetsNoCode() {
        AppDriver.type(login, R.id.input_phone_edittext, "1380000");
        AppDriver.click(login, R.id.tv_hq_yzm);
        assertEquals(login.getString(R.string.message_tst_input_correct_phone_num), ShadowToast.getTextOfLatestToast());

        // A well-formed number with no account gets the not-registered warning, and no code is
        // stored.
        AppDriver.type(login, R.id.input_phone_edittext, "13900000009");
        AppDriver.click(login, R.id.tv_hq_yzm);
        AppDriver.waitUntil("the warning", () -> login.getString(R.string.description_no_regist_alert)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(driver.server.store.list("smsCodes").isEmpty());
    }

    @Test
    public void emptyCodeIsRefusedBeforeAnyCall() {
        requestCode("13800000001");
        AppDriver.click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.message_tst_please_enter_verification_code), ShadowToast.getTextOfLatestToast());
        // The empty code was refused before any call, so the server's code was not used up.
        assertNotNull(driver.smsCode("13800000001"));
    }

    @Test
    public void aLookupWithoutTheServerTellsTheNetworkFailed() {
        // The lookup goes to the build's own server.
        GlobalConfig.current.defaults.domain = "http://127.0.0.1:1";
        AppDriver.type(login, R.id.input_phone_edittext, "13800000001");
        AppDriver.click(login, R.id.tv_hq_yzm);
        AppDriver.waitUntil("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.tv_hq_yzm).isEnabled());
    }
}
