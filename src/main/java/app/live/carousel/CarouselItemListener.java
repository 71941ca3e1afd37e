/*
 * Handles taps and long presses on items in the live carousel. A tap moves the carousel selection
 * only while the help dialog is live and the user is the host, the assistant or the already
 * selected user. A long press passes several filters, then opens one lesson dialog shared through
 * ApiRequests. It fills the dialog with the user's details and the current lesson, and attaches a
 * new UserActionCallback that acts on the chosen user.
 */
package app.live.carousel;

import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.ui.live.controller.LiveCarouselHelper;
import com.quanevan.tyty.inst.ui.live.ui.o2m.TopViewItem;

import lessondialog.SelectLessonListener;

class CarouselItemListener implements LiveCarouselHelper.ItemListener {
    final ApiRequests outer;

    CarouselItemListener(ApiRequests apiRequests) {
        outer = apiRequests;
    }

    @Override
    public void onItemSelected(TopViewItem item, SLiveOnlineUser user) {
        // A null user is ignored. The assistant check is skipped when the session has no
        // assistant, and so is the selected-user check when nothing is selected.
        if (user != null && outer.helpDialog.isLive() && (user.txImUserId.equals(outer.liveSession.getHost
                ().txImUserId) || (outer.liveSession
                .getAssistant() != null && user.txImUserId.equals(outer.liveSession.getAssistant().txImUserId)) || (outer
                .getSelectedUser() != null && outer.getSelectedUser().txImUserId
                .equals(user.txImUserId)))) {
            // When every seat is taken, the carousel loses its selection instead of gaining a new
            // one.
            if (outer.seatState.isFull()) {
                outer.carouselView
                        .clearSelection();
            } else {
                outer.carouselView
                        .select(item.position);
            }
        }
    }

    @Override
    public void onItemLongPressed(TopViewItem item, SLiveOnlineUser user) {
        // Long presses are ignored for muted users, users userRoles.isAdmin accepts, users the
        // help dialog already contains, or when the room isn't live.
        if (outer.liveSession.isMuted(user.txImUserId)  ||
                AppContext.userRoles.isAdmin(user)
                || !outer.helpDialog.isLive()
                || outer.helpDialog.containsUser(user.txImUserId)  ){
            return;
        }
        if (outer.seatState.isSeatLocked(item.position))
            return;
        // The dialog is built on the first accepted long press and reused afterwards, so the
        // loading view and colour type come from that first press.
        if(ApiRequests.getSelectLessonDialog(outer)==null){
            ApiRequests.setSelectLessonDialog(outer,new SelectLessonListener(outer.loadingView,outer.liveSession
                    .getClassInfo().classColorType));
        }
        ApiRequests.getSelectLessonDialog(outer).setTitle(outer.helpDialog.getRoomInfo().getLessonId());
        ApiRequests.getSelectLessonDialog(outer).show();
        ApiRequests.getSelectLessonDialog(outer).setUserInfo(outer.liveSession.getUserInfo(user.txImUserId));
        ApiRequests.getSelectLessonDialog(outer).setLessonId(outer.liveSession.getCurrentLessonId());
        ApiRequests.getSelectLessonDialog(outer).setCurrentLessonId(outer.liveSession.getCurrentLessonId());
        // The flag is true when this user is the one the carousel currently has selected.
        ApiRequests.getSelectLessonDialog(outer).setUser(user, user.txImUserId
                .equals(outer.carouselView.getSelectedUserId()));
        // Each long press installs a fresh callback, replacing the last one, so the dialog's
        // actions target this user and item.
        ApiRequests.getSelectLessonDialog(outer).setCallback(new UserActionCallback(this, user, item));
    }
}
