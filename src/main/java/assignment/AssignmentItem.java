package assignment;

import com.quanevan.service.media.model.SElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the homework check table: a student's assignment and the task elements of its group.
 */
public class AssignmentItem implements Serializable {
    /** The student the row is for. */
    public String nickname;
    public Group group = new Group();

    /** The task elements the assignment is made of, in column order. */
    public static class Group implements Serializable {
        public List<SElement> elements = new ArrayList<>();
    }
}
