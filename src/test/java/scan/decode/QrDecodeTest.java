/*
 * Checks the scan screen's decode worker by sending it messages directly and reading its replies.
 * A camera frame that carries a QR code should close the screen with RESULT_OK and the encoded
 * text. A blank frame, a blank PNG or bytes that are no image should each get a failure reply
 * while the screen stays open. setUp takes the worker thread and its handler from a started
 * screen, and tearDown quits that thread. waitForReply polls the screen's handler queue without
 * running the main looper, so replies are seen queued but not yet handled.
 */
package scan.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.HandlerThread;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quanevan.scanning.R;
import com.quanevan.scanning.camera.ScanningQRCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import testsupport.AppDriver;

/** The scan screen's decode worker reads a QR code from a camera frame (pictures: ScanScreenTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrDecodeTest {
    private static final String TEXT = "https://example.com/join?class=钢琴一班";
    private ScanningQRCodeActivity screen;
    private HandlerThread worker;
    private DecodeHandler decoder;

    @Before
    public void setUp() {
        // The scan screen as ScanHelper opens it; it starts its decode worker on its own thread.
        screen = AppDriver.start(ScanningQRCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanningQRCodeActivity.class));
        // The test owns this thread from here on: tearDown quits it, and the quit test joins it.
        worker = screen.getDecodeThread();
        decoder = (DecodeHandler) screen.getDecodeHandler();
    }

    @After
    public void tearDown() {
        worker.quit();
    }

    @Test
    public void frameWithQrCodeGivesItsText() throws Exception {
        // ZXing builds a matrix the size of the frame, so each frame pixel maps to one matrix
        // cell.
        BitMatrix code = encode(320, 240);
        // An NV21 preview frame: the Y plane (dark modules, light paper), then the colour plane.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // Dark modules get luma 20 and light paper gets 230; for example, cell (10, 5)
                // lands at index 5 * 320 + 10 = 1610.
                frame[y * 320 + x] = (byte) (code.get(x, y) ? 20 : 230);
            }
        }
        // The chroma plane runs from byte 76800 to byte 115200, and 128 is neutral chroma, so the
        // frame has no colour.
        java.util.Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);
        // The message carries width as arg1, height as arg2 and the frame bytes as obj.
        Message.obtain(decoder, R.id.decode, 320, 240, frame).sendToTarget();

        // waitUntil runs the main looper, so the success reply is handled and the screen finishes.
        AppDriver.waitUntil("the scan result", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(TEXT, shadowOf(screen).getResultIntent().getStringExtra(ScanningQRCodeActivity.EXTRA_RESULT));
    }

    @Test
    public void nothingToReadFailsAndQuitStopsTheWorker() throws Exception {
        // A fresh array is one flat value throughout, so it has no code to find.
        Message.obtain(decoder, R.id.decode, 320, 240, new byte[320 * 240 * 3 / 2]).sendToTarget();
        waitForReply(R.id.decode_failed);
        // A new BitMatrix has no cells set, so png turns it into a plain white 300 by 300 image.
        Message.obtain(decoder, R.id.decode_image, png(new BitMatrix(300, 300))).sendToTarget();
        waitForReply(R.id.decode_image_failed);
        // This runs the queued failure replies, so the check below sees what the screen did with
        // them.
        AppDriver.idle();
        assertFalse("the screen stays open to scan again", screen.isFinishing());

        Message.obtain(decoder, R.id.quit).sendToTarget();
        // The join waits at most five seconds; isAlive then shows whether the quit message ended
        // the thread.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    /** Waits (without running the main looper) until the worker's reply is queued for the screen. */
    private void waitForReply(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!screen.getHandler().hasMessages(what)) {
            // A missing reply fails the test with the reply's resource entry name.
            assertTrue("no reply " + screen.getResources().getResourceEntryName(what), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** TEXT as a QR code made by ZXing's encoder, in UTF-8 as phones write it. */
    private static BitMatrix encode(int width, int height) throws Exception {
        // The UTF-8 hint makes the non-ASCII part of TEXT go in as UTF-8 bytes.
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, width, height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
    }

    private static byte[] png(BitMatrix matrix) {
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void anImageThatCannotBeReadFails() throws Exception {
        // No image decoder can read these bytes, so the image path has to report a failure.
        Message.obtain(decoder, R.id.decode_image, "not a picture".getBytes("UTF-8")).sendToTarget();
        waitForReply(R.id.decode_image_failed);
        AppDriver.idle();
        assertFalse("the screen stays open to scan again", screen.isFinishing());
    }
}
