package skin;

/**
 * What part of a view a skin resource replaces.
 */
public class SkinAttrs {
    public static final String BACKGROUND = "background";
    public static final String DRAWABLE = "drawable";
    public static final String TEXT = "text";
    public static final String TEXT_COLOR = "textColor";
}
