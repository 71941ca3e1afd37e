package cells;

/**
 * What a tap on a settings row does.
 */
public class ItemActions {

    /** The row's action, run when the row is tapped. */
    public interface Action {
        void run();
    }
}
