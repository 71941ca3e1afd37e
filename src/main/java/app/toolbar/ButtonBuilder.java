package app.toolbar;

import android.view.View;

import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.inst.R;

import header.HeaderBinder;

/**
 * A bar with one wide "edit" button, for the bottom of a page. The page inflates the bar and binds
 * it; build() then gives the button.
 */
public class ButtonBuilder implements HeaderBinder {
    private ColorFiltButton button;

    @Override
    public int getLayoutId() {
        return R.layout.area_e4_tools_bottom_button;
    }

    @Override
    public void bindView(View view) {
        button = view.findViewById(R.id.e4_bottom_button);
    }

    /** The bar's button; null until the bar is bound. */
    public ColorFiltButton build() {
        return button;
    }
}
