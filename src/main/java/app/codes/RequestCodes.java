package app.codes;

/**
 * Signal ids of the app's pages (sent on the event bus), kept apart from the numbered ones the
 * pages use directly.
 */
public class RequestCodes {
    /** The shares of a class changed: the share lists reload. */
    public static final int SHARE_REFRESH = 1301;
}
