package hj;

/**
 * How the picking screen is opened: only to look, to collect, or read-only.
 */
public interface SelectionHost {
    boolean isPreviewMode();

    boolean isCollectMode();

    boolean isReadOnly();
}
