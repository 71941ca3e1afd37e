/*
 * Builds the title part of a header bar on top of HeaderBarBuilder. setupHeader colours the
 * container and inflates a title text view into a ViewStub. It then either uses the base class's
 * legacy title helpers or styles headerTitle itself. Which text view a later call touches depends
 * on legacyLayout and titleAsResource, so the setters and marquee methods branch the same way
 * setupHeader does. Most of them use views that exist only after setupHeader has run.
 */
package app.ui.header;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.header.HeaderTextview;
import com.zhy.autolayout.AutoLinearLayout;

import screen.ScreenUtils;

import resources.ResourceUtil;

import density.DensityUtils;

import uikit.ActivityTracker;

public class HeaderTitleBar extends HeaderBarBuilder {
    HeaderTextview headerTitle;
    private String title;
    /**
     * In the legacy layout, makes altTitleText carry the plain title instead of titleText.
     */
    private boolean titleAsResource;
    /**
     * When set, it is shown instead of title in both layouts.
     */
    private SpannableString spannableTitle;
    private View headerContainer;

    /**
     * Follows the app setting by default; the three- and four-argument constructors override it.
     */
    private boolean legacyLayout = AppContext.isLegacyLayout();

    public HeaderTitleBar(String title) {
        super();
        this.title = title;
    }

    @Override
    protected void setupHeader() {
        headerContainer = findHeaderView(R.id.header_base_container);
        // solidBackground is inherited. A solid header gets plain white; otherwise white is passed
        // to ScreenUtils.resolveColor with 0.
        if (solidBackground) {
            headerContainer.setBackgroundColor(ResourceUtil.getColor(R.color.ls_color_white));
        } else {
            headerContainer.setBackgroundColor(ScreenUtils.resolveColor(0, ResourceUtil.getColor(R.color.ls_color_white)));
        }

        // The stub must be inflated before header_base_title_tv can be found below.
        ViewStub titleContainer = (ViewStub) findHeaderView(R.id.header_base_title_stub);
        titleContainer.setLayoutResource(R.layout.header_base_textview);
        titleContainer.inflate();

        if (legacyLayout) {
            // The span wins over title; otherwise titleAsResource chooses between showAltTitle and
            // showTitle.
            if (spannableTitle != null) {
                setSpannableTitle(spannableTitle);
            } else {
                if (titleAsResource) {
                    showAltTitle(title);
                } else {
                    showTitle(title);
                }
            }
        } else {
            titleView = findHeaderView(R.id.header_base_title_tv);
            headerTitle = (HeaderTextview) titleView;
            headerTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The left padding comes from a dimension resource, while the right padding is a raw
            // 30 pixels.
            headerTitle.setPadding(ActivityTracker.getDimensionPixel(titleView.getContext(), R.dimen.title_margin_left), 0, 30, 0);
            headerTitle.setTextColor(ResourceUtil.getColor(R.color.tab_top_title_color_selected));
            headerTitle.setText(spannableTitle == null ? title : spannableTitle);
            // Long titles are cut in the middle unless a marquee method later changes this.
            headerTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
    }

    /**
     * Call only after setupHeader, because the views are null before it.
     */
    public void setTitle(String title) {
        // Also stores the title, so the field matches what is shown.
        this.title = title;
        if (legacyLayout) {
            (titleAsResource ? altTitleText : titleText).setText(title);
        } else {
            ((HeaderTextview) titleView).setText(title);
        }
    }

    /**
     * In both layouts the title scrolls horizontally and takes focus. The newer layout also fills
     * its parent and switches ellipsizing to marquee.
     */
    public void enableMarquee() {
        if (legacyLayout) {
            titleText.setHorizontallyScrolling(true);
            titleText.setMovementMethod(ScrollingMovementMethod.getInstance());
            titleText.setFocusable(true);
        } else {
            AutoLinearLayout.LayoutParams layoutParams = new AutoLinearLayout.LayoutParams(AutoLinearLayout.LayoutParams.MATCH_PARENT, AutoLinearLayout.LayoutParams.MATCH_PARENT);
            headerTitle.setLayoutParams(layoutParams);
            headerTitle.setGravity(Gravity.CENTER_VERTICAL);
            headerTitle.setHorizontallyScrolling(true);
            headerTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
            headerTitle.setFocusable(true);
            headerTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
    }

    /**
     * Works like enableMarquee, except that the newer layout sizes the title to its content width
     * instead of filling its parent.
     */
    public void enableWrappedMarquee() {
        if (legacyLayout) {
            titleText.setHorizontallyScrolling(true);
            titleText.setMovementMethod(ScrollingMovementMethod.getInstance());
            titleText.setFocusable(true);
        } else {
            AutoLinearLayout.LayoutParams layoutParams = new AutoLinearLayout.LayoutParams(AutoLinearLayout.LayoutParams.WRAP_CONTENT, AutoLinearLayout.LayoutParams.MATCH_PARENT);
            headerTitle.setLayoutParams(layoutParams);
            headerTitle.setGravity(Gravity.CENTER_VERTICAL);
            headerTitle.setHorizontallyScrolling(true);
            headerTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
            headerTitle.setFocusable(true);
            headerTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
    }

    /**
     * Does nothing before setupHeader or in the legacy layout, where headerTitle stays null.
     */
    public void resetTitlePadding() {
        if (headerTitle != null) {
            headerTitle.setPadding(100, 0, 0, 0);
        }
    }

    /**
     * Left and right are scaled by width, and top and bottom by height, through DensityUtils.
     */
    public void setTitlePadding(int left, int top, int right, int bottom) {
        if (headerTitle == null) {
            return;
        }
        headerTitle.setPadding(DensityUtils.scaleWidth(left), DensityUtils.scaleHeight(top),
                DensityUtils.scaleWidth(right), DensityUtils.scaleHeight(bottom));
    }

    /**
     * Targets the same view that getCurrentTextView returns.
     */
    public void setTitleColor(int color) {
        if (legacyLayout) {
            if (titleAsResource) {
                altTitleText.setTextColor(color);
            } else {
                titleText.setTextColor(color);
            }
        } else {
            headerTitle.setTextColor(color);
        }
    }

    /**
     * legacyLayout keeps the app-wide default here.
     */
    public HeaderTitleBar(String title, boolean titleAsResource) {
        super();
        this.title = title;
        this.titleAsResource = titleAsResource;
    }

    public HeaderTitleBar(String title, boolean titleAsResource, boolean legacyLayout) {
        super(legacyLayout);
        this.title = title;
        this.titleAsResource = titleAsResource;
        this.legacyLayout = legacyLayout;
    }

    public HeaderTitleBar(String title, boolean titleAsResource, boolean legacyLayout, boolean compactLayout) {
        super(legacyLayout, compactLayout);
        this.title = title;
        this.titleAsResource = titleAsResource;
        this.legacyLayout = legacyLayout;
    }

    /**
     * title stays null, so only the span is shown at setup.
     */
    public HeaderTitleBar(SpannableString spannableTitle) {
        super();
        this.spannableTitle = spannableTitle;
    }

    /**
     * The string is resolved when the bar is constructed.
     */
    public HeaderTitleBar(@StringRes int titleId) {
        this(ResourceUtil.getString(titleId));
    }

    public HeaderTitleBar(@StringRes int titleId, boolean titleAsResource) {
        this(ResourceUtil.getString(titleId), titleAsResource);
    }

    /**
     * Returns altTitleText in every layout; getCurrentTextView is the one that follows the layout
     * and titleAsResource.
     */
    public TextView getTitleView() {
        return altTitleText;
    }

    public TextView getCurrentTextView() {
        return legacyLayout ? (titleAsResource ? altTitleText : titleText) : headerTitle;
    }

    /**
     * Takes a colour resource id, not a colour value, and needs setupHeader to have set
     * headerContainer.
     */
    public void setHeaderBackgroundColor(@ColorRes int backgroundColorId) {
        headerContainer.setBackgroundColor(ResourceUtil.getColor(backgroundColorId));
    }
}
