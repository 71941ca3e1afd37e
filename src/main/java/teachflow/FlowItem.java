package teachflow;

import com.quanevan.service.social.model.offlineCourse.eCourseOpenType;

import java.io.Serializable;

/**
 * One item of a lesson's teaching flow: a step of the flow, or a lesson of the course, with how
 * it opens and, for slides (ppt), the transcoded pages.
 */
public class FlowItem implements Serializable {
    private final FlowStep step;
    private final Lesson lesson;
    private final eCourseOpenType openType;
    private final TranscodeResult transcodeResult;

    public FlowItem(FlowStep step, Lesson lesson, eCourseOpenType openType, TranscodeResult transcodeResult) {
        this.step = step;
        this.lesson = lesson;
        this.openType = openType;
        this.transcodeResult = transcodeResult;
    }

    /** The flow step, or null for a plain lesson. */
    public FlowStep getStep() {
        return step;
    }

    public Lesson getLesson() {
        return lesson;
    }

    public eCourseOpenType getOpenType() {
        return openType;
    }

    /** The transcoded slides, or null when the item is not transcoded. */
    public TranscodeResult getTranscodeResult() {
        return transcodeResult;
    }

    /** A lesson of the course: its 0-based place and its title. */
    public static class Lesson implements Serializable {
        private final int index;
        private final String title;

        public Lesson(int index, String title) {
            this.index = index;
            this.title = title;
        }

        public int getIndex() {
            return index;
        }

        public String getTitle() {
            return title;
        }
    }

    /** Slides transcoded for showing: their address and their number of pages. */
    public static class TranscodeResult implements Serializable {
        public String url;
        public int pages;
    }
}
