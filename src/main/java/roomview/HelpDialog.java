package roomview;

import com.quanevan.service.social.model.course.SLiveOnlineUser;

/**
 * The live room as the carousel sees it: whether the class is live, who is in it, and the room's
 * lesson and members. The room presenter implements it.
 */
public interface HelpDialog {
    boolean isLive();

    /** A user the room holds itself (its teacher or assistant), whom long presses leave alone. */
    boolean containsUser(String txImUserId);

    RoomInfo getRoomInfo();

    /**
     * The room's current lesson and its members.
     */
    interface RoomInfo {
        String getLessonId();

        /** Null when the user is not in the room. */
        SLiveOnlineUser findUser(String txImUserId);
    }
}
