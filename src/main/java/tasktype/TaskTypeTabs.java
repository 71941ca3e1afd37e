package tasktype;

import com.quanevan.service.media.model.eTaskType;

/**
 * The task type tabs of a homework card's day: one tab per type of task present.
 */
public class TaskTypeTabs {

    /** A tab: the task type and how many tasks of it there are. */
    public static class TypeCount extends TaskTypeAdapter.TaskTypeItem {
        public final int count;

        public TypeCount(eTaskType type, int count) {
            super(type);
            this.count = count;
        }
    }
}
