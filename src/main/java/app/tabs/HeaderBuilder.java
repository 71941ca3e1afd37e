package app.tabs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.inst.R;

import header.HeaderBinder;

/**
 * A page's header bar that holds icon buttons on its right. The bar is tagged with the id of the
 * source the page shows. Buttons are added once the page has bound the bar.
 */
public class HeaderBuilder implements HeaderBinder {
    private final String sourceId;
    private LinearLayout buttons;

    public HeaderBuilder(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.area_e2_tools_header;
    }

    @Override
    public void bindView(View view) {
        view.setTag(sourceId);
        buttons = view.findViewById(R.id.e2_header_buttons);
    }

    /** An icon button at the right end. */
    public View getIconButton(int drawableId) {
        ColorFiltImageView button = new ColorFiltImageView(buttons.getContext());
        button.setImageResource(drawableId);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = (int) (12 * buttons.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        buttons.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    /** The close button (a cross). */
    public View getDefaultCloseButton() {
        return getIconButton(R.drawable.ic_tmall_login_close);
    }
}
