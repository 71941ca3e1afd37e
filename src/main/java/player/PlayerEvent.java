package player;

/**
 * What happened in a media player when it reports its status (the status says the state it is
 * in now, the event what brought it there).
 */
public enum PlayerEvent {
    /** The media is loaded and can play. */
    prepared,
    started,
    paused,
    /** The position was moved. */
    seeked,
    /** The media played to its end. */
    completed,
    stopped,
    error
}
