package player;

/**
 * Hears the teaching flow's player being paused, resumed and stopped (so the page can follow).
 */
public interface TraceStatusPopup {
    void onPlayerPause();

    void onPlayerResume();

    void onPlayerStop();
}
