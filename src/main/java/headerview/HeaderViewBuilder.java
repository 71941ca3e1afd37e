/*
 * Places one control at the end of a header bar. attach calls the overridable createView, which by
 * default makes a plus button, and adds the result as a 44dp square centred vertically. Callers
 * get the control through getView, which stays null until attach has run.
 */
package headerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quanevan.tyty.common.customView.ColorFiltButton;

/**
 * 新样式页头上的一个自定义控件：默认是页头末端的一个“＋”按钮。界面用 setHeaderView 把它放进页头，
 * 再用 getView() 取到按钮设置点击。
 */
public class HeaderViewBuilder {
    private View view;

    /** Builds the view into the header bar. */
    public void attach(ViewGroup header) {
        view = createView(header.getContext());
        float density = header.getResources().getDisplayMetrics().density;
        // 44dp rounded to pixels, e.g. 110px at density 2.5, for both width and height.
        int size = Math.round(44 * density);
        header.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    protected View createView(Context context) {
        ColorFiltButton button = new ColorFiltButton(context);
        button.setText("\uFF0B");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        button.setTextColor(0xFF212121);
        // Colour 0 is fully transparent, and zero padding keeps the glyph centred in the small
        // square.
        button.setBackgroundColor(0);
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    /** Null until attached. */
    public View getView() {
        return view;
    }
}
