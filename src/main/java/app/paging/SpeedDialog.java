/*
 * Builds in code a vertical placeholder for an empty list: icon, title, message, hint and an
 * optional button, all hidden until set. Setters take resource ids, and an id of 0 hides that
 * part; setShowEmpty shows or hides the whole view. The order of the addView calls fixes the
 * on-screen order from top to bottom.
 */
package app.paging;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表没有数据时显示的视图：图标、标题、说明、提示，以及一个可选的按钮（如"去创建"）。
 * 没设置的部分不显示。
 */
public class SpeedDialog extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView hintView;
    private final Button button;
    /**
     * Fixed at construction; when false, setIcon never shows the icon whatever id it gets.
     */
    private final boolean showIcon;

    /** showIcon：设置了图标时显示图标。 */
    public SpeedDialog(Context context, boolean showIcon) {
        super(context);
        this.showIcon = showIcon;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        // Every child starts GONE, so a part nobody sets takes no space.
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Title, message and hint step down in size and darkness: 16sp, 14sp and 12sp.
        titleView = text(context, 16, Color.parseColor("#333333"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView = text(context, 14, Color.parseColor("#666666"));
        hintView = text(context, 12, Color.parseColor("#999999"));

        button = new Button(context);
        button.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16);
        addView(button, lp);
    }

    /**
     * Makes a centred, hidden text line with an 8dp top gap and appends it to this layout, so the
     * order of calls is the display order.
     */
    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        addView(view, lp);
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen, truncating; for example 24dp at density 2.0 gives
        // 48 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static void setText(TextView view, int resId) {
        // An id of 0 means no text and hides the line instead of passing 0 to setText.
        if (resId == 0) {
            view.setVisibility(GONE);
        } else {
            view.setText(resId);
            view.setVisibility(VISIBLE);
        }
    }

    /** 内容在视图中垂直居中（否则靠上）。 */
    public void setCentered(boolean centered) {
        // CENTER_HORIZONTAL alone keeps the content at the top.
        setGravity(centered ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL);
    }

    /** 显示或隐藏整个空视图。 */
    public void setShowEmpty(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        // Visible only when the constructor allowed icons and a non-zero id is given.
        iconView.setVisibility(showIcon && resId != 0 ? VISIBLE : GONE);
    }

    public void setTitle(int resId) {
        setText(titleView, resId);
    }

    public void setMessage(int resId) {
        setText(messageView, resId);
    }

    public void setHint(int resId) {
        setText(hintView, resId);
    }

    /** 设置按钮的文字和点击动作，并显示按钮。 */
    public void setButton(int textResId, View.OnClickListener listener) {
        button.setText(textResId);
        button.setOnClickListener(listener);
        // setButton always shows the button; hideButton hides it again.
        showButton();
    }

    public void showButton() {
        button.setVisibility(VISIBLE);
    }

    public void hideButton() {
        button.setVisibility(GONE);
    }
}
