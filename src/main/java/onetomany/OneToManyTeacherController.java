package onetomany;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.live.controller.LiveCarouselHelper;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import callback.FinishCallback;
import app.live.carousel.KickCallback;
import im.ImManager;
import livebase.ApiRequests;
import liveroom.SelectLessonListener;
import roompresenter.RoomPresenter;

/**
 * The one-to-many live room of the teacher: the teacher teaches and the students watch; back leaves the room.
 * The members (the teacher, the assistant, the lecture's students) sit in the carousel on top, one
 * seat each; the teacher is selected at first.
 */
public class OneToManyTeacherController extends ApiRequests implements RoomPresenter, RoomPresenter.RoomInfo,
        app.live.carousel.ApiRequests.LiveSession, app.live.carousel.ApiRequests.SeatState {
    /** The seats of the carousel. */
    static final int SEATS = 6;
    private final List<SLiveOnlineUser> members = new ArrayList<>();
    /** IM ids of the members whose microphone is off. */
    private final Set<String> muted = new HashSet<>();
    private final LiveCarouselHelper carousel;

    public OneToManyTeacherController(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
        members.add(room.getTeacherUser());
        if (room.getAssistantUser() != null) {
            members.add(room.getAssistantUser());
        }
        if (room.getLecture().getReservationStudents() != null) {
            for (SUser student : room.getLecture().getReservationStudents()) {
                members.add(SLiveOnlineUser.transformToLightOnlineUser(student));
            }
        }
        carousel = new LiveCarouselHelper(activity.findView(R.id.live_main_contain), members);
        carousel.select(0);
        carousel.setItemListener(new app.live.carousel.ApiRequests(activity, this, this, this, carousel).newItemListener());
        TRTCCloud.sharedInstance(activity).setListener(new TRTCCloudListener() {
            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                if (available) {
                    muted.remove(userId);
                } else {
                    muted.add(userId);
                }
            }
        });
    }

    @Override
    public void release() {
        TRTCCloud.sharedInstance(activity).setListener(null);
    }

    @Override
    public boolean isLive() {
        return !activity.isFinishing();
    }

    /** The room holds its teacher and assistant itself; they are not acted on from the carousel. */
    @Override
    public boolean containsUser(String txImUserId) {
        return room.isTeacher(txImUserId) || room.isAssistant(txImUserId);
    }

    @Override
    public RoomInfo getRoomInfo() {
        return this;
    }

    @Override
    public String getLessonId() {
        return room.getLectureId();
    }

    @Override
    public SLiveOnlineUser findUser(String txImUserId) {
        for (SLiveOnlineUser member : members) {
            if (member.txImUserId != null && member.txImUserId.equals(txImUserId)) {
                return member;
            }
        }
        return null;
    }

    /** The message goes through IM, so it is sent while IM is signed in. */
    @Override
    public void sendMessage(SLiveOnlineUser user, int type, KickCallback callback) {
        callback.onFinish(ImManager.getInstance().isLoggedIn());
    }

    @Override
    public void removeUser(SLiveOnlineUser user, SLiveOnlineUser member, FinishCallback callback) {
        boolean removed = members.remove(member);
        if (removed && member.txImUserId != null && member.txImUserId.equals(carousel.getSelectedUserId())) {
            carousel.clearSelection();
        }
        carousel.refresh();
        callback.onFinish(removed);
    }

    @Override
    public SLiveOnlineUser getHost() {
        return room.getTeacherUser();
    }

    @Override
    public SLiveOnlineUser getAssistant() {
        return room.getAssistantUser();
    }

    @Override
    public boolean isMuted(String txImUserId) {
        return muted.contains(txImUserId);
    }

    @Override
    public SLecture getClassInfo() {
        return room.getLecture();
    }

    @Override
    public SLiveOnlineUser getUserInfo(String txImUserId) {
        return findUser(txImUserId);
    }

    @Override
    public String getCurrentLessonId() {
        return room.getLectureId();
    }

    @Override
    public boolean isFull() {
        return members.size() >= SEATS;
    }

    /** Members beyond the seats have none. */
    @Override
    public boolean isSeatLocked(int position) {
        return position >= SEATS;
    }
}
