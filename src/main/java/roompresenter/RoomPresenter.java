package roompresenter;

import com.quanevan.service.social.model.course.SLiveOnlineUser;

import app.live.carousel.KickCallback;
import callback.FinishCallback;
import roomview.HelpDialog;

/**
 * The live room's presenter as the member carousel uses it: besides the room's state
 * (HelpDialog), it sends a user a room message and takes a user out of the room.
 */
public interface RoomPresenter extends HelpDialog {
    /** type is the room message's kind; the callback hears how sending went. */
    void sendMessage(SLiveOnlineUser user, int type, KickCallback callback);

    /** member is the user's entry in the room, or null; the callback hears whether it worked. */
    void removeUser(SLiveOnlineUser user, SLiveOnlineUser member, FinishCallback callback);
}
