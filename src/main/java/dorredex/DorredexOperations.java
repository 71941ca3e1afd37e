package dorredex;

/**
 * Operations on a homework card (dorredex) that ask the teacher first.
 */
public class DorredexOperations {

    /** Hears the day count typed into a days dialog, or that it was cancelled. */
    public interface DaysCallback {
        void onConfirm(String days);

        void onCancel();
    }
}
