package listener;

/**
 * Hears a voice remark being recorded and played back (times in milliseconds).
 */
public interface RemarkViewListener {
    /** While recording: the time recorded so far. */
    void onRecordTimeChanged(int recordedMillis);

    /** The recording's full length, once it is done. */
    void onRecordDurationChanged(int durationMillis);

    /** While playing back: the position reached. */
    void onPlayTimeChanged(int playMillis);

    void onRecordEnded(boolean ended);

    void onPlayEnded(boolean ended);
}
