package selection;

/**
 * The listener a lesson selection screen is opened with (made by its listener creator); the
 * screen hands it to its lesson pages, which also use it for shares when it hears them.
 */
public interface LessonListener {
}
