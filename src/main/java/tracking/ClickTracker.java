package tracking;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import web.UrlLoadTracker;

/**
 * Records the user's clicks in the log, for tracing what was done before a fault.
 * 点击、焦点、勾选、拖动等操作都记一行日志；网页打开也经由这里。
 */
public class ClickTracker {
    private static final String TAG = "ClickTracker";

    /** The view's id name, or its class when it has none. */
    private static String nameOf(View view) {
        if (view == null) {
            return "null";
        }
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                // ids made in code have no name
            }
        }
        return view.getClass().getSimpleName();
    }

    public static void track(DialogInterface dialog, int which) {
        Log.d(TAG, "dialog " + dialog.getClass().getSimpleName() + " button " + which);
    }

    public static void onClick(View view) {
        Log.d(TAG, "click " + nameOf(view));
    }

    public static void onFocusChange(View view, boolean hasFocus) {
        Log.d(TAG, "focus " + nameOf(view) + " " + hasFocus);
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "item " + nameOf(parent) + " #" + position);
    }

    public static void onCheckedChange(CompoundButton button, boolean isChecked) {
        Log.d(TAG, "check " + nameOf(button) + " " + isChecked);
    }

    /** The user let go of the seek bar. */
    public static void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "seek " + nameOf(seekBar) + " " + (seekBar == null ? 0 : seekBar.getProgress()));
    }

    public static void trackSeekBar(SeekBar seekBar) {
        onStopTrackingTouch(seekBar);
    }

    /** Records the page and opens it in the web view. */
    public static void loadUrl(UrlLoadTracker webView, String url) {
        Log.d(TAG, "load " + url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
