package app.live.carousel;

import callback.FinishCallback;

/**
 * Hears how sending the room message from a user's action dialog went: once it is sent, the
 * dialog closes; when it failed the dialog stays open.
 */
public class KickCallback implements FinishCallback {
    private final UserActionCallback action;

    KickCallback(UserActionCallback action) {
        this.action = action;
    }

    @Override
    public void onFinish(boolean success) {
        if (success && ApiRequests.getSelectLessonDialog(action.listener.outer) != null) {
            ApiRequests.getSelectLessonDialog(action.listener.outer).hide();
        }
    }
}
