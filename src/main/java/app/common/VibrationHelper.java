/*
 * Runs one short vibration through the system Vibrator service obtained from the context.
 */
package app.common;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 单次震动
        vibrator.vibrate(100);  // 震动 100ms
    }
}
