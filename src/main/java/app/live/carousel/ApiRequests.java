package app.live.carousel;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.tyty.inst.ui.live.controller.LiveCarouselHelper;

import lessondialog.SelectLessonListener;
import roomview.HelpDialog;

/**
 * The state of a live room's member carousel: the room, the session's people, the seats and the
 * carousel view. The carousel listener reads it all from here; the select-lesson dialog opened by
 * a long press is made once and kept.
 */
public class ApiRequests {
    final HelpDialog helpDialog;
    final LiveSession liveSession;
    final SeatState seatState;
    final CarouselView carouselView;
    /** The room's activity, which shows the loading indicator. */
    final BaseActivity loadingView;
    private SelectLessonListener selectLessonDialog;

    public ApiRequests(BaseActivity activity, HelpDialog room, LiveSession session, SeatState seats,
                       CarouselView carousel) {
        this.loadingView = activity;
        this.helpDialog = room;
        this.liveSession = session;
        this.seatState = seats;
        this.carouselView = carousel;
    }

    /** The user selected in the carousel, or null. */
    SLiveOnlineUser getSelectedUser() {
        String id = carouselView.getSelectedUserId();
        return id == null ? null : helpDialog.getRoomInfo().findUser(id);
    }

    /** The listener the carousel hands its taps and long presses to. */
    public LiveCarouselHelper.ItemListener newItemListener() {
        return new CarouselItemListener(this);
    }

    static SelectLessonListener getSelectLessonDialog(ApiRequests requests) {
        return requests.selectLessonDialog;
    }

    static void setSelectLessonDialog(ApiRequests requests, SelectLessonListener dialog) {
        requests.selectLessonDialog = dialog;
    }

    /** The people of the live session. */
    public interface LiveSession {
        SLiveOnlineUser getHost();

        /** Null when the class has no assistant. */
        SLiveOnlineUser getAssistant();

        boolean isMuted(String txImUserId);

        /** The lecture being given. */
        SLecture getClassInfo();

        SLiveOnlineUser getUserInfo(String txImUserId);

        String getCurrentLessonId();
    }

    /** The seats on the stage. */
    public interface SeatState {
        boolean isFull();

        boolean isSeatLocked(int position);
    }

    /** The carousel of members shown on top of the room. */
    public interface CarouselView {
        void clearSelection();

        void select(int position);

        /** Null when nobody is selected. */
        String getSelectedUserId();
    }
}
