/*
 * Drives the login screen against a seeded stub server and checks which institution the resulting
 * session belongs to for each kind of account. Each test goes through loginToMainScreen, which
 * fills the form, ticks the agreement box if needed, taps login and waits for the main screen. The
 * test then reads the global account and session state that the login left behind. setUp must
 * create the driver before any login, and tearDown stops it after each test.
 */
package com.quanevan.tyty.inst.login;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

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

import testsupport.AppDriver;

/** After the login-time subject or campus switch, the session is in the switched institution. */
@RunWith(RobolectricTestRunner.class)
public class SwitchedInstitutionTest {
    /**
     * Owns the stub server and its store seeded from account_login.json; a new one is built for
     * every test.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("account_login.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private static void loginToMainScreen(String account, String password) {
        UserLoginV2Activity screen = AppDriver.openLoginFromLauncher();
        AppDriver.type(screen, R.id.input_username_edittext, account);
        AppDriver.type(screen, R.id.input_password_edittext, password);
        // The box toggles on each click, so it is clicked only when unchecked; clicking a checked
        // box would untick it and block the login.
        if (!((CompoundButton) screen.findViewById(R.id.login_checkbox)).isChecked()) {
            AppDriver.click(screen, R.id.login_checkbox_layout);
        }
        AppDriver.click(screen, R.id.login_btn);
        // Fails unless the screen started after login is the main activity.
        assertEquals(MainActivity.class.getName(), AppDriver.waitForScreen(screen).getComponent().getClassName());
    }

    @Test
    public void lastSubjectIsTheSessionsInstitution() {
        loginToMainScreen("lilaoshi", "xyz789");
        assertEquals("10002", GlobalConfig.current.account.institutionCode);
        assertEquals("钢琴", AppContext.session.getCurrentSubject().getSubjectName());
        // Polled rather than asserted at once, because the institution's title is only read here
        // after the main screen has opened.
        AppDriver.waitUntil("the switched institution", () -> "星光培训学校·钢琴".equals(AppContext.session.institution.title));
    }

    /** Signed in without a switch: the sign-in's answer names his only subject's institution. */
    @Test
    public void onlySubjectIsTheSessionsInstitution() {
        loginToMainScreen("qianlaoshi", "qin555");
        assertEquals("10005", GlobalConfig.current.account.institutionCode);
        // Cross-checks the client's institution code against the session the stub server recorded
        // for user u5.
        assertEquals("10005", driver.server.store.where("sessions", "userId", "u5").get(0).get("instId").getAsString());
        AppDriver.waitUntil("his institution", () -> "星光培训学校·古筝".equals(AppContext.session.institution.title));
    }

    @Test
    public void adminIsInHisCampus() {
        loginToMainScreen("zhouxiaozhang", "boss888");
        assertEquals("20001", GlobalConfig.current.account.institutionCode);
    }
}
