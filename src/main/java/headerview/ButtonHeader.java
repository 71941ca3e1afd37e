/*
 * Builds a title bar on the header_title_secondary layout and adds buttons to its right through
 * the inherited addTextButton. Both helpers use a 16sp text size. The filled variant also sets a
 * background, a text colour and side margins.
 */
package headerview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;
import subview.TitleBarView;

/**
 * A page header with a title and buttons on its right (layout header_title_secondary).
 */
public class ButtonHeader extends TitleBarView {
    private static final int TEXT_SIZE_SP = 16;

    private final Activity activity;

    public ButtonHeader(Activity activity, String title) {
        super(title, R.layout.header_title_secondary);
        this.activity = activity;
    }

    /** A plain text button. */
    public ColorFiltButton addTextButton(int textRes) {
        // The string resource is resolved through the activity, so this must be called while that
        // activity is usable.
        return addTextButton(activity.getString(textRes), TEXT_SIZE_SP);
    }

    /** A filled button: text, background drawable and text colour resources. */
    public ColorFiltButton addColorButton(int textRes, int backgroundRes, int textColorRes) {
        ColorFiltButton button = addTextButton(activity.getString(textRes), TEXT_SIZE_SP);
        button.setBackgroundResource(backgroundRes);
        button.setTextColor(ResourceUtil.getColor(textColorRes));
        ViewGroup.LayoutParams params = button.getLayoutParams();
        // Margins are set only when the bar's params are LinearLayout ones; otherwise the button
        // keeps its default spacing. 8dp is rounded, so density 2.75 gives 22px on each side.
        if (params instanceof LinearLayout.LayoutParams) {
            int margin = Math.round(8 * activity.getResources().getDisplayMetrics().density);
            ((LinearLayout.LayoutParams) params).setMargins(margin, 0, margin, 0);
            // The params are set back so the changed margins take effect on the view.
            button.setLayoutParams(params);
        }
        return button;
    }
}
