/*
 * Runs an audio player screen by tying a presenter (which owns the player and playlist) to a
 * play-control view, a playlist view, a countdown dialog and the background AudioService. After
 * the views are built, bindPlaylist hands over the queue. playCurrentItem then asks the playlist
 * for the item, and onPlaylistItemReady loads it into the player. A background thread works out
 * the item's duration and posts it back to start the service. Broadcasts from the service re-enter
 * through MusicPlayerReceiver. The flags suppressAutoplay, pendingSwitch and lessonSynced are
 * shared across these paths.
 */
package com.quanevan.tyty.inst.customView.MusicPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import dialog.TimeLimitDialog;

import app.common.ToastUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.config.ConfigUtils;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.model.bookview.ePlayerStatus;
import com.quanevan.tyty.common.service.AudioService;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

import listener.DoneChecker;
import player.HolderViewListener;
import lesson.LessonRecorder;
import listener.PlayViewListener;

import layout.ViewScaler;

import callback.Finishable;
import callback.FinishCallback;
import callback.ResultCallback;

import app.music.playlist.PlaylistController;
import app.music.playlist.PlaylistPlayer;

import java.util.ArrayList;
import java.util.List;

import ui.base.BaseSubview;

import tracking.ClickTracker;

import player.PlayerView;

import resources.ResourceUtil;

import time.TimeFormatter;

/**
 * 音频播放器
 */
public class MusicPlayerSubview_H extends BaseSubview<PlayerView, MusicPlayerPresenter> implements PlayerView, PlayViewListener, HolderViewListener {


    /**
     * May be null: onPlaylistItemReady, startCoverRotation and stopCoverRotation each check it
     * before use, so the player also works without a cover.
     */
    private final ImageView coverView;// 封面视图
    public MusicPlayViewNew playView;   // 播放控制视图
    private MusicPlayerPlaylistViewNew playlistView; // 播放列表视图

    /**
     * Handed to presenter.setPlayMode in onInitViews; the six-argument constructor always passes
     * false.
     */
    private final boolean autoPlay;
    private final boolean rotateCover;// 是否旋转专辑封面
    private boolean addToPlaylistEnabled;// 是否允许添加到个人歌单
    private TimeLimitDialog timerDialog; // 定时器对话框

    /**
     * When true, and the item is not old data, titles come from sourceTitle and musicName instead
     * of bookTitle and lessonTitle; it also lets touches reach the back button and turns
     * syncSeekProgress into a no-op.
     */
    private final boolean isSourceMode;

    /**
     * True only between onStartTrackingTouch and a completed onStopTrackingTouch;
     * onProgressChanged mirrors the drag into the play view only while it is set.
     */
    private boolean seeking;
    /**
     * Set by every notification action that changes tracks or toggles play; onPlaylistItemReady
     * treats it as a reason to load the ready item and clears it once it does.
     */
    private boolean pendingSwitch;   // 是否正在切换
    private ViewGroup parentLayout, dialogLayout;// 上级布局，自身父布局
    /**
     * While true, stopAudioService returns at once. Notification previous and next set it so that
     * a stop request during the track change leaves the service running. Each call that starts or
     * updates the service clears it again.
     */
    private boolean suppressAutoplay;// 为 true 时不停止音频服务
    /**
     * Passed to the focus request in togglePlayPause and resumeIfStopped; on loss it pauses the
     * player and stops the service, while gaining focus does nothing, so playback never resumes by
     * itself.
     */
    AudioFocusHelper.FocusCallback pauseCallback = new AudioFocusHelper.FocusCallback() {

        @Override
        public void onFocusGain() {

        }

        @Override
        public void onFocusLoss() {
            pausePlayback();
            stopAudioService();
        }

    };

    /**
     * Passed to the playlist view; setPlaylistIndex only refreshes a row when this is non-null.
     */
    private DoneChecker taskCountListener;

    /**
     * Set only by bindPlaylist and read without a null check in resolveDuration and
     * playCurrentItem, so a playlist must be bound before any item is played.
     */
    private PlaylistPlayer playbackQueue;
    private final MusicPlayerPresenter.PlayerViewCallback listener;
    private MusicPlayerPlaylistViewNew.ESpeedPosition speedPosition;

    /**
     * Forwarded to the play view and sent with every service start or update, so the notification
     * and the on-screen seek bar agree on whether seeking is allowed.
     */
    private boolean canSeek = true;// 是否可以拖动播放时间轴



    public MusicPlayerSubview_H(BaseActivity activity, ImageView coverView, boolean rotateCover, MusicPlayerPresenter.PlayerViewCallback listener, MusicPlayerPlaylistViewNew.ESpeedPosition speedPosition,
                                DoneChecker taskCountListener) {
        // Uses the full constructor with isSourceMode and autoPlay both false.
        this(activity, coverView, rotateCover, false, listener, speedPosition, false, taskCountListener);
    }

    /**
     * Receives control broadcasts from AudioService and routes each action into the same methods
     * the on-screen buttons use.
     */
    public class MusicPlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches any action that begins with the filter string, so suffixed variants of the
            // action are handled too.
            if (intent.getAction().startsWith("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO")) {
                String action = intent.getStringExtra("action");
                if ("ACTION_PLAY_PAUSE".equals(action)) {
                    // Marks the switch as pending so onPlaylistItemReady will load the item even
                    // when the listener reports it is ready and the parent layout is hidden.
                    pendingSwitch = true;
                    togglePlayPause();
                } else if ("ACTION_PREV".equals(action)) {
                    // Keeps stopAudioService from tearing the service down while the previous item
                    // is being replaced.
                    suppressAutoplay = true;
                    pendingSwitch = true;
                    playPrevious();
                } else if ("ACTION_NEXT".equals(action)) {
                    suppressAutoplay = true;
                    pendingSwitch = true;
                    playNext();
                } else if ("SEEK_TO".equals(action)) {
                    // The service sends the position as a long; it is cast to int. The seek bar
                    // moves first, then the player, then the service is told the new position and
                    // play state so the notification matches.
                    int progress = (int) intent.getLongExtra("Progress", 0L);
                    playView.setProgress(progress);
                    presenter.getPlayer().seekTo(progress);

                    suppressAutoplay = false;
                    AudioService.updatePlaybackState(getActivity(), progress, getPlaybackSpeed(), presenter.getPlayer().getStatus() == ePlayerStatus.Playing, canSeek);
                } else if ("DELETE_NOTIFICATION".equals(action)) {
                    // Only pauses; the service keeps running and the receiver stays registered.
                    if (presenter.getPlayer().getStatus() == ePlayerStatus.Playing) {
                        pausePlayback();
                    }
                }
            }
        }
    }

    private MusicPlayerReceiver receiver;

    private com.quanevan.common.UI.customview.MarqueeTextView titleView;

    private boolean showCover;

    /**
     * Can be called repeatedly: a receiver is created and registered only while none is held.
     */
    public void ensureReceiverRegistered() {
        registerReceiver2();
    }

    private void registerReceiver2() {
        if (receiver == null) {
            receiver = new MusicPlayerReceiver();
            IntentFilter iFilter = new IntentFilter("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO");
            // Android 13 and later require an export flag for runtime receivers; older versions
            // use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(receiver, iFilter, Context.RECEIVER_NOT_EXPORTED); // 仅接收本应用发出的广播
            } else {
                getActivity().registerReceiver(receiver, iFilter); // 适配旧版本
            }
            // Read by unregisterReceiver2 so the receiver is never unregistered twice.
            receiverRegistered = true;
        }
    }

    private boolean receiverRegistered = false;
    /**
     * Once true, loadPlaylistItem stops looking at the playlist's previous item; resetLessonSync
     * sets it back to false.
     */
    boolean lessonSynced;

    /**
     * Pushes the player's current position, title and duration to the service only when it is
     * running and not paused. The title follows the same source-mode rule as startPlaybackAt, and
     * the duration string is parsed by TimeFormatter.
     */
    private void syncPlaybackToService() {
        if (!AudioService.isRunning || AudioService.paused) return;
        int position = presenter.getPlayer().getCurrentTime();
        String title, book;
        if (isSourceMode && !presenter.getPlayer().getAudioInfo().isOldData) {
            title = presenter.getPlayer().getAudioInfo().musicName;
        } else {
            title = presenter.getPlayer().getAudioInfo().lessonTitle;
        }
        book = presenter.getPlayer().getAudioInfo().bookTitle;
        int duration = TimeFormatter.parseDuration(presenter.getPlayer().getAudioInfo().duration);
        suppressAutoplay = false;
        AudioService.startAudio(getActivity(), title, book, position, duration, getPlaybackSpeed(), canSeek);
    }

    /**
     * Registers the receiver before starting the service, so notification buttons work from the
     * first play.
     */
    private void startPlayService(String title, String book, String url, int position, int duration, float speed) {
        ensureReceiverRegistered();
        suppressAutoplay = false;
        AudioService.playAudioWithCover(getActivity(), title, book, url, position, duration, speed, canSeek);
    }

    private void unregisterReceiver2() {
        // The flag is cleared and the field nulled so the next registerReceiver2 builds a fresh
        // receiver.
        if (receiver != null && receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }


    /**
     * Puts the item into the player, scrolls the list to it and marks it pending in the playlist.
     * It may restore a saved position, then resolves the duration in the background. Does nothing
     * if the item or player is null.
     */
    private void loadPlaylistItem(PlaylistItem item, boolean resetTime) {
        if (item == null || presenter.getPlayer() == null)
            return;
        presenter.getPlayer().setItem(item, resetTime);
        playlistView.scrollToCurrentItem();
        presenter.getPlaylist().setPendingItem(item);
        // Restores position once: if the playlist's previous item has the same contentId, its
        // saved current_time is shown and seeked to. For example, a previous item saved at 90
        // seconds on the same lesson resumes there. The previous item is then cleared whether or
        // not it matched.
        if (!lessonSynced) {
            if (presenter.getPlaylist().getPreviousItem() != null) {
                if (presenter.getPlaylist().getPreviousItem().contentId.equals(item.contentId)) {
                    playView.updatePlayState(presenter.getPlayer().getStatus() == ePlayerStatus.Playing, PlaylistItem.getCurrentTime(presenter.getPlaylist().getPreviousItem().current_time), true);
                    presenter.getPlayer().seekTo(PlaylistItem.getCurrentTime(presenter.getPlaylist().getPreviousItem().current_time));
                    lessonSynced = true;
                }
                presenter.getPlaylist().setPreviousItem(null);
            }
        }
        // Playback and the service start only after the duration arrives, through startPlaybackAt
        // on the UI thread.
        resolveDurationAsync(item, duration -> startPlaybackAt(item, duration));
        if (null != listener) {
            listener.showMessage(item.snapshotUrl);
            listener.onPlayStart();
        }
    }

    /**
     * Paging for tab lists: when the current index is the last tabulated item, for example index
     * 19 of 20, and more records exist, the pager advances and the next page is loaded with an
     * empty callback.
     */
    private void advanceToNextIfLast() {
        if (playbackQueue instanceof PlaylistController) {
            if (playbackQueue.getNormalIndex() == ((PlaylistController) playbackQueue).getTabulatedItems().size() - 1) {
                if (((PlaylistController) playbackQueue).hasRecords()) {
                    ((PlaylistController) playbackQueue).getPager().nextPage();
                    int start = ((PlaylistController) playbackQueue).getPager().start;
                    int pageSize = ((PlaylistController) playbackQueue).getPager().pageSize;
                    ((PlaylistController) playbackQueue).loadItems(start, pageSize, false, success -> {
                    });
                }
            }
        }
    }

    @Override
    public void resolveDurationAsync(PlaylistItem item, ResultCallback<Integer> callback) {
        // Reading durations can touch audio files or URLs, so it runs on the shared background
        // executor rather than the UI thread.
        AppContext.executors.background.execute(() -> {
            resolveDuration(item, callback);
        });
    }

    /**
     * Picks a duration source by the shape of the item and stores it in item.totalDuration. It
     * then posts the callback and playlist-row update to the UI thread. Nothing is posted if
     * playView is null.
     */
    private void resolveDuration(PlaylistItem item, ResultCallback callback) {
        int totalDuration = 0;
        // Items that are not audio-only, or have no plyUrls, use stored durations or audio paths;
        // the rest measure their playable URLs.
        if (!playbackQueue.isAudioOnly() || item.plyUrls == null) {
            if (!TextUtils.isEmpty(item.duration) && item.audioTimes != null) {
                // A plain number such as "125" is parsed directly; a value with a colon, such as
                // "02:05", is ignored and pageDuration is parsed instead.
                if (!item.duration.contains(":")) {
                    totalDuration = Integer.parseInt(item.duration);
                } else {
                    totalDuration = Integer.parseInt(item.pageDuration);
                }
            } else if (TextUtils.isEmpty(item.audioPath)) {
                totalDuration = calcTotalAudioSize(item, false);
            } else {
                totalDuration = CommonUtils.getAudioDuration(item.audioPath);
            }
        } else {
            // For one URL, a single local copy is measured in preference to the remote one;
            // several URLs are summed by calcTotalAudioSize.
            if (item.plyUrls.size() == 1) {
                if (item.localUrls != null && item.localUrls.size() == 1) {
                    totalDuration = CommonUtils.getAudioDuration(item.localUrls.get(0));
                } else {
                    totalDuration = CommonUtils.getAudioDuration(item.plyUrls.get(0));
                }
            } else {
                totalDuration = calcTotalAudioSize(item, true);
            }
        }
        item.totalDuration = totalDuration;


        if (playView != null) {
            // Copied into an effectively final local so the anonymous Runnable can capture it.
            int resolvedDuration = totalDuration;
            playView.post(new Runnable() {
                @Override
                public void run() {
                    // After onRelease nulls the playlist view, the result is dropped, so no
                    // playback or service start follows a release.
                    if (playlistView == null) {
                        return;
                    }
                    callback.onResult(resolvedDuration);
                    playlistView.updateItemDuration(item, resolvedDuration);
                }
            });
        }
    }

    /**
     * Sums durations over a list of audio URLs and returns 0 for a null or empty list. With isPly,
     * each index uses its local URL when one exists; for example, three plyUrls and two localUrls
     * give local, local, remote.
     */
    private int calcTotalAudioSize(PlaylistItem item, boolean isPly) {
        int totalLength = 0;
        List<AgcAudioItem> audioItemList = new ArrayList<>();
        if (isPly) {
            for (int i = 0; i < item.plyUrls.size(); i++) {
                AgcAudioItem audioItem = new AgcAudioItem();
                if (item.localUrls != null && item.localUrls.size() > i) {
                    audioItem.audioUrl = item.localUrls.get(i);
                } else {
                    audioItem.audioUrl = item.plyUrls.get(i);
                }
                audioItemList.add(audioItem);
            }
        } else {
            // Uses the item's own list, which may be null; the check below then yields 0.
            audioItemList = item.audioPathList;
        }
        if (audioItemList != null && !audioItemList.isEmpty()) {
            for (int i = 0; i < audioItemList.size(); i++) {
                String audioPath = audioItemList.get(i).audioUrl;
                totalLength += CommonUtils.getAudioDuration(audioPath);
            }
        }
        return totalLength;
    }

    /**
     * Runs on the UI thread with the resolved duration. It fills the play view and starts the
     * service at the player's current position and the selected speed.
     */
    private void startPlaybackAt(PlaylistItem item, Integer duration) {
        if (isSourceMode && !item.isOldData) {
            playView.setPlayItem(item.sourceTitle, item.musicName, duration, item.snapshotUrl);
        } else {
            playView.setPlayItem(item.bookTitle, item.lessonTitle, duration, item.snapshotUrl);
        }
        int currentTime = presenter.getPlayer().getCurrentTime();
        float speed = getPlaybackSpeed();
        String musicTitle;
        if (isSourceMode && !item.isOldData) {
            musicTitle = item.musicName;
        } else {
            musicTitle = item.lessonTitle;
        }
        String bookTitle = item.bookTitle;
        String coverUrl = item.snapshotUrl;
        // The snapshot URL is passed in the service's url slot, as the cover for
        // playAudioWithCover.
        startPlayService(musicTitle, bookTitle, coverUrl, currentTime, duration, speed);
    }

    /**
     * Callback of the timer dialog. A limit of minutes > 0 converts to milliseconds, starts the
     * presenter's countdown and shows a toast. Choosing no limit, or zero minutes, clears the
     * remaining time and position.
     */
    private void applyTimeLimit(boolean noLimit, int minutes) {
        presenter.setStarted(!noLimit);
        if (!noLimit && minutes > 0) {
            // For example, 30 minutes becomes 30 * 60 * 1000 = 1,800,000 ms, which is also stored
            // as the current position the countdown starts from.
            presenter.setRemainingTime(minutes * 60 * 1000);
            presenter.setCurrentPosition(presenter.getRemainingTime());
            playView.getRemainTimeRt().setText(TimeFormatter.formatTime(presenter.getRemainingTime()));
            playView.getRemainTimeRt().setVisibility(View.VISIBLE);
            presenter.startProgressTimer();
            ToastUtils.makeText(getActivity(), String.format(ResourceUtil.getString(R.string.message_tst_ear_will_play_min), minutes), Toast.LENGTH_SHORT).show();
        } else {
            playView.getRemainTimeRt().setText("");
            presenter.setRemainingTime(0);
            presenter.setCurrentPosition(0);
        }
        // With a limit of zero minutes, the presenter is still marked started and the view still
        // shows a limit, but no countdown runs.
        playView.setIsHasLimit(!noLimit);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        // Must run before any playback, since it gives the presenter the autoPlay and source-mode
        // settings and the view callback.
        presenter.setPlayMode(autoPlay, isSourceMode, listener);

        // 设置放大倍数
        ViewGroup mediaPlayerLayout = (ViewGroup) findView(R.id.media_player_layout);
        final float SIZE_MAGNIFICATION_WUDTH = 1.1107595f;
        final float SIZE_MAGNIFICATION_HEIGHT = 1.1470588f;
        // Scales the whole media layout by separate width and height factors.
        ViewScaler.scale(mediaPlayerLayout, SIZE_MAGNIFICATION_WUDTH, SIZE_MAGNIFICATION_HEIGHT);

        dialogLayout = (ViewGroup) findView(R.id.dialog_layout);

        playView = (MusicPlayViewNew) findView(R.id.layout_media_play_view);
        playView.setMarkLanguage(this);
        playView.setHolderViewlistener(this);
        playView.setCallBack(this);

        // Applies whatever setCanSeek stored before the views existed.
        playView.setmCanSeek(canSeek);

        playView.setSpeedClickListener(() -> {
            registerSpeedListener();
        });

        playView.setmOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                ClickTracker.trackSeekBar(bar);
                // A drag released at the very end while playing records the playback and returns
                // without seeking or re-enabling player updates.
                if (presenter.getPlayer().getStatus() == ePlayerStatus.Playing && bar.getMax() == bar.getProgress()) {
                    presenter.recordPlayback();
                    return;
                }
                playView.setProgressString(bar.getProgress());
                // Player updates are re-enabled before the seek so the bar resumes tracking the
                // new position; the progress is saved and reported to the service.
                presenter.getPlayer().setUpdateEnabled(true);
                seeking = false;
                presenter.getPlayer().seekTo(bar.getProgress());
                presenter.setLastPosition(bar.getProgress());
                presenter.saveProgress(bar.getProgress());
                suppressAutoplay = false;
                AudioService.updatePlaybackState(getActivity(), bar.getProgress(), getPlaybackSpeed(), presenter.getPlayer().getStatus() == ePlayerStatus.Playing, canSeek);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                // Stops the player from moving the bar during the drag, so position ticks do not
                // fight the finger.
                presenter.getPlayer().setUpdateEnabled(false);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (seeking) {
                    playView.updatePlayState(presenter.getPlayer().getStatus() == ePlayerStatus.Playing, progress, true);
                }
            }
        });


        playlistView = (MusicPlayerPlaylistViewNew) findView(R.id.audio_playlist_view_new);
        playlistView.setPlaylistMode(addToPlaylistEnabled);
        playlistView.setActivity(activity);
        playlistView.setViewsMarkChangeSkin(this);
        playlistView.setMusicPlayerView(playView);
        playlistView.setTaskCountListener(taskCountListener);


        // The playlist view drives playback through the presenter and reports back through this
        // subview's interface.
        playlistView.setPlayer(presenter);
        playlistView.setPlayerViewInterface(this);

        // 初始化定时器
        initTimerDialog();

        View backView = (View) findView(R.id.iv_back);
        backView.setOnClickListener(this::onBackClick);

        // The loading overlay swallows every touch so the controls beneath stay inert. In source
        // mode, touches inside the back button pass through so the user can leave while loading.
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSourceMode) {
                    boolean touchHandled = true;
                    if (backView != null) {
                        touchHandled = !isTouchInside(backView, event); // 触摸在返回按钮区域内时不拦截
                    }
                    return touchHandled;
                }
                return true;
            }
        });

        // 注册语言切换监听
        registerMessage(47, this::onLanguageChanged);

    }

    /**
     * Compares raw screen coordinates against the view's on-screen bounds, edges included.
     */
    private boolean isTouchInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        float x = event.getRawX(); // 获取触摸事件的x坐标
        float y = event.getRawY(); // 获取触摸事件的y坐标

        return x >= location[0] && x <= location[0] + view.getWidth() &&
                y >= location[1] && y <= location[1] + view.getHeight();
    }

    private void registerSpeedListener() {
        if (playlistView != null) {
            // Runs after the speed dialog closes. While playing, it reports the new speed to the
            // service, then shows the icon for that speed.
            Finishable listener = new Finishable() {
                @Override
                public void onFinish() {
                    final int position = presenter.getPlayer().getCurrentTime();
                    if (presenter.getPlayer().getStatus() == ePlayerStatus.Playing) {
                        suppressAutoplay = false;
                        AudioService.updatePlaybackState(getActivity(), position, getPlaybackSpeed(), presenter.getPlayer().getStatus() == ePlayerStatus.Playing, canSeek);
                    }
                    float speed = playlistView.getSpeedString();
                    // Exact float comparisons against the dialog's fixed steps; any other value
                    // falls back to the 1x icon.
                    if (speed == 0.5f) {
                        ResourceUtil.setImage(playView.speedButton, R.drawable.ls_listen_music_speed_0_5);
                    } else if (speed == 0.75f) {
                        ResourceUtil.setImage(playView.speedButton, R.drawable.ls_listen_music_speed_0_75);
                    } else if (speed == 1f) {
                        ResourceUtil.setImage(playView.speedButton, R.drawable.ls_listen_music_speed_icon);
                    } else if (speed == 1.25f) {
                        ResourceUtil.setImage(playView.speedButton, R.drawable.ls_listen_music_speed_1_25);
                    } else if (speed == 1.5f) {
                        ResourceUtil.setImage(playView.speedButton, R.drawable.ls_listen_music_speed_1_5);
                    } else if (speed == 2.0f) {
                        ResourceUtil.setImage(playView.speedButton, R.drawable.ls_listen_music_speed_2_0);
                    } else {
                        ResourceUtil.setImage(playView.speedButton, R.drawable.ls_listen_music_speed_icon);
                    }
                }
            };
            playlistView.showSpeedDialog(listener);
        }
    }


    private void initTimerDialog() {
        // Also called from onBackClick, so the dialog is rebuilt after playback is stopped on
        // exit.
        timerDialog = new TimeLimitDialog(getActivity(), (noLimit, minutes) -> applyTimeLimit(noLimit, minutes));
    }

    /**
     * Leaving the screen: refresh the listener's playlist and pause the listener's display if the
     * current item is still downloading. Then leave edit mode, stop playback if the queue asks for
     * it, and reset the timer when not playing.
     */
    private void onBackClick(View view) {
        ClickTracker.onClick(view);
        if (null != listener) {
            listener.refreshPlaylist();
        }
        if (null != listener
                && presenter.getPlaylist().isDownloading(getCurrentItem())) {
            listener.showMessage(getCurrentItem().snapshotUrl);
            listener.onPlayPause();
        }
        if (playlistView != null && playlistView.getCurrentOperateState() != MusicPlayerPlaylistViewNew.OperateState.NULL) {
            playlistView.setAllSelectedChecked(false);
            playlistView.exitEditMode();
        }

        // Queues that stop on exit also stop the service and get a fresh timer dialog.
        if (playbackQueue != null && playbackQueue.stopOnExit()) {
            stopPlayback();
            initTimerDialog();

        }

        if (playlistView != null) {
            playlistView.setAllSelectedChecked(false);
            playlistView.exitEditMode();
        }

        // 未在播放时重置定时
        if (presenter.getStatus() != ePlayerStatus.Playing) {
            resetTimer();
        }
    }

    private void onPlayerReady() {
        presenter.startProgressTimer();
    }




    public ePlayerStatus getPlayerStatus() {
        return presenter.getStatus();
    }


    /**
     * Returns 1x when the playlist view is absent, for example after onRelease.
     */
    public float getPlaybackSpeed() {
        if (playlistView != null) {
            return playlistView.getSpeedString();
        }
        return 1f;
    }

    public void setActivityContext(BaseActivity activity) {
        this.activity = activity;
        if (playlistView != null) {
            playlistView.setActivity(activity);
        }
    }

    public void setPlaylistIndex(int index) {
        if (taskCountListener != null) {
            // Only refreshes the row when a task-count listener was given.
            playlistView.refreshItemAt(index);
        }
    }

    public void setPlaybackListener(MusicPlayerPresenter.PlayIndexListener indexListener) {
        presenter.setIndexListener(indexListener);
    }


    public void setMusicTitle(String str) {
        // Selects the item by id in the presenter before the play view refreshes its title.
        presenter.playItemById(str);
        if (playView != null) {
            playView.setMusicTitle();
        }
    }


    public PlaylistItem getCurrentItem() {
        return presenter.getCurrentItem();
    }

    @Override
    public void attachParent(ViewGroup parent) {
        super.attachParent(parent);
        parentLayout = parent;
    }

    @Override
    protected MusicPlayerPresenter createPresenter() {
        MusicPlayerPresenter p = new MusicPlayerPresenter();
        return p;
    }

    //--------------音频服务-----------------
    //----------------------------------------------------------------------------------------------------
    @Override
    public void playCurrentItem(boolean canClick) {
        // Restarts display for the current item. A user action (canClick) resets progress and
        // stops the presenter. The method pauses the player, saves progress and either shows the
        // loading overlay while the item downloads or asks the playlist to play.
        if (canClick) {
            playView.resetProgress();
            Log.e("TAGSS", "playCurrentItem stopAudioService");
            presenter.stop();
        }
        if (addToPlaylistEnabled) {
            // In tab mode, reaching the last loaded item triggers loading of the next page before
            // playing.
            if (playbackQueue.isTabMode()) {
                advanceToNextIfLast();
            }
            playView.getAddToGeDanBtn().setVisibility(presenter.getPlaylist().isTabMode() ? View.VISIBLE : View.GONE);
        }

        if (isSourceMode) {
            // Shows the item's stored totalDuration, which is 0 until resolveDuration has run for
            // it.
            playView.setPlayItem(getCurrentItem().sourceTitle, getCurrentItem().musicName, getCurrentItem().totalDuration, getCurrentItem().snapshotUrl);
        } else {
            playView.setPlayItem(getCurrentItem().bookTitle, getCurrentItem().lessonTitle, getCurrentItem().totalDuration, getCurrentItem().snapshotUrl);
        }
        presenter.getPlayer().pause();
        playView.updatePlayState(presenter.getPlayer().getStatus() == ePlayerStatus.Playing, 0, true);
        playlistView.refreshCurrentItem();
        presenter.saveProgress(playView.getSeekbar().getProgress());
        // A downloading item leaves the overlay up and does not call play, so nothing starts until
        // playCurrentItem runs again.
        if (presenter.getPlaylist().isDownloading(getCurrentItem())) {
            dialogLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The playlist returns the item asynchronously; canClick is carried through to decide
        // whether the player's time is reset.
        presenter.getPlaylist().play(item -> onPlaylistItemReady(canClick, item));
    }


    /**
     * Loads the returned item only when the listener is missing or not ready, the parent layout is
     * not gone, or a switch is pending, and the presenter was not auto-stopped. Any other case
     * just clears autoStopped, so an auto-stop skips exactly one load.
     */
    private void onPlaylistItemReady(boolean canClick, PlaylistItem item) {
        dialogLayout.setVisibility(View.GONE);
        if (null == listener
                || !listener.isReadyToPlay()
                || parentLayout.getVisibility() != View.GONE
                || pendingSwitch) {
            if (!presenter.autoStopped) {
                pendingSwitch = false;
                // Items flagged isDownload are loaded into a reset player, marked playing in the
                // list and shown on the cover and title views.
                if (item != null && item.isDownload) {

                    presenter.getPlayer().reset();
                    LSLogUtils.dTagAli("快乐听player ", item.bookTitle + " lessonTitle: " + item.lessonTitle + " resetTime:" + canClick);
                    loadPlaylistItem(item, canClick);

                    playlistView.setPlayingItem(presenter.getPlaylist().getNormalIndex());
                    playlistView.refreshCurrentItem();

                    if (coverView != null && showCover) {
                        AppContext.imageLoader.load(item.snapshotUrl, coverView, R.drawable.img_course_audiocenter_icon);
                        if (titleView != null) {
                            titleView.setText(item.lessonTitle);
                        }
                    }
                    if (null != listener) {
                        listener.showMessage(item.snapshotUrl);
                    }

                } else if (item != null) {

                    // A non-downloaded item stops the service, shows the item with zero duration
                    // and leaves everything paused; a null item changes nothing.
                    AudioService.stopAudio(getActivity());
                    AudioService.stopPlayback(getActivity());
                    LSLogUtils.dTagAli("快乐听player ", "播放的item 为 null 下载失败");
                    if (isSourceMode) {
                        playView.setPlayItem(item.sourceTitle, item.musicName, 0, item.snapshotUrl);
                    } else {
                        playView.setPlayItem(item.bookTitle, item.lessonTitle, 0, item.snapshotUrl);
                    }
                    presenter.getPlayer().pause();
                    presenter.stopProgressTimer();
                    playView.pausePlayback();
                    if (null != listener) {
                        listener.showMessage("");
                    }
                }
                return;
            }
        }
        presenter.autoStopped = false;
    }





    //检测是否为下载的同一首音乐
    public boolean isSameMusic(String snapUrl) {
        return presenter.isCurrentItem(snapUrl);
    }

    @Override
    public void playPrevious() {
        // An empty playlist shows a toast instead of moving.
        if (presenter.getPlaylist().getItemCount() == 0) {
            showToast(R.string.description_qxtjmedyp);
            return;
        }
        presenter.getPlaylist().moveToPrevious(true);
        playCurrentItem(true);
    }

    public void stopPlayback() {
        // Progress is saved after the presenter stops, from the player's time at that point,
        // before the service is stopped.
        presenter.stop();
        presenter.saveProgress(presenter.getPlayer().getCurrentTime());
        stopAudioService();
    }


    @Override
    public void stopAudioService() {
        // Skipped when the service is not running, or while suppressAutoplay protects it during a
        // notification track change.
        if (!AudioService.isRunning || suppressAutoplay) return;
        unregisterReceiver2();
        AudioService.stopAudio(getActivity());
        AudioService.stopPlayback(getActivity());
    }

    public void stopAndReset() {
        // The progress timer is stopped only if a limit was started; resetTimer then clears the
        // countdown state.
        if (presenter.isStarted()) {
            presenter.stopProgressTimer();
        }
        resetTimer();
    }

    @Override
    public void playNext() {
        if (presenter.getPlaylist().getItemCount() == 0) {
            showToast(R.string.description_qxtjmedyp);
            return;
        }
        // Moves the playlist forward, then replays with canClick true so time and progress reset.
        presenter.getPlaylist().nextTrack(true);
        playCurrentItem(true);
    }

    public void continuePlayback() {
        // Resumes without resetting time; does nothing when there is no current item.
        if (getCurrentItem() != null) {
            playCurrentItem(false);
            playlistView.refreshCurrentItem();
            if (null != listener) {
                listener.onPlayStart();
            }
        }
    }

    public void reloadPlayer() {
        presenter.stopAndReset();
    }

    public void syncSeekProgress() {
        if (!isSourceMode) {
            // Outside source mode, a positive seek-bar position is pushed back to the player, for
            // example after the player was rebuilt.
            if (playView.getSeekbar() != null && playView.getSeekbar().getProgress() > 0) {
                presenter.getPlayer().seekTo(playView.getSeekbar().getProgress());
            }
        }
    }

    public void pausePlayback() {// 暂停播放
        // Only acts while playing, so repeated pauses do not re-notify the listener.
        if (presenter.getPlayer() != null && presenter.getPlayer().getStatus() == ePlayerStatus.Playing) {
            presenter.getPlayer().pause();
            playView.pausePlayback();
            playlistView.refreshCurrentItem();
            if (null != listener) {
                listener.onPlayPause();
            }
        }
    }

    @Override
    public void togglePlayPause() {//播放暂停 切换
        // Pausing saves progress and refreshes the service notification. Resuming first requests
        // audio focus and continues only when the request returns 1.
        if (presenter.getPlaylist().getItemCount() == 0) {
            showToast(R.string.description_qxtjmedyp);
            return;
        }
        if (presenter.getPlayer().getStatus() == ePlayerStatus.Playing) {
            pausePlayback();
            //保存本地进度
            presenter.saveProgress(presenter.getPlayer().getCurrentTime());
            syncPlaybackToService();
        } else {
            if (1 == AudioFocusHelper.Requester.request(getActivity(), pauseCallback)) {
                continuePlayback();
            }
        }
    }

    public void setCanSeek(boolean isAllow) {
        // Can be called before the views exist; onInitViews applies the stored value later.
        canSeek = isAllow;
        if (playView != null) {
            playView.setmCanSeek(isAllow);
        }
    }

    @Override
    public void setLoadingVisible() {
        playView.setVisible(true);
    }


    public void setPlayMode(int playMode) {
        presenter.seekTo(playMode);
    }

    public void setTitleView(com.quanevan.common.UI.customview.MarqueeTextView tvPlaylistBarText) {
        this.titleView = tvPlaylistBarText;
    }

    public ColorFiltImageView getCoverImageView() {
        if (playView != null) {
            return playView.speedButton;
        }
        return null;
    }

    public MusicPlayerSubview_H(BaseActivity activity, ImageView coverView, boolean rotateCover, boolean isMyPlaylist,
                                MusicPlayerPresenter.PlayerViewCallback listener, MusicPlayerPlaylistViewNew.ESpeedPosition speedPosition, boolean autoPlay, DoneChecker taskCountListener) {
        // Inflates the player layout; the views themselves are looked up in onInitViews.
        super(activity, R.layout.music_player_activity);
        this.coverView = coverView;
        this.autoPlay = autoPlay;
        this.listener = listener;
        this.rotateCover = rotateCover;
        this.isSourceMode = isMyPlaylist;
        this.speedPosition = speedPosition;
        this.taskCountListener = taskCountListener;
    }

    @Override
    public void startCoverRotation() {
        if (rotateCover) {
            // Spins the cover about its centre at a constant rate.
            Animation rotateAnimation = new RotateAnimation(
                    0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            // 5000 ms per turn is 72 degrees per second.
            rotateAnimation.setDuration(5000); // 旋转一圈的时间，单位为毫秒
            rotateAnimation.setRepeatCount(Animation.INFINITE); // 无限循环
            rotateAnimation.setRepeatMode(Animation.RESTART); // 每次重新开始动画
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
                coverView.startAnimation(rotateAnimation);
            }
            if (titleView != null) {
                titleView.startMarquee();
            }
        }
    }

    public void playCurrentIndex() {
        presenter.seekTo(presenter.getPlaylist().getNormalIndex());
    }

    @Override

    public void stopCoverRotation() {
        // Without a cover view, the title marquee is left running too.
        if (coverView == null) {
            return;
        }
        if (titleView != null) {
            titleView.stopMarquee();
        }
        Animation rotateAnimation = coverView.getAnimation();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }





    public void setTimeLimitVisible(boolean isShow) {
        if (isShow) {
            // The click handler is attached only when the controls are shown.
            playView.getSetTimeLimit().setVisibility(View.VISIBLE);
            playView.getRemainTimeRt().setVisibility(View.VISIBLE);
            playView.getSetTimeLimit().setOnClickListener(view -> onTimeLimitClick(view));
        } else {
            playView.getSetTimeLimit().setVisibility(View.GONE);
            playView.getRemainTimeRt().setVisibility(View.GONE);
        }
    }

    @Override
    public void resetTimer() {
        presenter.setRemainingTime(0);
        presenter.setCurrentPosition(0);
        presenter.setStarted(false);
        presenter.stopProgressTimer();
        playView.getRemainTimeRt().setText("");
    }

    @Override
    public void updateProgress() {
        // The countdown's second: the presenter's timer thread hands it to the UI thread.
        runOnUiThread(() -> presenter.countdownTick());
    }

    @Override
    public void onRemainTimeChanged(int newTimeInMillis) {
        // Called with each new remaining time; also re-shows both timer controls in case they were
        // hidden.
        playView.getRemainTimeRt().setText(TimeFormatter.formatTime(newTimeInMillis));
        playView.getRemainTimeRt().setVisibility(View.VISIBLE);
        playView.getSetTimeLimit().setVisibility(View.VISIBLE);
    }

    private void onTimeLimitClick(View view) {
        ClickTracker.onClick(view);
        // An empty or missing playlist shows a toast instead of the dialog.
        if (presenter.getPlaylist() != null && presenter.getPlaylist().getItemCount() > 0) {
            timerDialog.show();
        } else {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.description_qxtjmedyp), Toast.LENGTH_SHORT).show();
        }
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    @Override
    public void onSeekCommitted() {
        if (playView == null) {
            return;
        }
        // After a seek while not playing, tells the listener playback is paused and saves the bar
        // position.
        if (null != listener && presenter.getPlayer().getStatus() != ePlayerStatus.Playing) {
            listener.onPlayPause();
        }
        presenter.saveProgress(playView.getSeekbar().getProgress());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, int seekProgress, boolean normalUpdate) {
        if (!isPlaying) {
            // A pause is mirrored to the service before the view changes.
            syncPlaybackToService();
        }
        playView.updatePlayState(isPlaying, seekProgress, normalUpdate);
    }


    @Override
    public void onPlaybackStopped() {
        // Ignored before the play view exists.
        if (playView != null) {
            playView.resetPlayback();
            stopCoverRotation();
            if (null != listener) {
                listener.onPlayPause();
            }
        }
    }

    @Override
    public void onPlaybackPaused() {
        // Updates the service first, then resets the play view and stops the cover spin.
        syncPlaybackToService();
        if (playView != null) {
            playView.setPlayingState(false, 0);
            stopCoverRotation();
        }
        if (null != listener) {
            listener.onPlayPause();
        }
    }

    @Override
    public void onRelease() {
        // Teardown order: show paused, stop the service, then unregister the receiver directly.
        // stopAudioService may return early when suppressAutoplay is set, so the receiver would
        // otherwise stay registered. The presenter is released next, and the playlist view is
        // nulled so late duration posts are dropped.
        playView.resetProgress();
        onPlaybackPaused();
        stopAudioService();
        unregisterReceiver2();
        super.onRelease();
        presenter.release();
        timerDialog = null;
        if (playlistView != null) {
            playlistView.onPlaybackIdle();
            playlistView = null;
        }
        suppressAutoplay = false;
    }


    //有播放数据
    public boolean hasPlayableItem(int mCurrLinkIndex) {
        // True when the presenter is not playing at the given index and the playlist has normal
        // items.
        if (presenter.isNotPlayingAt(mCurrLinkIndex) && presenter.getPlaylist().getNormalItems().size() > 0) {
            return true;
        } else
            return false;
    }

    public void setAddToPlaylistEnabled(boolean enabled) {
        this.addToPlaylistEnabled = enabled;
    }


    public void resumeIfStopped() {
        // Resumes only from Stop or Pause, and only after audio focus is obtained.
        if (getPlayerStatus() == ePlayerStatus.Stop || getPlayerStatus() == ePlayerStatus.Pause) {
            if (1 == AudioFocusHelper.Requester.request(getActivity(), pauseCallback)) {
                continuePlayback();
            }
        }
    }

    //已下载
    public boolean isDownloaded(String contentId) {
        return presenter.isDownloaded(contentId);
    }

    public void setDownloadListener(LessonRecorder downloadListener) {
        presenter.setPlayRecorder(downloadListener);
    }

    @Override
    public void saveLastMusic(String book, String title, String musicUrl) {
        // Only the title and URL are stored under the "lastMusic" key.
        ConfigUtils.saveValue(getActivity(), "lastMusic", title, musicUrl);
    }

    @Override
    public void notifyPlayerReady() {
        // The presenter may report readiness off the UI thread, so the timer is started on it.
        getActivity().runOnUiThread(() -> onPlayerReady());
    }

    @Override
    public void onPlaylistUpdated(int mCurrLinkIndex) {
        // Highlights the playlist's current normal index; the argument is not used.
        playlistView.setPlayingItem(presenter.getPlaylist().getNormalIndex());
    }

    @Override
    public void resetLessonSync() {
        lessonSynced = false;
    }

    /**
     * Refreshes the playlist's placeholder text for the new language.
     */
    private void onLanguageChanged(int eventId, Object eventParam) {
        if (playlistView != null) {
            playlistView.refreshPlaceholderText();
        }
        Log.i(MusicPlayerSubview_H.class.getSimpleName(), "receive message: NotifySwitchLanguage");
    }

    /**
     * Must run after onInitViews, since it uses the playlist view, play view and overlay. It
     * stores the queue, lets the queue show the loading overlay and wires the add button. It then
     * gives the queue to the presenter and both views.
     */
    public void bindPlaylist(PlaylistPlayer playlist) {
        this.playbackQueue = playlist;
        if (playlist.canAddToPlaylist()) {
            playlistView.showBatchAddButton();
        }

        playlist.attachLoadingView(dialogLayout);
        playView.getAddToGeDanBtn().setVisibility(playlist.canAddToPlaylist() ? View.VISIBLE : View.GONE);
        playView.getAddToGeDanBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                if (getCurrentItem() != null) {
                    List<PlaylistItem> addItems = new ArrayList<>();
                    // The entry added is a new item built from the current one, using its lessonId
                    // as contentId and its bookTitle as sourceTitle.
                    PlaylistItem item = new PlaylistItem();
                    item.contentId = getCurrentItem().lessonId;
                    item.contentType = getCurrentItem().contentType;
                    item.sourceTitle = getCurrentItem().bookTitle;
                    addItems.add(item);
                    presenter.getPlaylist().setPlaylists(null, addItems, new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                // The success toast differs between tab mode and other modes;
                                // failure shows nothing.
                                ToastUtils.show(getActivity(), playlist.isTabMode() ? R.string.description_happy_listening_recent_learning_add_tip : R.string.description_happy_listening_add_success);
                            }
                        }
                    });
                }
            }
        });
        presenter.setPlaylist(playlist);
        if (playlistView != null) {
            playlistView.setPlaylist(playlist);
        }
        if (playView != null) {
            playView.setMusicTitle(playlist);
            playView.setLoopPlayMode();
        }
    }

    @Override
    public void onStopped() {
        // Goes through stopAudioService, so the suppressAutoplay guard applies here too.
        stopAudioService();
    }
}
