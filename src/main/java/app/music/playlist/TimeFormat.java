/*
 * Formats milliseconds as zero-padded minutes:seconds, so 125000 becomes 02:05.
 */
package app.music.playlist;

public class TimeFormat
{

    public static String formatDuration(final int millis) {
        final int minutes = millis / 60000;
        return String.format("%02d:%02d", minutes, millis / 1000 % 60);
    }
}
