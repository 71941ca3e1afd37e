package dialogs;

/**
 * A dialog that edits a homework's time span; when the page corrects the start the teacher chose,
 * it pushes the corrected start ("yyyy-MM-dd HH:mm:ss") back into the open dialog.
 */
public interface SelectLessonListener {
    void setStartTime(String startTime);
}
