package holder;

import android.view.View;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

/**
 * An item that is only a text: the item view itself, or its item_text child.
 */
public class TextItemHolder extends ItemHolder {

    public TextItemHolder(View itemView) {
        super(itemView);
        textView = itemView instanceof TextView ? (TextView) itemView : itemView.findViewById(R.id.item_text);
    }
}
