package cellview;

/**
 * The holder in a lesson cell's tag that can mark the cell as the focused one (the lesson being
 * played or read).
 */
public interface FocusableHolder {
    void setFocused(boolean focused);
}
