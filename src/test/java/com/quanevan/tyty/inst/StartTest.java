/*
 * Tests the launch path through SplashActivity against a fake server seeded from start.json. On a
 * first launch the splash asks for privacy consent with a for-result request. The test starts
 * PrivacyActivity with that intent, taps agree, hands RESULT_OK back, and waits while the startup
 * tasks run before login opens. The other tests store an institution splash picture and set its
 * URL and seconds in the startup data, then sign in once. They then relaunch, so SplashActivity
 * forwards to CustomSplashActivity. That screen holds back the next one until the test moves the
 * main looper's clock by the configured seconds.
 */
package com.quanevan.tyty.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quanevan.tyty.common.activity.CustomSplashActivity;
import com.quanevan.tyty.common.activity.PrivacyActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.activity.SplashActivity;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.activity.main.SystemSettingActivity;
import com.quanevan.tyty.inst.settings.SystemSettingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppDriver;

/** The launcher asks for consent, runs the startup tasks against the server, then shows login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("start.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void launcherAsksConsentThenOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult privacy = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
        // Takes the next entry off the plain started-activity queue, so the later peek for the
        // login screen sees only what opens after consent.
        shadowOf(splash).getNextStartedActivity();

        PrivacyActivity consent = AppDriver.start(PrivacyActivity.class, privacy.intent);
        AppDriver.click(consent, R.id.privacy_agree);
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        // Results do not travel between activities here; handing RESULT_OK to the splash lets its
        // flow go on as the consent screen's answer would.
        shadowOf(splash).receiveResult(privacy.intent, Activity.RESULT_OK, null);

        // The startup tasks call the server before login opens, so the test polls for the next
        // started screen rather than reading it at once.
        AppDriver.waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserLoginV2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue("consent is kept", AppContext.setting.isAllowPravicy);
        assertTrue("the institution lookup sets the registration flag", AppContext.hasOpenRegistration);
        assertNotNull(AppDriver.start(UserLoginV2Activity.class, next).findViewById(R.id.login_btn));
    }

    /** The institution's splash picture, shown for 3 seconds, and the main screen entered once. */
    private void enteredWithInstitutionSplash() {
        // The picture is stored in the uploads collection under id splash1 and served at
        // /files/splash1. splashUrl points at that path, and splashSeconds sets how long the
        // splash holds before going on.
        JsonObject picture = new JsonObject();
        picture.addProperty("id", "splash1");
        picture.addProperty("data", "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAADElEQVR4nGNgIB0AAAA0AAF2Xq7DAAAAAElFTkSuQmCC");
        driver.server.store.add("uploads", picture);
        JsonObject startup = driver.server.store.data.getAsJsonObject("startup");
        startup.addProperty("splashUrl", driver.serverUrl + "/files/splash1");
        startup.addProperty("splashSeconds", 3);

        // Signing in once marks the main screen as entered, which is what makes later launches
        // show the institution splash.
        AppDriver.login("wanglaoshi", "abc123");
    }

    /**
     * Once the main screen has been entered, each start shows the institution's splash with its
     * picture for its seconds, then goes on: to the main screen while signed in, to login after 退出.
     */
    @Test
    public void enteredBeforeShowsInstitutionSplashThenGoesOn() {
        enteredWithInstitutionSplash();
        // The first relaunch happens while still signed in, so the splash goes on to MainActivity.
        MainActivity main = AppDriver.start(MainActivity.class, afterInstitutionSplash());
        SystemSettingActivity settings = AppDriver.openEntry(main, R.string.main_settings);
        // Signing out through 退出 and confirming returns to login. The second relaunch then still
        // shows the splash but goes on to login instead.
        SystemSettingTest.withText(settings.getWindow().getDecorView(), "退出").performClick();
        SystemSettingTest.tapInDialog("确定");
        assertEquals(UserLoginV2Activity.class.getName(), AppDriver.waitForScreen(settings).getComponent().getClassName());
        assertEquals(UserLoginV2Activity.class.getName(), afterInstitutionSplash().getComponent().getClassName());
    }

    /** The app started again: the institution's splash, with its picture. */
    private static CustomSplashActivity institutionSplash() {
        // A freshly built SplashActivity stands for a new start of the app. waitForScreen returns
        // the screen it opens, which must be the institution splash.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent shown = AppDriver.waitForScreen(splash);
        assertEquals(CustomSplashActivity.class.getName(), shown.getComponent().getClassName());
        CustomSplashActivity custom = AppDriver.start(CustomSplashActivity.class, shown);
        android.widget.ImageView image = custom.findViewById(R.id.custom_splash_image);
        // The picture is fetched from the server's file URL, so the test waits until the image
        // view holds a drawable.
        AppDriver.waitUntil("the splash picture", () -> image.getDrawable() != null);
        return custom;
    }

    /** The institution's splash, and the screen it goes on to after its seconds. */
    private static Intent afterInstitutionSplash() {
        CustomSplashActivity custom = institutionSplash();
        // Before the clock moves, the splash must have started nothing.
        assertNull("shown for its seconds", shadowOf(custom).peekNextStartedActivity());
        // Three seconds matches the splashSeconds of 3 set in enteredWithInstitutionSplash;
        // changing one means changing the other, or the next screen never starts here.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(custom.isFinishing());
        return shadowOf(custom).getNextStartedActivity();
    }

    /** Back on the institution's splash, before its seconds end, opens no screen after it. */
    @Test
    public void backOnTheInstitutionSplashOpensNothingAfter() {
        enteredWithInstitutionSplash();
        CustomSplashActivity custom = institutionSplash();
        // Back is pressed before the clock moves. The full three seconds are then run, and the
        // splash must still start nothing.
        custom.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(shadowOf(custom).peekNextStartedActivity());
    }
}
