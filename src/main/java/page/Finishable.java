package page;

/**
 * Something the pages may close, such as their screen.
 */
public interface Finishable {
    void finish();
}
