/*
 * Contract for reading position, seeking in milliseconds, stopping, and status.
 */
package app.music.playlist;

import com.quanevan.tyty.common.model.bookview.ePlayerStatus;

public interface PlayerControl {

    int getPosition();

    void seekTo(int ms);

    void stop();

    ePlayerStatus getStatus();
}
