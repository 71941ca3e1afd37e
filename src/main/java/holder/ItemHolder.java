package holder;

import android.view.View;
import android.widget.TextView;

/**
 * The views of one item of a scrolling button list; subclasses find them in the item's view.
 */
public abstract class ItemHolder {
    public final View itemView;
    public TextView textView;

    protected ItemHolder(View itemView) {
        this.itemView = itemView;
    }
}
