/*
 * Builds a small dialog entirely in code: a white, rounded, vertical panel with a settings row and
 * a cancel row. The window sits in the top end corner and is 220 dp wide. Tapping settings closes
 * the dialog and then opens the system settings screen; tapping cancel only closes it.
 */
package mk;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.inst.activity.main.SystemSettingActivity;

/**
 * The menu of the "my information" page on a landscape screen: a panel at the screen's end edge
 * leading to the system settings.
 */
public class ViewVisibilityHelper extends Dialog {

    public ViewVisibilityHelper(BaseActivity activity) {
        super(activity);
        // Window features must be requested before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // dp scales by the display density, so 12 becomes 36 px on a density-3 screen.
        bg.setCornerRadius(dp(12));
        panel.setBackground(bg);

        TextView settings = item(R.string.e3_system_setting, Color.parseColor("#333333"));
        settings.setOnClickListener(v -> {
            // The dialog is dismissed before the settings screen starts, so it is not left showing
            // when the user comes back.
            dismiss();
            SystemSettingActivity.start(activity);
        });
        panel.addView(settings, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));

        TextView cancel = item(R.string.button_q_xiao, Color.parseColor("#999999"));
        cancel.setOnClickListener(v -> dismiss());
        panel.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));

        setContentView(panel);
        Window window = getWindow();
        if (window != null) {
            // An empty GradientDrawable replaces the default window background, so only the
            // panel's rounded white shape is drawn.
            window.setBackgroundDrawable(new GradientDrawable());
            WindowManager.LayoutParams lp = window.getAttributes();
            // END follows the layout direction: top right in left-to-right locales, top left in
            // right-to-left ones.
            lp.gravity = Gravity.END | Gravity.TOP;
            lp.width = dp(220);
            window.setAttributes(lp);
        }
    }

    private TextView item(int textRes, int color) {
        TextView view = new TextView(getContext());
        view.setText(textRes);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * The cast truncates toward zero: 52 dp at density 1.5 gives 78 px, and 12 dp at density 2.625
     * gives 31.5, which becomes 31 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
