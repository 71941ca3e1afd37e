/*
 * Carries out the lesson dialog's actions for one long-pressed carousel user. Confirming shows the
 * loading view and asks the room presenter to remove the user. The result then goes to
 * closeDialog. Messaging sends the user a message through the presenter with a KickCallback. Both
 * paths cast helpDialog to RoomPresenter.
 */
package app.live.carousel;

import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.tyty.inst.ui.live.ui.o2m.TopViewItem;

import roomview.HelpDialog;

import roompresenter.RoomPresenter;

import lessondialog.SelectLessonListener;

class UserActionCallback implements SelectLessonListener.Callback {
    final CarouselItemListener listener;
    final SLiveOnlineUser user;
    final TopViewItem item;

    UserActionCallback(CarouselItemListener listener, SLiveOnlineUser user, TopViewItem item) {
        this.listener = listener;
        this.user = user;
        this.item = item;
    }

    /**
     * Loading is hidden whatever the outcome, but the dialog only closes when removal succeeds and
     * stays open after a failure.
     */
    private void closeDialog(boolean success) {
        listener.outer.loadingView.hideLoading();
        if (success)
            ApiRequests.getSelectLessonDialog(listener.outer).hide();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onMessage() {
        ((RoomPresenter) listener.outer.helpDialog).sendMessage(user, 5, new KickCallback(this));
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onConfirm() {
        listener.outer.loadingView.showLoading();
        // The user is removed together with the room info's record for the same id, and the
        // success flag it returns decides whether the dialog closes.
        HelpDialog dlg = listener.outer.helpDialog;
        UserActionCallback uac = this;
        ((RoomPresenter) dlg).removeUser(user, dlg.getRoomInfo().findUser(user.txImUserId), b -> uac.closeDialog(b));
    }
}
