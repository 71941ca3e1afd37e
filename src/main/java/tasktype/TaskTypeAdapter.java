package tasktype;

import android.view.ViewGroup;

import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.inst.ui.homework.dorredex.item.TaskTypeViewHolder;

import adapter.SelectionAdapter;

/**
 * The task-type tabs of the task editor (all, read, listen, ...): one cell per type, the selected
 * type marked.
 */
public class TaskTypeAdapter implements SelectionAdapter<TaskTypeAdapter.TaskTypeItem, TaskTypeViewHolder> {

    /** One tab: a task type and its name. */
    public static class TaskTypeItem {
        public final eTaskType type;
        public final String title;

        public TaskTypeItem(eTaskType type) {
            this.type = type;
            this.title = eTaskType.getTypeName(type);
        }
    }

    private eTaskType selectedType = eTaskType.all;

    public void setSelectedType(eTaskType type) {
        this.selectedType = type;
    }

    @Override
    public TaskTypeViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new TaskTypeViewHolder(parent);
    }

    @Override
    public void bindViewHolder(TaskTypeViewHolder holder, int position, TaskTypeItem item) {
        holder.bind(item, item.type == selectedType);
    }
}
