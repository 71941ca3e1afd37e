package app.music.playlist;

/**
 * A playlist made on this device (the user's own list), as opposed to one that comes with a
 * course or class.
 */
public interface LocalPlaylist extends PlaylistPlayer {
}
