package moment;

/**
 * A screen of school moments that can load its moments again.
 */
public interface MomentRefreshable {
    void refreshMoments();
}
