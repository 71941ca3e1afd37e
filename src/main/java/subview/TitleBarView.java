package subview;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.inst.R;

/**
 * A bar with a title and views on its right. The title goes in the layout's header_base_title_tv
 * and right-hand views in header_right_container, where the layout has them.
 */
public class TitleBarView extends BarView {
    private final String title;

    public TitleBarView(String title) {
        this.title = title;
    }

    public TitleBarView(String title, int layoutId) {
        super(layoutId);
        this.title = title;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        View titleView = view.findViewById(R.id.header_base_title_tv);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    private ViewGroup rightContainer() {
        if (barView == null) {
            throw new IllegalStateException("the bar is not bound yet");
        }
        View container = barView.findViewById(R.id.header_right_container);
        return (ViewGroup) (container instanceof ViewGroup ? container : barView);
    }

    /** Adds view at the right end of the bar. */
    public void addRightView(View view) {
        rightContainer().addView(view);
    }

    /** A text button at the right end, its text textSize sp large. */
    public ColorFiltButton addTextButton(String text, int textSize) {
        ViewGroup container = rightContainer();
        ColorFiltButton button = new ColorFiltButton(container.getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        button.setBackground(null);
        container.addView(button);
        return button;
    }
}
