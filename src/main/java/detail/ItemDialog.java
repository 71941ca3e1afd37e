/*
 * Shows one homework item in a dialog with rounded white corners. The constructor builds an empty
 * vertical box, and setItem fills it from a DataItem by clearing it and adding the cover and each
 * text line that has content. The start and end lines are left out when hideAssignInfo is set, but
 * the days line is not. Sizes go through the private dp helper, so they follow the screen density.
 */
package detail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;

/**
 * The details of a homework item: its cover, title and description, and (unless hidden) when it
 * runs and for how many days.
 */
public class ItemDialog extends Dialog {
    /**
     * The one content view. setItem empties and refills it, so calling setItem again with another
     * item replaces the old views rather than adding to them.
     */
    private final LinearLayout box;

    public ItemDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        box.setBackground(bg);
        setContentView(box);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Puts a new GradientDrawable, given no colour, as the window background in place of
            // the window's own background.
            window.setBackgroundDrawable(new GradientDrawable());
        }
    }

    public ItemDialog setItem(DataItem item) {
        // Clears the views from any earlier call so that each call shows one item only.
        box.removeAllViews();
        // The cover is added only when there is a URL. It spans the full width at 140dp high, and
        // CENTER_CROP fills that area. The image loader is handed the view after it is in the box.
        if (!TextUtils.isEmpty(item.coverUrl)) {
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            box.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(140)));
            AppContext.imageLoader.display(item.coverUrl, cover);
        }
        addLine(item.title, 17, Color.parseColor("#333333"));
        addLine(item.desc, 14, Color.parseColor("#666666"));
        // hideAssignInfo hides only the start and end dates. The duration line below is added
        // either way.
        if (!item.hideAssignInfo) {
            if (!TextUtils.isEmpty(item.startDate)) {
                addLine(getContext().getString(R.string.e3_item_start, item.startDate), 13, Color.parseColor("#999999"));
            }
            if (!TextUtils.isEmpty(item.endDate)) {
                addLine(getContext().getString(R.string.e3_item_end, item.endDate), 13, Color.parseColor("#999999"));
            }
        }
        if (!TextUtils.isEmpty(item.duration)) {
            addLine(getContext().getString(R.string.e3_item_days, item.duration), 13, Color.parseColor("#999999"));
        }
        return this;
    }

    private void addLine(String text, int sp, int color) {
        // An empty or null title or description adds no row, so the layout closes up with no blank
        // gap.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.START);
        view.setPadding(0, dp(8), 0, 0);
        view.setVisibility(View.VISIBLE);
        box.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast drops the fraction. At density 2.625, for
        // example, dp(20) is 52.5, which becomes 52 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
