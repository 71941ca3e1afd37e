package doodle;

/**
 * The default pen of the doodle board: the stroke widths (pixels) the user chooses from, thinnest
 * first, by the index kept in the settings.
 */
public class DoodleDefaults {
    public static final int[] paintSizes = {4, 8, 12, 16};
}
