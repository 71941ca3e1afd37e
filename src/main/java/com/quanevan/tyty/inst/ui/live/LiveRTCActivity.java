/*
 * Hosts a live class room, in two phases. A static entry path first fills in missing IM user ids
 * for the lecture's teacher and assistant, then starts this activity with the room and the lecture
 * as intent extras. On creation the activity reads those extras back, sets the sound theme and the
 * orientation, and makes sure IM is logged in. Only after that does it pick a layout and a
 * controller by lecture type and the current user's role, and wire board events to that
 * controller. The overridden getters answer room, lecture and role questions from the values read
 * at creation, while lifecycle, key and activity-result events are forwarded to the controller.
 */
package com.quanevan.tyty.inst.ui.live;

import app.common.FinishTracker;
import app.common.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import liveroom.SelectLessonListener;

import com.quanevan.common.UI.activity.ActivityResultHandler;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.service.social.model.course.SV2Room;
import com.quanevan.service.social.model.course.eClassColorType;
import com.quanevan.service.social.model.course.eClassLayoutType;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.social.model.course.eLiveLectureType;
import com.quanevan.service.social.model.course.eLiveUserType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.screenrecorder.ScreenshotService;
import com.quanevan.tyty.inst.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;

import callback.FinishCallback;
import callback.ResultCallback;

import livecore.BoardCallback;
import livecore.ApiResponseStatus;

import livebase.ApiRequests;

import onetomany.OneToManyAssistantController;
import onetomany.OneToManyTeacherController;
import onetomany.SkinManager;
import onetomany.ViewVisibilityHelper;

import onetoone.MutablePlaylist;
import onetoone.OneToOneStudentController;
import onetoone.SongLibraryManager;

import publiccourse.PublicAssistantController;
import publiccourse.PublicPatrolController;
import publiccourse.PublicStudentController;
import publiccourse.PublicTeacherController;

import resources.ResourceUtil;
import resource.SoundManager;

import im.ImManager;
import monitor.CrashReporter;
import monitor.LiveTracker;
import permission.PermissionDialog;
import lecture.LectureTypeChecker;
import device.DeviceInfo;
import volume.VolumeKeyController;

public class LiveRTCActivity extends BaseActivity implements SelectLessonListener {

    /**
     * Static so the static launch helpers can share it: the bind methods write fetched IM ids into
     * it and startLiveActivity puts it into the intent. A second launch before pending fetches
     * finish replaces it.
     */
    private static SLecture lecture;

    /**
     * Built in initLiveController only after IM login succeeds, and left null for an unmatched
     * lecture type; hence the null checks in the lifecycle and key handlers.
     */
    private ApiRequests liveController;

    private SV2Room room;
    /**
     * Lecture read back from the intent extra; every instance-side accessor uses this field, not
     * the static one.
     */
    private SLecture lecture2;
    private BoardCallback boardCallback;
    private boolean loaded;
    /**
     * Kept in step with room.openWhiteBoard by setWhiteBoardOpen.
     */
    private boolean whiteBoardOpen = false;
    /**
     * Lazy caches filled by getTeacherUser and getAssistantUser.
     */
    private SLiveOnlineUser teacherUser;
    private SLiveOnlineUser assistantUser;

    public static void launch(final BaseActivity activity, SV2Room room, SLecture lecture, ActivityResultHandler.Listener onActivityResult) {
        // Patrol users get the lecture tagged as a patrol lecture before it is stored, so the tag
        // travels in the intent.
        if (room.liveUserType == eLiveUserType.patrol) {
            lecture.liveLectureType = eLiveLectureType.patrolLecture;
        }
        LiveRTCActivity.lecture = lecture;
        // The room is started by the FinishTracker callback set in prepareLiveEntry: at once when
        // no IM id had to be fetched, otherwise once the fetches report in.
        prepareLiveEntry(activity, room, lecture, onActivityResult);
    }

    // Returns true when no missing IM user id has to be fetched before starting the room.
    private static boolean prepareLiveEntry(final BaseActivity activity, final SV2Room room, SLecture lecture, final ActivityResultHandler.Listener onActivityResult) {
        FinishTracker finisher = new FinishTracker("waitLoadBoard");
        boolean finishNow = true;

        // A fetch is queued only when a user id exists but the IM id is empty; a teacher with no
        // user id is passed on unchanged.
        if (lecture.teacher != null && TextUtils.isEmpty(lecture.teacher.txImUserId)
                && !TextUtils.isEmpty(lecture.teacher.userId)) {
            finishNow = false;
            FinishCallback onTeacherFinish = finisher.newWaiting("noTeacherId");
            fetchUser(lecture.teacher.userId, user -> bindTeacherImId(onTeacherFinish, user));
        }
        if (lecture.assistant != null && TextUtils.isEmpty(lecture.assistant.txImUserId)
                && !TextUtils.isEmpty(lecture.assistant.userId)) {
            finishNow = false;
            FinishCallback onAssistantFinish = finisher.newWaiting("noAssistantId");
            fetchUser(lecture.assistant.userId, user -> bindAssistantImId(onAssistantFinish, user));
        }
        finisher.setPendingCallback(ready ->
                startLiveActivity(activity, room, onActivityResult, ready));

        return finishNow;
    }

    /**
     * A failed teacher lookup reports false to the tracker, unlike bindAssistantImId, which
     * reports success in the same case.
     */
    private static void bindTeacherImId(FinishCallback onFinish, SUser user) {
        if (user != null) {
            lecture.teacher.txImUserId = user.txImUserId;
            onFinish.onFinish(true);
        } else {
            onFinish.onFinish(false);
        }

    }

    /**
     * A failed lookup drops the assistant from the static lecture and still reports success, so
     * the room can open without an assistant; isAssistant and getAssistantUser then see none.
     */
    private static void bindAssistantImId(FinishCallback onFinish, SUser user) {
        if (user != null)  {
            lecture.assistant.txImUserId = user.txImUserId;
            onFinish.onFinish(true);
        } else {
            lecture.assistant = null;
            onFinish.onFinish(true);
        }
    }

    /**
     * Does nothing when ready is false. The intent carries the static lecture rather than a
     * parameter, so IM ids written by the bind methods are included. REORDER_TO_FRONT brings an
     * already running instance forward instead of creating another; that instance gets
     * onNewIntent, not onCreate.
     */
    private static void startLiveActivity(final BaseActivity activity, SV2Room room, ActivityResultHandler.Listener onActivityResult, boolean ready) {
        if (ready) {
            Intent intent = new Intent(activity, LiveRTCActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("roomInfo", room);
            intent.putExtra("lecture", lecture);
            activity.startActivityWithCallback(intent, onActivityResult);
        }
    }

    private static void fetchUser(String userId, ResultCallback<SUser> cb) {
        AppContext.settings.userCache.getUser(userId, true, res -> resolveUserInfo(userId, cb, res));
    }

    /**
     * A user without an IM id is treated like a missing user: both are logged and yield null, so
     * callers only ever receive a user with a non-empty txImUserId.
     */
    private static void resolveUserInfo(String userId, ResultCallback<SUser> cb, SUser res) {
        if (res == null) {
            LSLogUtils.dLive("获取用户信息失败\n" + userId);
            cb.onResult(null);
        } else if (TextUtils.isEmpty(res.txImUserId)) {
            LSLogUtils.dLive("获取用户信息失败\n" + userId);
            cb.onResult(null);
        } else {
            cb.onResult(res);
        }
    }

    /**
     * Calling onFinish(true) leads on to onPrepared and the controller build.
     */
    private void ensureImLogin(FinishCallback onFinish) {
        if (ImManager.getInstance().isLoggedIn()) {
            onFinish.onFinish(true);
        } else {
            LSLogUtils.dTim("IM 重新登录");
            ApiResponseStatus.loginIm(2, res -> finishIfLoginFailed(onFinish, res));
        }
    }

    /**
     * On a failed login the activity finishes and onFinish is never called, so no layout or
     * controller is set up.
     */
    private void finishIfLoginFailed(FinishCallback onFinish, boolean result) {
        if (result) {
            onFinish.onFinish(true);
        } else {
            finish();
        }
    }

    /**
     * The result is not read; it can only be true, since the login failure path finishes instead
     * of calling back.
     */
    private void onPrepared(boolean result) {
        initLiveController();
    }

    private void initLiveController() {

        // Role checks run teacher first, then assistant, then patrol, and fall back to the student
        // controller, so a user matching several roles gets the first. One-to-one lectures have no
        // assistant branch, so an assistant there gets the patrol or student controller.
        switch (lecture2.lectureType) {

            case one_to_one_live: {
                setContentView(R.layout.live_o2o_layout);

                if (isCurrentUserTeacher()) {
                    liveController = new MutablePlaylist(this, this);
                }
                else if (isPatrolLecture()) {
                    liveController = new SongLibraryManager(this, this);
                }
                else {
                    liveController = new OneToOneStudentController(this, this);
                }

                break;
            }


            case one_to_many_live: {
                setOneToManyLayout();

                if (isCurrentUserTeacher()) {
                    liveController = new OneToManyTeacherController(this, this);
                }
                else if (isCurrentUserAssistant()) {
                    liveController =  new OneToManyAssistantController(this, this);
                }
                else if (isPatrolLecture()) {
                    liveController =  new SkinManager(this, this);
                }
                else {
                    liveController = new ViewVisibilityHelper(this, this);
                }
                break;
            }

            case public_course: {
                setContentView(R.layout.live_public_layout);

                if (isCurrentUserTeacher()) {
                    liveController = new PublicTeacherController(this, this);
                }
                else  if (isCurrentUserAssistant()) {
                    liveController = new PublicAssistantController(this, this);
                }
                else if (isPatrolLecture()) {
                    liveController = new PublicPatrolController(this, this);
                }
                else {
                    liveController =  new PublicStudentController(this, this);
                }
                break;

            }
            // An unmatched lecture type sets no content view and builds no controller.
            default:
                break;

        }

        // Must come after setContentView, because the container view comes from the layout chosen
        // above.
        setBackground(findView(R.id.live_main_contain));

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Wraps whichever controller was chosen; unregistered again in onRelease.
        boardCallback = new BoardCallback(liveController);
        AppContext.boardListeners.register(boardCallback);

        ToastUtils.show(this, ResourceUtil.getString(R.string.message_live_room_friendly_tips));
    }

    /**
     * Without the lecture extra the phone background is used. With it, only the standard and
     * cartoon color types set a background; any other type leaves the view unchanged.
     */
    private void setBackground(View view) {
        if (getIntent().hasExtra("lecture")) {
            if (lecture2.classColorType == eClassColorType.standard) {
                ResourceUtil.setBackground(view, R.drawable.bg_img_live_phone);
            } else if (lecture2.classColorType == eClassColorType.cartoon) {
                ResourceUtil.setBackground(view, R.drawable.bg_live_cartoon);
            }
        } else {
            ResourceUtil.setBackground(view, R.drawable.bg_img_live_phone);
        }
    }

    private void setOneToManyLayout() {
        // List and speaker share the multiplayer layout; any layout type not listed sets no
        // content view.
        switch (getClassLayoutType()) {

            case top:
                setContentView(R.layout.live_o2m_layout);
                break;

            case list:
            case speaker:
                setContentView(R.layout.live_o2m_mode_multiplayer_layout);
                break;

            case around:
                setContentView(R.layout.live_o2m_model_surround_layout);
                break;

            case video:
                setContentView(R.layout.live_o2m_video_layout);
                break;

        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Undoes the registration made in initLiveController; the controller is released only if
        // one was built.
        AppContext.boardListeners.unregister(boardCallback);
        if (liveController != null) {
            liveController.release();
        }
    }

    @Override
    public int getCloudRoomId() {
        // Parses the room's string id, so "1024" gives 1024. A null id gives -1, which
        // hasCloudRoom reads as no room, and a non-numeric id throws NumberFormatException.
        return (room.cloudRoomId != null ?
                Integer.parseInt(room.cloudRoomId) : -1);
    }

    @Override
    public String getTeacherId() {
        return room.teacherId;
    }

    @Override
    public int getWhiteBoardId() {
        return room.txWhiteBoardId;
    }

    @Override
    public boolean hasCloudRoom() {
        return getCloudRoomId() != -1;
    }

    @Override
    public boolean isWhiteBoardOpen() {
        return whiteBoardOpen;
    }

    @Override
    public void setWhiteBoardOpen(boolean open) {
        // Also writes the room flag, so isWhiteBoardEnabled, which needs canWhite as well,
        // reflects the change.
        this.whiteBoardOpen = open;
        getRoom().openWhiteBoard = open;
    }

    @Override
    public boolean isCurrentUserStudent() {
        // Anyone who is neither the teacher nor the assistant counts as a student here, patrol
        // users included.
        return (!AppContext.account.isSelf(lecture2.assistant)) && (!AppContext.account.isSelf(lecture2.teacher));
    }

    @Override
    public boolean isCurrentUserTeacher() {
        return AppContext.account.isSelf(lecture2.teacher);
    }

    @Override
    public boolean isAssistant(String imUserId) {
        // Matches by IM id; false when the lecture has no assistant, for example after
        // bindAssistantImId dropped it.
        return lecture2.assistant != null && lecture2.assistant.txImUserId.equals(imUserId);
    }

    @Override
    public boolean isTeacher(String imUserId) {
        // Same IM id match as isAssistant, for the teacher.
        return lecture2.teacher != null && lecture2.teacher.txImUserId.equals(imUserId);
    }

    @Override
    public boolean isWhiteBoardEnabled() {
        return (room.canWhite) && (room.openWhiteBoard);
    }

    @Override
    public boolean isCurrentUserAssistant() {
        return AppContext.account.isSelf(lecture2.assistant);
    }

    @Override
    public boolean hasSubStream() {
        return room.hasSubStream;
    }

    @Override
    public boolean isPublicCourse() {
        return (lecture2.lectureType == eLectureType.public_course);
    }

    @Override
    public boolean isOneToOne() {
        return (lecture2.lectureType == eLectureType.one_to_one_live);
    }

    @Override
    public boolean isOneToMany() {
        return (lecture2.lectureType == eLectureType.one_to_many_live);
    }

    @Override
    public SLecture getLecture() {
        return lecture2;
    }

    @Override
    public eClassLayoutType getClassLayoutType() {
        return lecture2.classLayoutType;
    }

    @Override
    public SV2Room getRoom() {
        return room;
    }

    @Override
    public void setRoom(SV2Room room) {
        this.room = room;
    }

    @Override
    public SLiveOnlineUser getTeacherUser() {
        // Converted once and cached, so later edits to lecture2.teacher are not seen; with no
        // teacher it returns null and retries on the next call.
        if (teacherUser == null && lecture2.teacher != null) {
            teacherUser = SLiveOnlineUser.transformToLightOnlineUser(lecture2.teacher);
        }
        return teacherUser;
    }

    @Override
    public SLiveOnlineUser getAssistantUser() {
        // Same lazy conversion and caching as getTeacherUser, for the assistant.
        if (assistantUser == null && lecture2.assistant != null) {
            assistantUser = SLiveOnlineUser.transformToLightOnlineUser(lecture2.assistant);
        }
        return assistantUser;
    }

    @Override
    public boolean isPatrolLecture() {
        return LectureTypeChecker.isPatrolLecture(lecture2);
    }

    @Override
    public String getLectureId() {
        // Null until onCreate has read the lecture extra.
        return lecture2 == null ? null : String.valueOf(lecture2.id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LSLogUtils.d("LiveRTCActivity， onCreate run");
        // The IM callback is cleared and IM refreshed before the extras are checked, so this runs
        // even when the activity then finishes.
        ImManager.getInstance().setCallback(null);
        ImManager.getInstance().refresh();

        // With no extras, debug builds throw so the bad launch is seen at once, while other builds
        // finish, report and return before any field is read.
        if (getIntent().getExtras() == null) {
            if (AppContext.settings.debug) {
                throw new IllegalArgumentException("没有传参");
            } else {
                finish();
                CrashReporter.report("直播异常：没有传参");
                return;
            }
        }
        room = (SV2Room) getIntent().getSerializableExtra("roomInfo");
        lecture2 = (SLecture) getIntent().getSerializableExtra("lecture");

        // The sound theme is set to cartoon only for cartoon-colored lectures; every other case
        // resets it to the empty theme.
        if (getIntent().hasExtra("lecture")) {
            if (lecture2.classColorType== eClassColorType.cartoon){
                SoundManager.setTheme("cartoon");
            }else {
                SoundManager.setTheme("");
            }
        }else {
            SoundManager.setTheme("");
        }

        setOrientation(DeviceInfo.getOrientation());
        // Layout and controller are built only inside this callback, which may run after onCreate
        // returns when a fresh IM login is needed.
        ensureImLogin(result -> onPrepared(result));
        logSdkVersions();
    }

    /**
     * Writes the TRTC, IM and board SDK versions into one log entry under the live_sdk_version
     * tag.
     */
    private void logSdkVersions() {
        String trtcVersion = TRTCCloud.getSDKVersion();
        String imVersion = V2TIMManager.getInstance().getVersion();
        String boardVersion = TEduBoardController.getVersion();
        LSLogUtils.dTagAli("live_sdk_version",
                new StringBuffer()
                        .append("TXIMVersion: ")
                        .append(imVersion)
                        .append(" BoardVersion: ")
                        .append(boardVersion)
                        .append(" TRTCVersion: ")
                        .append(trtcVersion));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is handed to ScreenshotService only with RESULT_OK; any other result is
        // checked against the permission dialog's code and forwarded to the controller.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            ScreenshotService.handleResult(this, resultCode, data);
        } else if (requestCode == PermissionDialog.REQUEST_CODE) {
            if (liveController != null) {
                liveController.onPermissionResult();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and left to the controller, so the default back handling never
        // finishes this activity; with no controller the key does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (liveController != null) {
                liveController.onBackPressed();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            VolumeKeyController.instance.showVolumeDialog(this, getLecture().classColorType == eClassColorType.cartoon);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up is consumed as well, keeping volume keys entirely away from the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras are not read, so room and lecture2 keep the values from
        // creation.
        AppContext.runtime.router.attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is destroyed first; then the active live entry is cleared and event 139
        // is posted on the app event bus.
        if (liveController != null) {
            liveController.onDestroy();
        }
        LiveTracker.setActive(null);
        AppContext.runtime.eventBus.post(139);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
