package teachflow;

import java.io.Serializable;

/**
 * A step of a lesson's teaching flow: its place, its title and the group of pages it belongs to.
 */
public class FlowStep implements Serializable {
    private int index;
    private String title;
    private int groupId;

    public FlowStep(int index, String title, int groupId) {
        this.index = index;
        this.title = title;
        this.groupId = groupId;
    }

    /** 0-based. */
    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getGroupId() {
        return groupId;
    }
}
