package taskcreate;

import com.quanevan.service.media.model.eTaskType;

/**
 * The presenter of a task-assigning page (plan or serial tasks): it turns a task type the teacher
 * picked into a new task of that type.
 */
public interface SongNameDialogHelper {
    void selectTaskType(eTaskType taskType);
}
