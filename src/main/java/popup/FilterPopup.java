package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down list of filter labels; the selected one is marked. A tap on a label goes to the
 * item click callback and closes the list.
 */
public class FilterPopup extends PopupWindow {
    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private float fontSizePx;
    private int selected = -1;
    private AdapterView.OnItemClickListener itemClickCallback;

    /** width in pixels; a height of 0 (or less) fits the labels. */
    public FilterPopup(Activity activity, int width, int height, String[] labels) {
        super(activity);
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                if (fontSizePx > 0) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
                }
                view.setTextColor(position == selected ? 0xFF2196F3 : 0xFF212121);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectItem(position);
            dismiss();
            if (itemClickCallback != null) {
                itemClickCallback.onItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
        setWidth(width);
        setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The labels' text size, a dimension resource. */
    public void setFontSize(int dimenRes) {
        fontSizePx = listView.getResources().getDimension(dimenRes);
        adapter.notifyDataSetChanged();
    }

    public void setItemClickCallback(AdapterView.OnItemClickListener callback) {
        this.itemClickCallback = callback;
    }

    /** Marks the label at position as the selected one. */
    public void selectItem(int position) {
        selected = position;
        adapter.notifyDataSetChanged();
    }
}
