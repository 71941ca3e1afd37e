package header;

import android.view.View;

/**
 * A page header: its layout, and filling the view made from it.
 */
public interface HeaderBinder {
    int getLayoutId();

    void bindView(View view);
}
