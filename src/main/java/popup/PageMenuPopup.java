/*
 * Builds a side panel 140 dp wide and as tall as the screen: a RecyclerView of page entries sits
 * above an add row, inside a vertical LinearLayout. items is the panel's own list of entries,
 * filled by updateItems, and the adapter draws rows from it and from selection. Taps on rows,
 * delete and add go to the Listener by adapter position. When the style is not audio, an
 * ItemTouchHelper lets rows be dragged, moves selection along with the dragged entry, and reports
 * the new order once the drag ends. Any of these events is dropped while no listener is set.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.service.social.model.SContentPage;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.PageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The side panel listing a work's pages: tap one to go to it, drag one (long press) to change the
 * order, delete one, or add a page. In audio style the entries are not reordered.
 */
public class PageMenuPopup extends PopupWindow {
    private final Activity activity;
    private final boolean audioStyle;
    /**
     * Entries are copied into this list, so a drag reorders it and never the list the caller
     * passed in.
     */
    private final List<PageData> items = new ArrayList<>();
    private final PageAdapter adapter = new PageAdapter();
    private final RecyclerView listView;
    private final TextView addButton;
    private Listener listener;
    /**
     * Index of the marked entry; it starts at 0, so the first entry is marked until setSelection
     * is called.
     */
    private int selection;

    public PageMenuPopup(Activity activity, List<PageData> pageItems, boolean audioStyle) {
        super(activity);
        this.activity = activity;
        this.audioStyle = audioStyle;
        float density = activity.getResources().getDisplayMetrics().density;
        // 140 dp in pixels; for example, density 2 gives 280 px.
        setWidth(Math.round(140 * density));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        listView = new RecyclerView(activity);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the height the add row leaves, so the add
        // row stays at the bottom.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addButton = row(activity, activity.getString(R.string.button_t_jia));
        addButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddClick();
            }
        });
        root.addView(addButton);
        setContentView(root);

        if (!audioStyle) {
            // Only up and down drags are allowed, and the swipe flags are 0, so a row cannot be
            // swiped away; SimpleCallback starts a drag on long press.
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                    // onMove runs once for each row the dragged entry passes, swapping the two
                    // neighbours. Example: with selection 2, moving entry 2 to 3 gives selection
                    // 3; moving entry 3 to 2 also gives 3, because the marked entry was pushed
                    // down.
                    int a = from.getAdapterPosition();
                    int b = to.getAdapterPosition();
                    Collections.swap(items, a, b);
                    if (selection == a) {
                        selection = b;
                    } else if (selection == b) {
                        selection = a;
                    }
                    adapter.notifyItemMoved(a, b);
                    return true;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                }

                @Override
                public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    // clearView runs when the dragged row is let go, so the order is reported once
                    // per drag and not at each step.
                    super.clearView(recyclerView, viewHolder);
                    reportOrder();
                }
            }).attachToRecyclerView(listView);
        }
        updateItems(pageItems);
    }

    /**
     * Text view padded by 12 dp on each side, with centred 14 sp text; it is used for the add row
     * and for both parts of each cell.
     */
    private static TextView row(Activity activity, String text) {
        TextView view = new TextView(activity);
        int pad = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextSize(14);
        return view;
    }

    /**
     * Counts the entries that have a page and passes a copy of items, so the listener's list is
     * not changed by later drags. Example: whole-work entry, page, page gives 2.
     */
    private void reportOrder() {
        if (listener == null) {
            return;
        }
        int photoPages = 0;
        for (PageData item : items) {
            if (item.page != null) {
                photoPages++;
            }
        }
        listener.onPagesSorted(photoPages, selection, new ArrayList<>(items));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The entries to list; pages is the work's pages they were built from. */
    public void setData(List<PageData> pageItems, List<SContentPage> pages) {
        updateItems(pageItems);
    }

    public void updateItems(List<PageData> pageItems) {
        items.clear();
        // A null list just leaves the panel empty.
        if (pageItems != null) {
            items.addAll(pageItems);
        }
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setAddEnabled(boolean enabled) {
        addButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Marks the entry of the page shown. */
    public void setSelection(int position) {
        selection = position;
        // Every row is rebound so the highlight moves from the old entry to the new one.
        adapter.notifyDataSetChanged();
        syncScroll();
    }

    /** Scrolls the list to the marked entry. */
    public void syncScroll() {
        // An index out of range, such as -1 or one past a list that has shrunk, leaves the scroll
        // where it is.
        if (selection >= 0 && selection < items.size()) {
            listView.scrollToPosition(selection);
        }
    }

    /** What the panel asks of the editor. */
    public interface Listener {
        void onPageClick(int position);

        /** The new order; selection is where the marked entry went. */
        void onPagesSorted(int photoPagesCount, int selection, List<PageData> pageItems);

        void onAddClick();

        void onDeleteClick(int pageIndex);
    }

    /**
     * Each cell is a horizontal LinearLayout with the title (weight 1) at child 0 and delete at
     * child 1; onBindViewHolder finds them by those indexes, so the order must stay.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.HORIZONTAL);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = row(activity, "");
            cell.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView delete = row(activity, activity.getString(R.string.button_s_chu));
            cell.addView(delete);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LinearLayout cell = (LinearLayout) holder.itemView;
            TextView title = (TextView) cell.getChildAt(0);
            TextView delete = (TextView) cell.getChildAt(1);
            PageData item = items.get(position);
            // An entry without a page is titled as the whole work; the others are numbered
            // position + 1, so the numbers follow the list order.
            title.setText(item.page == null ? activity.getString(R.string.e1_page_whole)
                    : activity.getString(R.string.e1_page_index, position + 1));
            cell.setBackgroundColor(position == selection ? 0x221E88E5 : Color.TRANSPARENT);
            cell.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read at tap time and not captured at bind, because drags
                    // move rows without binding them again.
                    listener.onPageClick(holder.getAdapterPosition());
                }
            });
            // The whole-work entry has no delete button.
            delete.setVisibility(item.page == null ? View.GONE : View.VISIBLE);
            delete.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
