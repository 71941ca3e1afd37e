package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quanevan.tyty.common.activity.PrivacyActivity;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import testsupport.AppDriver;

/**
 * The start command (mvn test -Pstart): the server stand-in with stubs/server/seed.json, then the
 * launcher as Android starts it, following the screens a user reaches. It saves a PNG of each
 * screen under target/screens/, at the landscape tablet size the app's layouts are made for. It is
 * a start, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    private void save(Activity activity) throws Exception {
        AppDriver.idle();
        String name = String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName());
        AppDriver.screenshot(activity, new File("target/screens", name));
        System.out.println("screen: target/screens/" + name);
    }

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/seed.json")), java.nio.charset.StandardCharsets.UTF_8));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            save(splash);
            ShadowActivity.IntentForResult privacy = shadowOf(splash).getNextStartedActivityForResult();
            if (privacy != null) {
                shadowOf(splash).getNextStartedActivity();
                PrivacyActivity consent = AppDriver.start(PrivacyActivity.class, privacy.intent);
                save(consent);
                AppDriver.click(consent, R.id.privacy_agree);
                shadowOf(splash).receiveResult(privacy.intent, shadowOf(consent).getResultCode(), null);
            }
            AppDriver.waitUntil("the screen after the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
            Activity login = AppDriver.next(splash);
            save(login);
        } finally {
            driver.stop();
        }
    }
}
