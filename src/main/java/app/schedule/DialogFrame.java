/*
 * Builds a dialog frame in code: a white rounded root holding a title bar, a content area, a
 * divider and a button bar. The title bar and button bar hide themselves when nothing in them is
 * visible; refreshTitleBar and refreshButtonBar recompute this after each change to the title, the
 * close button or the buttons. Callers put their views in content, bind buttons with bindButton or
 * addButton, and use root as the dialog's view.
 */
package app.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanevan.tyty.common.customView.ColorFiltButton;

/**
 * 弹框的外框：标题栏（标题 + 关闭），内容区，底部按钮栏（左取消、右确定，可再加按钮）。
 * 全部用代码搭建，白底圆角。
 */
public class DialogFrame {
    /**
     * ARGB colours with full alpha, used by the text and buttons built here.
     */
    static final int COLOR_TITLE = 0xFF212121;
    static final int COLOR_TEXT = 0xFF555555;
    static final int COLOR_PRIMARY = 0xFF1565C0;
    static final int COLOR_LINE = 0xFFE0E0E0;

    public final Context context;
    public final LinearLayout root;
    public final FrameLayout titleBar;
    public final TextView titleView;
    public final TextView closeView;
    /** Where the dialog's own content goes. */
    public final FrameLayout content;
    public final LinearLayout buttonBar;
    public final ColorFiltButton negativeButton;
    public final ColorFiltButton positiveButton;

    public DialogFrame(Context context, boolean scrollable) {
        this.context = context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        root.setBackground(bg);

        titleBar = new FrameLayout(context);
        titleView = new TextView(context);
        titleView.setTextColor(COLOR_TITLE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        // The 48dp side padding keeps a centred title clear of the 44dp close button at the top
        // end.
        titleView.setPadding(dp(48), dp(16), dp(48), dp(8));
        titleBar.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        closeView = new TextView(context);
        closeView.setText("\u2715");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closeView.setTextColor(COLOR_TEXT);
        closeView.setGravity(Gravity.CENTER);
        titleBar.addView(closeView, new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.END | Gravity.TOP));
        // Both start hidden; setTitle, setCloseVisible and setTitleBarVisible decide when the bar
        // shows.
        titleBar.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        content = new FrameLayout(context);
        content.setPadding(dp(20), dp(8), dp(20), dp(16));
        // In both branches the content area gets height 0 and weight 1, so it takes the height the
        // title and button bars leave over.
        if (scrollable) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        // The divider must stay the child right before buttonBar, because refreshButtonBar finds
        // it by that position.
        View line = new View(context);
        line.setBackgroundColor(COLOR_LINE);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Negative is added first, so it sits on the left, or on top once stacked.
        negativeButton = newButton(false);
        positiveButton = newButton(true);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        buttonBar.addView(negativeButton, buttonParams());
        buttonBar.addView(positiveButton, buttonParams());
        // Hides the still-empty button bar and its divider from the start.
        refreshButtonBar();
    }

    public int dp(float value) {
        // Rounds to the nearest pixel; for example 10dp at density 2.75 is 27.5, which gives 28.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the text view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        refreshTitleBar();
    }

    public void setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshTitleBar();
    }

    public void setTitleBarVisible(boolean visible) {
        // The tag holds the switch: Boolean.FALSE when turned off and null otherwise, so only an
        // explicit false hides the bar.
        titleBar.setTag(visible ? null : Boolean.FALSE);
        refreshTitleBar();
    }

    /** The bar shows while it has a title or a close button, unless it was switched off. */
    private void refreshTitleBar() {
        boolean hidden = Boolean.FALSE.equals(titleBar.getTag());
        boolean hasTitle = titleView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(titleView.getText());
        boolean hasClose = closeView.getVisibility() == View.VISIBLE;
        titleBar.setVisibility(!hidden && (hasTitle || hasClose) ? View.VISIBLE : View.GONE);
        // A title view left visible with empty text is hidden too.
        if (!hasTitle) {
            titleView.setVisibility(View.GONE);
        }
    }

    /** Shows the button with the text; the listener runs, then close runs unless it is null. */
    public void bindButton(ColorFiltButton button, CharSequence text, View.OnClickListener listener, Runnable close) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs before close, so it still sees the dialog open.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            if (close != null) {
                close.run();
            }
        });
        // A newly shown button makes the bar and divider visible.
        refreshButtonBar();
    }

    /** One more button at the end of the bar. */
    public ColorFiltButton addButton(CharSequence text, View.OnClickListener listener, Runnable close) {
        // Extra buttons take the primary colour and share the row width with the others through
        // weight 1.
        ColorFiltButton button = newButton(true);
        buttonBar.addView(button, buttonParams());
        bindButton(button, text, listener, close);
        return button;
    }

    /** Puts the buttons one under another, for long labels or many buttons. */
    public void stackButtons() {
        buttonBar.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < buttonBar.getChildCount(); i++) {
            // Replaces each child's params with full width and 48dp height, dropping the shared
            // weight.
            buttonBar.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    public void setButtonTextSize(float px) {
        // Covers every child of the bar, including buttons added with addButton.
        for (int i = 0; i < buttonBar.getChildCount(); i++) {
            ((TextView) buttonBar.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    private void refreshButtonBar() {
        boolean any = false;
        for (int i = 0; i < buttonBar.getChildCount(); i++) {
            // Any single visible button is enough; for example, with only a positive button bound,
            // the bar and divider both show.
            any |= buttonBar.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        buttonBar.setVisibility(any ? View.VISIBLE : View.GONE);
        int lineIndex = root.indexOfChild(buttonBar) - 1;
        // Relies on the divider being the child just before buttonBar.
        root.getChildAt(lineIndex).setVisibility(any ? View.VISIBLE : View.GONE);
    }

    private ColorFiltButton newButton(boolean primary) {
        ColorFiltButton button = new ColorFiltButton(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(primary ? COLOR_PRIMARY : COLOR_TEXT);
        button.setAllCaps(false);
        return button;
    }

    private LinearLayout.LayoutParams buttonParams() {
        // Width 0 with weight 1 shares the row evenly, so two buttons each get half.
        return new LinearLayout.LayoutParams(0, dp(48), 1f);
    }

    /** A plain text line for message-like content. */
    public TextView newText(float sp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        // Adds 3dp between lines of wrapped message text.
        text.setLineSpacing(dp(3), 1f);
        return text;
    }
}
