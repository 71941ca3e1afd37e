/*
 * Builds in code and shows a dialog holding a percent label and a SeekBar bound to the
 * STREAM_MUSIC volume. The one shared instance remembers the last dialog, so a call for the same
 * activity while that dialog shows does nothing. Dragging the bar sets the system volume and the
 * label follows it; the cartoon flag only picks background and text colours.
 */
package volume;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The volume panel of the live class, opened by the volume keys: a slider for the media volume,
 * in the class's colours (bright for the cartoon style).
 */
public class VolumeKeyController {
    public static final VolumeKeyController instance = new VolumeKeyController();

    /**
     * The last dialog built, checked against the calling activity so repeated key presses don't
     * stack panels; another activity gets its own new dialog.
     */
    private Dialog dialog;

    public void showVolumeDialog(Activity activity, boolean cartoon) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            return;
        }
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return;
        }
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(activity, 16);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(activity, 12));
        bg.setColor(cartoon ? Color.parseColor("#FFF3C4") : Color.parseColor("#CC222222"));
        panel.setBackground(bg);

        TextView label = new TextView(activity);
        label.setTextColor(cartoon ? Color.parseColor("#8A5A00") : Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        panel.addView(label);

        SeekBar bar = new SeekBar(activity);
        bar.setMax(max);
        // Starts the bar at the current volume so the label is right before any drag.
        bar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        label.setText(percent(bar.getProgress(), max));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume, with flags 0 so no system volume UI or sound
                // is added; other progress changes only refresh the label.
                if (fromUser) {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
                label.setText(percent(progress, max));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        panel.addView(bar, new LinearLayout.LayoutParams(dp(activity, 220), LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        if (window != null) {
            // An empty GradientDrawable replaces the window's default background, so only the
            // rounded panel is drawn.
            window.setBackgroundDrawable(new GradientDrawable());
        }
        dialog.show();
    }

    private static String percent(int value, int max) {
        // Integer percent, rounded down: value 7 of max 15 gives 700 / 15 = 46%. A max of 0 or
        // less gives 0% instead of dividing by zero.
        return (max <= 0 ? 0 : value * 100 / max) + "%";
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels with the screen density, truncating: at density 2.75, 16 dp gives
        // 44 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
