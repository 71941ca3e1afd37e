package ui.base;

/**
 * UI容物接口
 */
public interface SubviewContainer {
    /**
     * Contract for holding SubviewBase children that are added one at a time.
     */
    void addSubview(SubviewBase subview);

    void clearAll();

    /** Closes the subview on top, the one last added. */
    void closeSubview();

    int size();
}
