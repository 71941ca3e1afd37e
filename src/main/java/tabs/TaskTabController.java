/*
 * Draws task-group tabs as plain TextViews and keeps which tab positions are selected.
 * setSingleSelect and setSelected change only the selected set, and onBindViewHolder reads it, so
 * a cell shows a change only when it is next bound.
 */
package tabs;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.tyty.common.model.bookview.task.TaskGroup;

import java.util.HashSet;
import java.util.Set;

import adapter.SelectionAdapter;
import resources.ResourceUtil;

/**
 * The cells of the task type tabs (one per group of tasks, with the number of its tasks) and
 * which of them are selected; with single select on, selecting one drops the others.
 */
public class TaskTabController implements SelectionAdapter<TaskGroup, RecyclerView.ViewHolder> {
    /**
     * Selection is keyed by adapter position, not by group, so it marks whatever group is bound at
     * that position.
     */
    private final Set<Integer> selected = new HashSet<>();
    private boolean singleSelect;

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        // On switching to single select, one position is kept: whichever the HashSet iterator
        // yields first, not necessarily the one selected first.
        if (singleSelect && selected.size() > 1) {
            Integer first = selected.iterator().next();
            selected.clear();
            selected.add(first);
        }
    }

    /** Selects the tab at position (the only one, with single select on). */
    public void setSelected(int position) {
        // In multi-select this only adds; nothing here clears a single position.
        if (singleSelect) {
            selected.clear();
        }
        selected.add(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        // The 12dp by 8dp padding is scaled by density, e.g. density 2.0 gives 24 by 16 pixels.
        int padH = Math.round(12 * density);
        int padV = Math.round(8 * density);
        view.setPadding(padH, padV, padH, padV);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, TaskGroup group) {
        TextView view = (TextView) holder.itemView;
        // A null group gives an empty cell with no count, and a group with an empty title falls
        // back to its task type's name.
        String title = group == null ? "" : group.getTitle();
        if (TextUtils.isEmpty(title) && group != null && group.getTaskType() != null) {
            title = ResourceUtil.getTaskTypeName(group.getTaskType());
        }
        int count = group == null ? 0 : group.getElements().size();
        // The count is appended only when positive, e.g. a title with 3 elements shows "title
        // (3)", and an empty group shows the title alone.
        view.setText(count > 0 ? title + " (" + count + ")" : title);
        boolean isSelected = selected.contains(position);
        view.setSelected(isSelected);
        view.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // These are opaque ARGB literals for the selected and unselected text.
        view.setTextColor(isSelected ? 0xFF2196F3 : 0xFF424242);
    }
}
