package lecture;

import com.quanevan.tyty.common.model.bookview.book.Lesson;

/**
 * A lecture's lesson data as loaded for teaching: the lesson id and its content.
 */
public class LectureDataCallback {
    public final String lessonId;
    public final Lesson lesson;

    public LectureDataCallback(String lessonId, Lesson lesson) {
        this.lessonId = lessonId;
        this.lesson = lesson;
    }
}
