package playerview;

/**
 * The music player page as its playlist view sees it: a tap on the playing row plays or
 * pauses, and the play panel can be shown anew.
 */
public interface PlayerViewInterface {
    void togglePlay();

    void refreshPanel();
}
