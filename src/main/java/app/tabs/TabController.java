package app.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.common.customView.TabMenu;
import com.quanevan.tyty.inst.R;

import header.HeaderBinder;
import popup.TraceStatusPopup;

/**
 * The header of a tabbed page: the tab menu on the left, and on the right the buttons, menus and
 * other views the page makes through the create methods (each is added at the right end).
 */
public class TabController implements HeaderBinder {
    private LinearLayout root;
    private LinearLayout right;
    private TabMenu tabMenu;
    private int backgroundColorRes;
    private int[] padding;

    @Override
    public int getLayoutId() {
        return R.layout.area_e2_tools_tab_header;
    }

    @Override
    public void bindView(View view) {
        root = (LinearLayout) view;
        right = view.findViewById(R.id.e2_tab_header_right);
        FrameLayout tabs = view.findViewById(R.id.e2_tab_header_tabs);
        tabMenu = new TabMenu(view.getContext());
        tabs.addView(tabMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (backgroundColorRes != 0) {
            setBackgroundColorRes(backgroundColorRes);
        }
        if (padding != null) {
            setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    public TabMenu getTabMenu() {
        return tabMenu;
    }

    public TabMenu getMenu() {
        return getTabMenu();
    }

    public void setBackgroundColorRes(int colorRes) {
        backgroundColorRes = colorRes;
        if (root != null) {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), colorRes));
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        if (root != null) {
            root.setPadding(left, top, right, bottom);
        }
    }

    private Context context() {
        return right.getContext();
    }

    private <T extends View> T add(T view) {
        return add(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private <T extends View> T add(T view, int width, int height) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER_VERTICAL;
        right.addView(view, lp);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * context().getResources().getDisplayMetrics().density);
    }

    private int dimen(int resId) {
        return resId == 0 ? 0 : context().getResources().getDimensionPixelSize(resId);
    }

    /** The layout resId, inflated at the right end. */
    @SuppressWarnings("unchecked")
    public <T extends View> T createView(int resId) {
        View view = LayoutInflater.from(context()).inflate(resId, right, false);
        right.addView(view);
        return (T) view;
    }

    public View createTextView(String text, int colorRes) {
        TextView view = new TextView(context());
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(context(), colorRes));
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(8), 0, dp(8), 0);
        return add(view);
    }

    /** Text with the drawable on its left. */
    public View createDrawableView(String text, Drawable drawable) {
        TextView view = new TextView(context());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        view.setCompoundDrawablePadding(dp(4));
        view.setPadding(dp(8), 0, dp(8), 0);
        return add(view);
    }

    /**
     * A row of cells, their widths (dp) given as "w1,w2,...", each telling the listener when tapped.
     * isToward: the cells are laid out from the right end.
     */
    public LinearLayout createLinearLayout(String widthList, boolean isToward, TraceStatusPopup.Listener listener) {
        LinearLayout row = new LinearLayout(context());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity((isToward ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        if (!TextUtils.isEmpty(widthList)) {
            String[] widths = widthList.split(",");
            for (int i = 0; i < widths.length; i++) {
                FrameLayout column = new FrameLayout(context());
                int index = i;
                if (listener != null) {
                    column.setOnClickListener(v -> listener.onItemClick(v, index));
                }
                row.addView(column, new LinearLayout.LayoutParams(dp(Integer.parseInt(widths[i].trim())), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return add(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** An image; backgroundId 0: none. */
    public ColorFiltImageView createImageView(int resId, int backgroundId) {
        ColorFiltImageView view = new ColorFiltImageView(context());
        view.setImageResource(resId);
        if (backgroundId != 0) {
            view.setBackgroundResource(backgroundId);
        }
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return add(view);
    }

    /** A button whose sizes come from dimension resources and color from a color resource. */
    public ColorFiltButton createStyledButton(int marginResId, int paddingResId, int widthResId, int heightResId,
                                              int lineHeightResId, int textSizeResId, int textColorId) {
        ColorFiltButton button = new ColorFiltButton(context());
        int padding = dimen(paddingResId);
        button.setPadding(padding, 0, padding, 0);
        if (lineHeightResId != 0) {
            button.setMinHeight(dimen(lineHeightResId));
        }
        if (textSizeResId != 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(textSizeResId));
        }
        if (textColorId != 0) {
            button.setTextColor(ContextCompat.getColor(context(), textColorId));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                widthResId == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : dimen(widthResId),
                heightResId == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : dimen(heightResId));
        lp.leftMargin = dimen(marginResId);
        lp.gravity = Gravity.CENTER_VERTICAL;
        right.addView(button, lp);
        return button;
    }

    /** A button showing the drawable. */
    public ColorFiltButton createDrawableButton(BaseActivity activity, int resId) {
        ColorFiltButton button = new ColorFiltButton(activity);
        button.setBackgroundResource(resId);
        return add(button);
    }

    /** A text button; isImg: it keeps the button background, else text only. */
    public ColorFiltButton createLabeledButton(BaseActivity activity, String text, boolean isImg) {
        ColorFiltButton button = new ColorFiltButton(activity);
        button.setText(text);
        if (!isImg) {
            button.setBackground(null);
        }
        return add(button);
    }

    public ColorFiltButton createDimenButton(String text, int textSizeId) {
        ColorFiltButton button = new ColorFiltButton(context());
        button.setText(text);
        button.setBackground(null);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(textSizeId));
        return add(button);
    }

    public ColorFiltButton createIconButton(int drawableId) {
        ColorFiltButton button = new ColorFiltButton(context());
        button.setBackgroundResource(drawableId);
        return add(button, dp(32), dp(32));
    }

    public ColorFiltButton createTextButton(BaseActivity activity, String text) {
        return createLabeledButton(activity, text, false);
    }

    public SheetMenuControllerView createSheetMenu() {
        return add(new SheetMenuControllerView(context()));
    }

    /** The menu of a dialog's header: the same menu, a little narrower margins. */
    public SheetMenuControllerView createDialogSheetMenu() {
        SheetMenuControllerView menu = createSheetMenu();
        ((LinearLayout.LayoutParams) menu.getLayoutParams()).rightMargin = dp(8);
        return menu;
    }

    /** A menu width pixels wide. */
    public SheetMenuControllerView createSheetMenuAt(int width) {
        return add(new SheetMenuControllerView(context()), width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /** The filter button. */
    public ColorFiltImageView createFilterImage() {
        return createImageButton(android.R.drawable.ic_menu_sort_by_size);
    }

    public ColorFiltImageView createImageButton(int drawableId) {
        ColorFiltImageView view = new ColorFiltImageView(context());
        view.setImageResource(drawableId);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        return add(view);
    }
}
