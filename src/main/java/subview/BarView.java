package subview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.inst.R;

import header.HeaderBinder;
import resources.ResourceUtil;

/**
 * A bar of buttons (a title bar or a bottom bar) that a page inflates and binds. Buttons are
 * added once the bar is bound: into its button row when the layout has one, else into its root.
 */
public class BarView implements HeaderBinder {
    private final int layoutId;
    /** The bound bar; null before bindView. */
    protected View barView;

    public BarView() {
        this(R.layout.area_e4_tools_bar);
    }

    public BarView(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void bindView(View view) {
        barView = view;
    }

    /** A button with the text, background drawable and text color, sharing the row's width. */
    public ColorFiltButton addButton(String text, int backgroundRes, int textColorRes) {
        ViewGroup row = buttonRow();
        ColorFiltButton button = new ColorFiltButton(row.getContext());
        button.setText(text);
        button.setBackgroundResource(backgroundRes);
        button.setTextColor(ResourceUtil.getColor(textColorRes));
        if (row instanceof LinearLayout) {
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            row.addView(button);
        }
        return button;
    }

    private ViewGroup buttonRow() {
        if (barView == null) {
            throw new IllegalStateException("the bar is not bound yet");
        }
        View row = barView.findViewById(R.id.e4_bar_buttons);
        return (ViewGroup) (row != null ? row : barView);
    }
}
