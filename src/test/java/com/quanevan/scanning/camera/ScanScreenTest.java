/*
 * Drives the QR scan flow under Robolectric against a fake server seeded from account_login.json.
 * setUp signs in and starts a scan through ScanHelper. It keeps the pending for-result request,
 * which must be aimed at ScanningQRCodeActivity. Each test starts that activity with the request's
 * intent, answers its album pick with a generated picture, and waits for the activity to finish.
 * It then feeds the result back into MainActivity to see what the caller opens or shows. Pictures
 * are built in memory: ZXing encodes the text into a BitMatrix, and png paints that matrix into a
 * bitmap and compresses it, which the native graphics mode lets run on real pixel data.
 */
package com.quanevan.scanning.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quanevan.tyty.common.activity.CommonH5Activity;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.ScanHelper;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import testsupport.AppDriver;

/** 扫一扫 opens the scan screen, the user picks a picture, the decoded text comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanScreenTest {
    private AppDriver driver;
    private MainActivity main;
    /**
     * The request MainActivity made for the scan. Its intent both starts the scan screen and is
     * the key handed back to receiveResult, so MainActivity matches the answer to its own request.
     */
    private ShadowActivity.IntentForResult scanRequest;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("account_login.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
        // As the settings screen's scan button does.
        new ScanHelper(main).startScan();
        // Reading the request removes it from the shadow's queue, so the tests reuse this field
        // instead of asking the shadow again.
        scanRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanningQRCodeActivity.class.getName(), scanRequest.intent.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void pictureWithQrCodeReturnsItsLinkToTheCaller() throws Exception {
        String link = "https://example.com/join?class=钢琴一班";
        // Starting with the request's intent gives the scan screen the same extras the app's own
        // start would.
        ScanningQRCodeActivity scan = AppDriver.start(ScanningQRCodeActivity.class, scanRequest.intent);
        pickPicture(scan, qrCode(link));

        // Decoding runs on the activity's decode thread, not the test thread, so the test polls
        // until the screen finishes instead of asserting at once.
        AppDriver.waitUntil("the scan result", scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // Robolectric does not pass results between activities by itself; handing over the code
        // and intent makes MainActivity act on the scan as it would in the app.
        shadowOf(main).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), page.getComponent().getClassName());
        // A text that is a link is opened as a web page screen, with the link unchanged, including
        // its non-ASCII query.
        assertEquals(link, page.getStringExtra(".Url"));
    }

    @Test
    public void pictureWithoutCodeIsToldAndTheNextOneIsRead() throws Exception {
        ActivityController<ScanningQRCodeActivity> controller =
                Robolectric.buildActivity(ScanningQRCodeActivity.class, scanRequest.intent).setup();
        ScanningQRCodeActivity scan = controller.get();
        // A new BitMatrix has no bits set, so png paints all 200 by 200 pixels white and there is
        // nothing to decode.
        pickPicture(scan, png(new BitMatrix(200, 200)));
        AppDriver.waitUntil("the failure toast", () -> "未识别到二维码".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed decode the same activity stays open, so the second pick below goes to it.
        assertFalse("stays to pick again", scan.isFinishing());

        pickPicture(scan, qrCode("钢琴一班 签到"));
        AppDriver.waitUntil("the scan result", scan::isFinishing);
        shadowOf(main).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Text that is not a link is shown to the user as a toast, not opened as a page.
        assertEquals("plain text is shown", "钢琴一班 签到", ShadowToast.getTextOfLatestToast());

        // Taking the screen through pause, stop and destroy, then joining for up to five seconds,
        // checks that the decode thread ends with the screen.
        controller.pause().stop().destroy();
        scan.getDecodeThread().join(5000);
        assertFalse("the decode worker quits with the screen", scan.getDecodeThread().isAlive());
    }

    /** Taps 相册 and answers the album with the picture. */
    private static void pickPicture(ScanningQRCodeActivity scan, byte[] picture) throws Exception {
        // The album button must start an ACTION_GET_CONTENT request. The picture goes into a temp
        // file whose file Uri is answered with RESULT_OK, as a gallery pick would be.
        AppDriver.click(scan, R.id.scan_album_btn);
        ShadowActivity.IntentForResult album = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        shadowOf(scan).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The text as a QR code made by ZXing, in UTF-8 as phones write it. */
    private static byte[] qrCode(String text) throws Exception {
        // The character-set hint makes ZXing store the Chinese text as UTF-8 bytes; 300 by 300 is
        // the requested matrix size.
        return png(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8")));
    }

    private static byte[] png(BitMatrix matrix) {
        // The bitmap matches the matrix size one pixel per module: set bits become black and unset
        // bits white. The PNG is then compressed into bytes, and PNG ignores the quality value of
        // 100 because it is lossless.
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
