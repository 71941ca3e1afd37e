package cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.inst.ui.user.mine.MyProfileSubview;

import java.util.Collections;
import java.util.List;

import helpers.ProfileItem;

/**
 * A block of the "mine" settings list: one row, or a group of rows, each with its title, value,
 * red-dot count and arrow. A tap on a row that can be tapped goes to the click listener. The block
 * keeps the cell in its tag.
 */
public class ProfileCell {
    private final LinearLayout view;
    private ClickListener clickListener;

    private ProfileCell(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTag(this);
    }

    /** A new block for parent, its cell in the tag. */
    public static View create(Context context, ViewGroup parent) {
        return new ProfileCell(context).view;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /** Shows the section's row, or its rows. */
    public void bind(int index, MyProfileSubview.ProfileSection section, boolean imageOnly) {
        view.removeAllViews();
        List<ProfileItem> items = section.hasItem() ? Collections.singletonList(section.item) : section.children;
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View divider = new View(view.getContext());
                divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
                view.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            view.addView(row(items.get(i)));
        }
    }

    private View row(ProfileItem item) {
        Context context = view.getContext();
        int pad = dp(context, 16);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(context, 52));
        row.setPadding(pad, 0, pad, 0);

        TextView title = text(context, 15, item.highlighted ? Color.parseColor("#1E88E5") : Color.parseColor("#212121"));
        title.setText(item.title);
        if (item.highlighted) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (item.badge > 0) {
            TextView badge = text(context, 11, Color.WHITE);
            badge.setText(String.valueOf(item.badge));
            badge.setGravity(Gravity.CENTER);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.parseColor("#F44336"));
            dot.setCornerRadius(dp(context, 9));
            badge.setBackground(dot);
            badge.setMinWidth(dp(context, 18));
            badge.setPadding(dp(context, 4), 0, dp(context, 4), 0);
            row.addView(badge);
        }

        TextView value = text(context, 14, Color.parseColor("#757575"));
        value.setText(item.value);
        value.setPadding(dp(context, 8), 0, 0, 0);
        row.addView(value);

        if (item.showArrow) {
            TextView arrow = text(context, 16, Color.parseColor("#BDBDBD"));
            arrow.setText("›");
            arrow.setPadding(dp(context, 8), 0, 0, 0);
            row.addView(arrow);
        }

        if (item.clickable) {
            row.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            });
        }
        return row;
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Told the row tapped. */
    public interface ClickListener {
        void onItemClick(ProfileItem data);
    }
}
