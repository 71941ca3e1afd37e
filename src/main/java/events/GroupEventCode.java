package events;

/**
 * Event ids about a class (group), sent on the app's event bus.
 */
public class GroupEventCode {
    /** The class's members or settings changed; the data is the class (SGroupInfo). */
    public static final int groupChanged = 1201;
    /** Points were given to members of the class. */
    public static final int pointsChanged = 1202;
}
