package click;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次有效点击不足 500ms 的点击被忽略，其余转给 onSafeClick()。
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick();
    }

    protected abstract void onSafeClick();
}
