package page;

/**
 * A page shown in a step of a lesson's teaching flow (a picture page, a video page, ...).
 */
public interface PageItem {
    /** Whether the page animates its changes. */
    void setAnimationEnabled(boolean enabled);

    /** Lays the page out again; fullScreen: it fills the screen; animate: with an animation. */
    void updateLayout(boolean fullScreen, boolean animate);
}
