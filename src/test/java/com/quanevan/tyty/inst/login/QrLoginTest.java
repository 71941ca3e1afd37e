/*
 * Robolectric tests of signing in by QR code against a stub server. setUp opens the login screen,
 * taps the QR entry and keeps the scan screen it opens. shownKey waits for a code image, decodes
 * it with ZXing to get its key and checks that the server holds that key as "create". The other
 * device is played by posting to the server with a token from a session signed in straight on the
 * store. The tests then wait for the scan screen to react and check each key's status in the
 * store's qrCodes records. Native graphics mode gives the code's bitmap real pixels, which the
 * decoding needs.
 */
package com.quanevan.tyty.inst.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quanevan.service.common.ServiceClient;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.ScanCodeToLoginV2Activity;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import testsupport.AppDriver;

/** The login screen's QR code, confirmed on another signed-in device, signs this one in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrLoginTest {
    private AppDriver driver;
    private Store store;
    private ScanCodeToLoginV2Activity scan;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("qrlogin.json"));
        store = driver.server.store;
        UserLoginV2Activity login = AppDriver.start(UserLoginV2Activity.class, new Intent());
        AppDriver.click(login, R.id.tv_scanning_code_login);
        scan = AppDriver.next(login);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void codeConfirmedOnPhoneSignsIn() throws Exception {
        String key = shownKey(null);
        assertEquals("打开APP扫描二维码", text(R.id.tv_title1));

        // 李老师's phone, signed in, scans the code; the screen keeps waiting until he confirms.
        String phone = store.signIn(store.find("accounts", "u2")).get("token").getAsString();
        driver.post("user/scanQrCode", keyBody(key), phone);
        assertEquals("waiting", status(key));
        // Four rounds of 500 ms main-looper time, each with a short real pause, give the screen's
        // polling time to see the scan; the check below then shows that a scan alone does not sign
        // in.
        for (int poll = 0; poll < 4; poll++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(100);
        }
        assertTrue(!scan.isFinishing() && mainStarted() == null);
        driver.post("user/confirmQrCode", keyBody(key), phone);

        AppDriver.waitUntilTicking("the main screen", 500, scan::isFinishing);
        // This reads and removes the next started intent from the queue, which is why it is read
        // only once here.
        Intent main = shadowOf(scan).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("islogin", false));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        MainActivity home = AppDriver.start(MainActivity.class, main);
        assertTrue(((android.view.ViewGroup) home.findViewById(R.id.main_entries)).getChildCount() > 0);
        assertEquals("lilaoshi", AppContext.session.user.username);
        // The token the client now sends belongs to a server session for u2, the account that
        // confirmed on the phone.
        assertEquals("u2", store.where("sessions", "token", ServiceClient.token).get(0).get("userId").getAsString());
        assertEquals("signed in to his institution", "10001", store.where("sessions", "token", ServiceClient.token).get(0).get("instId").getAsString());
        // After signing in, the key is marked used on the server.
        assertTrue("the key signs in once", store.find("qrCodes", key).get("used").getAsBoolean());
    }

    @Test
    public void backCancelsTheKey() {
        String key = shownKey(null);
        // Leaving the screen must expire the key on the server, not just close the screen.
        scan.onBackPressed();
        AppDriver.waitUntil("the screen closed", scan::isFinishing);
        assertEquals("expired", status(key));
        assertNull(mainStarted());
    }

    @Test
    public void expiredCodeIsRefreshedAndRefusedCodeReplaced() throws Exception {
        String first = shownKey(null);
        // The key's time runs out on the server: the screen says so and offers a new one.
        store.find("qrCodes", first).addProperty("expiryTime", System.currentTimeMillis() - 60000);
        AppDriver.waitUntilTicking("the overdue tip", 500,
                () -> scan.findViewById(R.id.ll_refresh_code).getVisibility() == View.VISIBLE);
        assertEquals("二维码已过期，请刷新", text(R.id.tv_title1));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.view_invalid).getVisibility());
        AppDriver.click(scan, R.id.ll_refresh_code);
        String second = shownKey(first);
        assertEquals(View.GONE, scan.findViewById(R.id.view_invalid).getVisibility());

        // The phone refuses the new key: the screen shows yet another one and nobody is signed in.
        String phone = store.signIn(store.find("accounts", "u1")).get("token").getAsString();
        JsonObject refuse = keyBody(second);
        // confirm set to false turns the confirmation into a refusal.
        refuse.addProperty("confirm", false);
        driver.post("user/confirmQrCode", refuse, phone);
        // The screen replaces the refused key with a new one without being asked, so shownKey only
        // has to wait for a code different from the second.
        String third = shownKey(second);
        assertNotEquals(first, third);
        assertEquals("cancel", status(second));
        assertEquals("create", status(third));
        assertTrue(!scan.isFinishing() && mainStarted() == null);
    }

    /** Waits for a QR code other than the one before, and reads its key from the image shown. */
    private String shownKey(String before) {
        ImageView code = scan.findViewById(R.id.iv_code);
        // The lambda cannot assign a local variable, so the decoded key is passed out through this
        // one-element array.
        String[] key = new String[1];
        AppDriver.waitUntilTicking("a new QR code", 500, () -> {
            if (!(code.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            key[0] = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
            // With before null, equals(null) is false, so the first decodable code is accepted;
            // otherwise only a code different from before counts.
            return !key[0].equals(before);
        });
        // Each key the screen shows must still be unused on the server.
        assertEquals("create", status(key[0]));
        return key[0];
    }

    private Intent mainStarted() {
        // Drains the queue of started intents and returns the first one that opens MainActivity;
        // any intent it reads on the way is consumed.
        for (Intent i; (i = shadowOf(scan).getNextStartedActivity()) != null; ) {
            // The null check skips intents that have no component set.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private String status(String key) {
        return store.find("qrCodes", key).get("qrCodeStatus").getAsString();
    }

    private String text(int id) {
        return ((TextView) scan.findViewById(id)).getText().toString();
    }

    private static JsonObject keyBody(String key) {
        JsonObject body = new JsonObject();
        body.addProperty("qrCodeKey", key);
        return body;
    }

    private static String decode(Bitmap bitmap) {
        // The pixels are copied as ARGB ints, row by row, with the bitmap's width as the stride,
        // which is the form RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            // The image is the code alone: read it as such (some keys' codes are missed otherwise).
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
        } catch (Exception e) {
            // Any decoding failure becomes a test failure with this message, keeping ZXing's
            // exception as its cause.
            throw new AssertionError("no QR code in the image", e);
        }
    }
}
