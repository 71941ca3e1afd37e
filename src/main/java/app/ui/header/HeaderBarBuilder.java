/*
 * Adds a back button at the start and a horizontal end container to a header view, which must be a
 * ViewGroup taking FrameLayout params, then runs the setupHeader hook and sets the title margins.
 * The title is the TextView with id header_base_title_tv in that header, which every title method
 * looks up. Buttons and menus go into the end container, whose layout listener reruns
 * applyTitleInsets so the title's margins follow the container's width and the back button's
 * visibility. attach must run before any add, find or dp call, since these read headerView and
 * rightContainer.
 */
package app.ui.header;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.inst.R;

/**
 * Fills a screen's header bar (layout header_base). A screen hands its header view to attach(),
 * and the subclass sets the header up in setupHeader(). The back button sits at the start, and
 * buttons and menus added later line up at the end.
 */
public class HeaderBarBuilder {
    /**
     * Opaque dark grey in ARGB, used when a button is given no text colour resource.
     */
    private static final int COLOR_TEXT = 0xFF212121;

    /**
     * Set once by the constructors and left for subclasses to read.
     */
    protected final boolean legacy;
    protected final boolean compact;
    protected View headerView;
    /**
     * The title view set last by showTitle or showAltTitle; setTitleDrawables uses it when it is a
     * TextView.
     */
    public View titleView;
    public TextView titleText;
    public TextView altTitleText;
    /** A plain white bar instead of the themed one. */
    public boolean solidBackground;
    /** Goes back on the host screen unless the screen sets its own listener. */
    public ColorFiltImageView backButton;
    private LinearLayout rightContainer;
    /**
     * Kept separately so setShowBack called before attach still applies when attach creates the
     * button.
     */
    private boolean showBack = true;

    public HeaderBarBuilder() {
        this(false);
    }

    public HeaderBarBuilder(boolean legacy) {
        this(legacy, false);
    }

    public HeaderBarBuilder(boolean legacy, boolean compact) {
        this.legacy = legacy;
        this.compact = compact;
    }

    public void attach(View headerView) {
        this.headerView = headerView;
        Context context = headerView.getContext();
        // Throws ClassCastException if the header view is not a ViewGroup.
        ViewGroup bar = (ViewGroup) headerView;

        backButton = new ColorFiltImageView(context);
        backButton.setImageResource(R.drawable.ls_new_style_back_btn);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setPadding(dp(10), dp(10), dp(10), dp(10));
        // Only an Activity context is sent back; in any other context the tap does nothing until a
        // screen sets its own listener.
        backButton.setOnClickListener(v -> {
            if (v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).onBackPressed();
            }
        });
        backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        // The 44 dp width matches the left inset applyTitleInsets gives the title when the button
        // is visible.
        bar.addView(backButton, new FrameLayout.LayoutParams(dp(44), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        rightContainer = new LinearLayout(context);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        rightContainer.setPadding(0, 0, dp(8), 0);
        // Runs after each layout of the container, so the title's right margin tracks its measured
        // width, which is 0 before the first layout.
        rightContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> applyTitleInsets());
        bar.addView(rightContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));

        // Buttons added in setupHeader are in the container before the first inset pass; their
        // width is counted once the container has been laid out and its listener fires.
        setupHeader();
        applyTitleInsets();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findHeaderView(int id) {
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the caller stores the result.
        return (T) headerView.findViewById(id);
    }

    protected void setupHeader() {
    }

    public void showTitle(String title) {
        // Shares the view id with showAltTitle, so titleText and altTitleText can be the same
        // TextView, and a 20 sp size set by showAltTitle stays after calling this.
        titleText = findHeaderView(R.id.header_base_title_tv);
        titleText.setText(title);
        titleView = titleText;
    }

    /** The title as the alternate, larger text. */
    public void showAltTitle(String title) {
        // setTextSize with a plain number uses sp, so the title becomes 20 sp.
        altTitleText = findHeaderView(R.id.header_base_title_tv);
        altTitleText.setTextSize(20);
        altTitleText.setText(title);
        titleView = altTitleText;
    }

    public void setSpannableTitle(SpannableString title) {
        // Calling showTitle(null) first binds titleText and titleView, then the styled text
        // replaces the null.
        showTitle(null);
        titleText.setText(title);
    }

    public void setVisibility(int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
    }

    public void setShowBack(boolean show) {
        showBack = show;
        // Before attach only the flag changes; attach applies it later.
        if (backButton != null) {
            backButton.setVisibility(show ? View.VISIBLE : View.GONE);
            applyTitleInsets();
        }
    }

    /** Puts drawables around the title and returns the title view. */
    public TextView setTitleDrawables(int left, int top, int right, int bottom) {
        // Falls back to the id lookup when no title has been set yet; the four values are drawable
        // resource ids, 0 for none.
        TextView title = titleView instanceof TextView ? (TextView) titleView : (TextView) findHeaderView(R.id.header_base_title_tv);
        title.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        title.setCompoundDrawablePadding(dp(4));
        return title;
    }

    // ---------- 右侧按钮 ----------

    /** A text button. */
    public ColorFiltButton addTextButton(int textId) {
        // Passing 0 as the width resource makes the button as wide as its text.
        return addRightButton(headerView.getContext().getString(textId), 0);
    }

    public ColorFiltButton addRightButton(int textId) {
        return addTextButton(textId);
    }

    /** A text button; widthId is a dimension resource, 0 for a width that fits the text. */
    public ColorFiltButton addRightButton(String text, int widthId) {
        ColorFiltButton button = newButton(text);
        button.setTextColor(COLOR_TEXT);
        // A width resource of 60 dp at density 2.0 gives 120 px.
        int width = widthId == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : headerView.getResources().getDimensionPixelSize(widthId);
        addRight(button, width);
        return button;
    }

    public ColorFiltButton addButton(String text, int widthId) {
        return addRightButton(text, widthId);
    }

    /** A filled button: optional icon before the text, a background drawable and a text colour resource. */
    public ColorFiltButton addRightButton(String text, int iconId, int backgroundId, int textColorId) {
        ColorFiltButton button = newButton(text);
        if (iconId != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            button.setCompoundDrawablePadding(dp(4));
        }
        if (backgroundId != 0) {
            button.setBackgroundResource(backgroundId);
        }
        // ContextCompat.getColor turns the colour resource into an ARGB value.
        button.setTextColor(textColorId != 0 ? ContextCompat.getColor(headerView.getContext(), textColorId) : COLOR_TEXT);
        button.setPadding(dp(12), 0, dp(12), 0);
        // A fixed 32 dp height, centred by the container's vertical gravity; the 8 dp left margin
        // spaces it from the previous item.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(32));
        params.leftMargin = dp(8);
        rightContainer.addView(button, params);
        return button;
    }

    public ColorFiltButton addColoredButton(String text, int iconId, int backgroundId, int textColorId) {
        return addRightButton(text, iconId, backgroundId, textColorId);
    }

    /** An icon button with the given padding in pixels. */
    public ColorFiltImageView addIconButton(int drawableId, int padding) {
        ColorFiltImageView button = new ColorFiltImageView(headerView.getContext());
        button.setImageResource(drawableId);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The padding is raw pixels, not converted from dp.
        button.setPadding(padding, padding, padding, padding);
        addRight(button, dp(44));
        return button;
    }

    /** A drop-down menu button; the four values are its margins in pixels. */
    public SheetMenuControllerView addDropdownMenu(boolean arrowUp, int left, int top, int right, int bottom) {
        SheetMenuControllerView menu = new SheetMenuControllerView(headerView.getContext());
        menu.setArrowUp(arrowUp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels, not converted from dp.
        params.setMargins(left, top, right, bottom);
        params.gravity = Gravity.CENTER_VERTICAL;
        rightContainer.addView(menu, params);
        return menu;
    }

    public SheetMenuControllerView addMenuController(boolean arrowUp, int left, int top, int right, int bottom) {
        return addDropdownMenu(arrowUp, left, top, right, bottom);
    }

    private ColorFiltButton newButton(String text) {
        ColorFiltButton button = new ColorFiltButton(headerView.getContext());
        button.setText(text);
        button.setAllCaps(false);
        // Colour 0 is fully transparent, so only the text shows.
        button.setBackgroundColor(0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Both the TextView and View minimum widths are cleared so short text doesn't get a
        // button's default minimum width.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(8), 0, dp(8), 0);
        return button;
    }

    private void addRight(View view, int width) {
        // Each item takes the full bar height so its content centres vertically.
        rightContainer.addView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Keeps the title clear of the back button and the end buttons. */
    private void applyTitleInsets() {
        View title = headerView == null ? null : headerView.findViewById(R.id.header_base_title_tv);
        if (title == null || !(title.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        // For example, with the back button visible at density 3.0 the left margin is 132 px;
        // hidden, it is 0.
        int left = backButton != null && backButton.getVisibility() == View.VISIBLE ? dp(44) : 0;
        int right = rightContainer != null ? rightContainer.getWidth() : 0;
        // Setting params only on a real change requests layout only then; a layout pass that
        // leaves both margins unchanged requests no further pass.
        if (params.leftMargin != left || params.rightMargin != right) {
            params.leftMargin = left;
            params.rightMargin = right;
            title.setLayoutParams(params);
        }
    }

    protected int dp(float value) {
        // Rounds to the nearest pixel: 44 dp at density 2.75 gives 121 px.
        return Math.round(value * headerView.getResources().getDisplayMetrics().density);
    }
}
