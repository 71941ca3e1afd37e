package app.access;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Who may manage the shares of a class.
 */
public class ShareAccess {

    /** Managing shares (editing, deleting) is for staff, not for students. */
    public static boolean isFeatureEnabled() {
        return AppContext.roles.isLoggedIn() && !AppContext.roles.isStudent();
    }

    /** Whether the signed-in user is the one with this id (e.g. the class's creator). */
    public static boolean isCreator(String creatorId) {
        return creatorId != null && AppContext.roles.isCurrentUser(creatorId);
    }

    public static boolean isSameUser(String userId, String otherId) {
        return userId != null && userId.equals(otherId);
    }
}
