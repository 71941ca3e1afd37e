/*
 * Lock check for playlist players; isLockedBy reports every player unlocked.
 */
package app.music.playlist;

public final class PlaylistPlayerUtils {

    public static boolean isLockedBy(final PlaylistPlayer playerQueue) {
        return false;
    }

}
