package lesson;

import teachflow.FlowItem;
import teachflow.FlowStep;

/**
 * The data behind one page of a lesson's teaching flow, as handed to the page listener when the
 * page is selected (null when the page has none): the flow item it belongs to, the lesson page it
 * shows, and where it stands among the lesson's steps.
 */
public class PageData extends FlowItem {
    private final CourseLessonInfo.Page page;
    private final Position position;

    public PageData(FlowStep step, CourseLessonInfo.Page page, Position position) {
        super(step, null, null, null);
        this.page = page;
        this.position = position;
    }

    /** The lesson page shown; may be null. */
    public CourseLessonInfo.Page getPage() {
        return page;
    }

    /** The snapshot of the page, or null when it has none. */
    public String getSnapshotUrl() {
        return page == null || page.resource == null ? null : page.resource.snapshotUrl;
    }

    public Position getPosition() {
        return position;
    }

    /** Where a page stands: its step (0-based), its place in the step (0-based), the step's pages. */
    public static class Position implements java.io.Serializable {
        private final int stepIndex;
        private final int pageIndex;
        private final int pageCount;

        public Position(int stepIndex, int pageIndex, int pageCount) {
            this.stepIndex = stepIndex;
            this.pageIndex = pageIndex;
            this.pageCount = pageCount;
        }

        public int getStepIndex() {
            return stepIndex;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageCount() {
            return pageCount;
        }
    }
}
