package qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * 把文字画成二维码图片。
 */
public final class QrCodeEncoder {

    /** 图片的边长，像素。 */
    private static final int SIZE = 400;

    private QrCodeEncoder() {
    }

    /**
     * Draws content as a black-on-white QR code, SIZE x SIZE pixels.
     *
     * @param hints ZXing's encode hints, or null for its defaults.
     * @return the bitmap, or null when the content cannot be encoded.
     */
    public static Bitmap encode(String content, Map<EncodeHintType, ?> hints) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.e("QrCodeEncoder", "生成二维码失败", e);
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }
}
