package tabs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;

import java.util.ArrayList;
import java.util.List;

import header.HeaderBinder;

/**
 * The title bar of a page: its title (with a back arrow when asked) and buttons on the right.
 * Buttons are made when added, so the page can wire them at once; they go into the bar when the
 * page shows it (bindView). The bar's layout is header_title_secondary unless another is given.
 */
public class TitleHeader implements HeaderBinder {
    private final String title;
    private final boolean showBack;
    private final boolean centerTitle;
    private final int layoutId;
    private final List<View> buttons = new ArrayList<>();
    /** Where the buttons went when the bar was shown; buttons added later go there at once. */
    private ViewGroup boundContainer;

    public TitleHeader(String title) {
        this(title, false, false);
    }

    /** showBack: a back arrow before the title; centerTitle: the title in the middle (portrait pages). */
    public TitleHeader(String title, boolean showBack, boolean centerTitle) {
        this.title = title;
        this.showBack = showBack;
        this.centerTitle = centerTitle;
        this.layoutId = R.layout.header_title_secondary;
    }

    public TitleHeader(String title, int layoutId) {
        this.title = title;
        this.showBack = false;
        this.centerTitle = false;
        this.layoutId = layoutId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void bindView(View view) {
        TextView titleView = view.findViewById(R.id.header_base_title_tv);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setGravity(centerTitle ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
            if (showBack) {
                titleView.setText("‹ " + (title == null ? "" : title));
                titleView.setOnClickListener(v -> {
                    if (v.getContext() instanceof Activity) {
                        ((Activity) v.getContext()).onBackPressed();
                    }
                });
            }
        }
        View right = view.findViewById(R.id.header_right_container);
        ViewGroup container = right instanceof ViewGroup ? (ViewGroup) right : (view instanceof ViewGroup ? (ViewGroup) view : null);
        if (container == null) {
            return;
        }
        boundContainer = container;
        for (View button : buttons) {
            attach(container, button);
        }
    }

    private void addButton(View button) {
        buttons.add(button);
        if (boundContainer != null) {
            attach(boundContainer, button);
        }
    }

    private static void attach(ViewGroup container, View button) {
        if (button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        LinearLayout.LayoutParams lp = button.getLayoutParams() instanceof LinearLayout.LayoutParams
                ? (LinearLayout.LayoutParams) button.getLayoutParams()
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = dp(8);
        container.addView(button, lp);
    }

    // ---- buttons ----

    /** A search icon button. */
    public TextView addSearchIcon(int drawableRes) {
        return addIconButton(drawableRes, 54, 54);
    }

    /** An icon button, width by height in design pixels. */
    public TextView addIconButton(int drawableRes, int width, int height) {
        TextView button = new TextView(context());
        button.setBackgroundResource(drawableRes);
        button.setLayoutParams(new LinearLayout.LayoutParams(AppContext.app.screen.scaleWidth(width), AppContext.app.screen.scaleHeight(height)));
        addButton(button);
        return button;
    }

    public ColorFiltButton addTextButton(String text) {
        return addSizedTextButton(text, 14);
    }

    /** A text button with its text sp large. */
    public ColorFiltButton addSizedTextButton(String text, int sp) {
        ColorFiltButton button = new ColorFiltButton(context());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        button.setTextColor(ContextCompat.getColor(context(), R.color.ls_color_theme));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        addButton(button);
        return button;
    }

    /** A text button as wide as the dimension resource. */
    public ColorFiltButton addWidthButton(String text, int widthDimenRes) {
        ColorFiltButton button = addTextButton(text);
        button.setLayoutParams(new LinearLayout.LayoutParams(context().getResources().getDimensionPixelSize(widthDimenRes), ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** A text button on a background, its text in the colour resource. */
    public ColorFiltButton addStyledButton(String text, int backgroundRes, int textColorRes) {
        ColorFiltButton button = addTextButton(text);
        button.setBackgroundResource(backgroundRes);
        button.setTextColor(ContextCompat.getColor(context(), textColorRes));
        int pad = dp(12);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    private static Context context() {
        return AppContext.context;
    }

    private static int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context().getResources().getDisplayMetrics());
    }
}
