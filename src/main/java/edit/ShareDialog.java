package edit;

/**
 * A dialog editing a share, which can show why saving it failed.
 */
public interface ShareDialog {
    void showError(String message);
}
