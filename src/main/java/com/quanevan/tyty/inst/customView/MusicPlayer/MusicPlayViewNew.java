/*
 * Drives a music player panel: a cover that rotates while playing, title and subtitle, a seek bar
 * with elapsed and total time, and play/pause, previous, next, speed and play-mode buttons. Views
 * are wired in onFinishInflate. Most taps go to a PlayerCallback or SpeedClickListener set by the
 * owner, while the play-mode button switches the PlaylistPlayer's mode itself. setMusicTitle reads
 * the current item from the PlaylistPlayer and asks the callback for its duration before filling
 * the texts. updatePlayState keeps the playing flag and drives the icon, holder listener and
 * rotation, and isHidden decides which panels show. The callback has to be set before the first
 * layout.
 */
package com.quanevan.tyty.inst.customView.MusicPlayer;

import common.SongNameDialogHelper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.RoundImageView;
import com.quanevan.tyty.inst.R;
import com.zhy.autolayout.AutoConstraintLayout;
import com.zhy.autolayout.AutoLinearLayout;

import player.HolderViewListener;

import player.PlayerCallback;

import callback.ResultCallback;

import app.music.playlist.PlaylistPlayer;

import layout.LayoutSelector;

import resources.ResourceUtil;

import theme.ThemeHelper;

import tracking.ClickTracker;

import util.RotationUpdater;
import time.TimeFormatter;
import util.ActivityTracker;

/**
 * 音乐播放自定义view
 */
public class MusicPlayViewNew extends AutoConstraintLayout {

    /**
     * The last playing state applied by updatePlayState; onAttachedToWindow also reads it to
     * decide whether the rotation restarts.
     */
    private boolean isPlaying = false;
    /**
     * Kept here so a value set before inflation still reaches the seek bar in onFinishInflate.
     */
    private boolean canSeek = true;
    public ColorFiltImageView playModeButton;
    private TextView bookTitleText;
    private ImageView playPauseButton;
    private TextView totalTimeText;
    private TextView lyricText;
    private SeekBar progressSeekBar;
    private TextView remainTimeText;
    private AutoLinearLayout lyricContainer;
    private View functionPanel;
    private View progressPanel;
    private HolderViewListener holderListener;
    /**
     * Starts true, so the panels begin hidden and every layout pass reports onPanelHidden until
     * setVisible(true) is called.
     */
    private boolean isHidden = true;
    private PlayerCallback playCallback;
    /**
     * Kept so a listener set before inflation is attached in onFinishInflate.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private ThemeHelper themeHelper;

    public MusicPlayViewNew(Context context) {
        this(context, null);
    }

    public MusicPlayViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Works before and after inflation: the flag is stored, and the seek bar is updated at once
     * only if it exists already.
     */
    public void setmCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
        if (progressSeekBar != null) {
            progressSeekBar.setEnabled(canSeek);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressPanel = findViewById(R.id.disc_progress_panel);
        lyricText = findViewById(R.id.disc_music_lyric);
        bookTitleText = findViewById(R.id.disc_music_book_title);
        progressTimeText = findViewById(R.id.disc_progress_time);
        totalTimeText = findViewById(R.id.disc_total_time);
        progressSeekBar = findViewById(R.id.disc_music_progress);

        progressSeekBar.setEnabled(this.canSeek);
        progressSeekBar.setProgress(0);
        // A range of 100 holds only until setPlayItem replaces it with the track duration.
        progressSeekBar.setMax(100);
        progressSeekBar.setProgressDrawable(ResourceUtil.getDrawable(R.drawable.ls_seek2));
        progressSeekBar.setThumb(ActivityTracker.getScaledDrawable(getResources(), R.drawable.ls_listen_music_progress_slider, 44, 36, 46, 38));
        progressSeekBar.setThumbOffset(AppContext.lsBase.screenAdapter.config().scaleByOrientation(22, 18));
        // Attaches whatever listener setmOnSeekBarChangeListener stored earlier, which may still
        // be null.
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

        playPauseButton = findViewById(R.id.disc_play_pause_btn);
        ColorFiltImageView nextButton = findViewById(R.id.disc_next_btn);
        ColorFiltImageView preButton = findViewById(R.id.disc_previous_btn);
        remainTimeText = findViewById(R.id.disc_time_total_remain);
        lyricContainer = findViewById(R.id.rl_disc_lyric);
        functionPanel = findViewById(R.id.disc_function_panel);

        speedButton = findViewById(R.id.disc_play_speed);
        playModeButton = findViewById(R.id.disc_play_list_btn);

        // 【调速】按钮
        speedButton.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            speedClickListener.onSpeedClick();
        });

        // 【切换模式】按钮
        playModeButton.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            // "tabulation" marks list loop and switches to "single"; any other mode, including an
            // unset one, switches back to "tabulation".
            if (TextUtils.equals(playlistManager.getPlayMode(), "tabulation")) {//列表循环
                // 单曲循环
                ResourceUtil.setImage(playModeButton, LayoutSelector.selectDrawable(R.drawable.ls_listen_music_single_mode_icon, R.drawable.ls_listen_single_port));
                playlistManager.setPlayMode("single");
                SongNameDialogHelper.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_single_cycle), 0).show();
            } else {
                // 列表循环
                ResourceUtil.setImage(playModeButton, LayoutSelector.selectDrawable(R.drawable.ls_listen_music_circle_mode_icon, R.drawable.ls_listen_circ_all_port));
                playlistManager.setPlayMode("tabulation");
                SongNameDialogHelper.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_list_cycle), 0).show();
            }
        });

        // 【上一首】按钮
        preButton.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            playPrevious();
        });

        // 【播放/暂停】按钮
        playPauseButton.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            togglePlayPause();
        });

        // 【下一首】按钮
        nextButton.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            playNext();
        });

        // 默认打开时面板时隐藏
        functionPanel.setVisibility(View.INVISIBLE);
        // 不显示剩余时间
        remainTimeText.setVisibility(View.GONE);
        // 不显示进度面板
        progressPanel.setVisibility(View.INVISIBLE);

        // If setMusicTitle(mgr) ran before inflation, it stored the manager and returned early;
        // this call then fills in its current item.
        setMusicTitle(playlistManager);

        audioRoot = findViewById(R.id.audio_play_root);
        audioImage = findViewById(R.id.audio_play_img);
        addToGeDanBtn = findViewById(R.id.add_to_ge_dan_btn);

        // Has to follow the audioRoot lookup, because the animator rotates that view.
        initRotationAnimator();
    }

    public void initRotationAnimator() {
        //定义一个ObjectAnimator属性动画
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(audioRoot, "rotation", 0, 360);
            //动画循环模式
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // 动画时长：
            rotateAnimator.setDuration(20000);
            // 当监听到动画中的每一帧改变时，会调用到 onAnimationUpdate 方法
            rotationUpdater = new RotationUpdater(rotateAnimator);
            // The RotationUpdater wraps the animator, and the pause, resume and reset calls
            // elsewhere go through it rather than through the animator.
            rotateAnimator.addUpdateListener(rotationUpdater);
            // Left false so the first startRotation call starts the animator.
            animationStarted = false;
        }
    }


    public void setLoopPlayMode() {
        // Restores the mode stored on the current item and sets the matching icon, using the first
        // drawable of each pair. Without a current item nothing changes.
        if (playlistManager.getNormalItem() != null) {
            playlistManager.setPlayMode(playlistManager.getNormalItem().playModeType);
            playModeButton.setImageResource(TextUtils.equals(playlistManager.getPlayMode(), "tabulation")
                    ? R.drawable.ls_listen_music_circle_mode_icon : R.drawable.ls_listen_music_single_mode_icon);
        }
    }

    public boolean getVisible() {
        return !isHidden;
    }

    public void setIsHasLimit(boolean hasLimit) {
        this.hasLimit = hasLimit;
    }

    public void setProgress(int progress) {
        // Seek bar position and elapsed-time text are always updated together from the same value.
        this.progressSeekBar.setProgress(progress);
        this.setProgressString(progress);
    }

    public TextView getRemainTimeRt() {
        return remainTimeText;
    }

    public SeekBar getSeekbar() {
        return progressSeekBar;
    }

    public View getSetTimeLimit() {
        return lyricContainer;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs on every layout pass while hidden, so playCallback must be set before the view is
        // first laid out.
        if (isHidden) {
            playCallback.onPanelHidden();
        }
    }

    public void setCallBack(PlayerCallback callback) {
        this.playCallback = callback;
    }

    public void setHolderViewlistener(HolderViewListener listener) {
        holderListener = listener;
    }

    public void setMarkLanguage(ThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }

    public void setProgressString(int position) {
        progressTimeText.setText(TimeFormatter.formatTime(position));
    }

    public void setmOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
        if (progressSeekBar != null) {
            progressSeekBar.setOnSeekBarChangeListener(listener);
        }
    }

    public void setPlayingState(boolean isPlay, int current) {
        // Passes isManualPause as true, so setting the state to false from playing always shows
        // the pause icon and notifies the holder listener.
        updatePlayState(isPlay, current, true);
    }

    public void setSpeedClickListener(MusicPlayViewNew.SpeedClickListener listener) {
        speedClickListener = listener;
    }

    /**
     * 显示或隐藏操作面板
     */
    public void setVisible(boolean visible) {
        // A request for the state already shown returns early, so the panels are not touched
        // again.
        if (isHidden == !visible) {
            return;
        }
        isHidden = !visible;
        updatePanelVisibility();
    }

    public void resetPlayback() {
        // From a playing state this switches to the pause icon and pauses the rotation, then
        // zeroes progress and resets the rotation.
        setPlayingState(false, 0);
        setProgress(0);
        rotationUpdater.reset();
    }

    public void resetProgress() {
        setProgress(0);
        rotationUpdater.reset();
    }


    /**
     * Showing the panels also brings back the remaining-time text, but only when hasLimit is set.
     */
    private void updatePanelVisibility() {
        if (isHidden) {
            hidePanels();
        } else {
            showPanels();
        }
    }

    private PlaylistPlayer playlistManager;
    private TextView progressTimeText;

    public void setMusicTitle() {
        setMusicTitle(null);
    }

    /**
     * 设置 播放列表 数据
     */
    public void setMusicTitle(PlaylistPlayer mgr) {
        // Only the first non-null manager is kept; later calls, with another manager or with null,
        // just redraw from the stored one.
        if (playlistManager == null) {
            playlistManager = mgr;
        }

        // Before inflation the manager is stored but nothing is drawn; onFinishInflate calls this
        // again.
        if (lyricText == null) {//还不具备设置的前提，则不进行任何操作
            return;
        }

        boolean isExistPlayHitory = false;
        if (playlistManager != null) {

            // While loading, history is judged by getNormalItems; otherwise by getItemCount.
            if (playlistManager.isLoading()) {
                isExistPlayHitory = playlistManager.getNormalItems().isEmpty() ? false : true;
            } else {
                isExistPlayHitory = playlistManager.getItemCount() <= 0 ? false : true;
            }

            PlaylistItem hitoryItem = playlistManager.getNormalItem();
            if (isExistPlayHitory && hitoryItem != null) {
                // The texts are filled asynchronously by updatePlayItem once the callback returns
                // the duration. If history exists but no callback is set, the texts stay as they
                // were and no stop is reported.
                if (playCallback != null) {
                    playCallback.requestDuration(hitoryItem, integer -> updatePlayItem(hitoryItem, integer));
                }
            } else {
                // With no history or no current item, the texts and duration are cleared and the
                // callback is told playback stopped.
                setPlayItem("", "", 0, "");
                lyricText.setText("");
                bookTitleText.setText("");
                notifyStopped();
            }

        } else {
            setPlayItem("", "", 0, "");
            lyricText.setText("");
            bookTitleText.setText("");
            notifyStopped();
        }
    }

    private void updatePlayItem(PlaylistItem hitoryItem, Integer integer) {
        // A loading manager with an item that is not old data shows source title and music name;
        // every other case shows book and lesson titles.
        if (playlistManager.isLoading() && !hitoryItem.isOldData) {
            setPlayItem(hitoryItem.sourceTitle, hitoryItem.musicName, integer, hitoryItem.snapshotUrl);
        } else {
            setPlayItem(hitoryItem.bookTitle, hitoryItem.lessonTitle, integer, hitoryItem.snapshotUrl);
        }
    }

    private void notifyStopped() {
        if (playCallback != null) {
            playCallback.onStop();
        }
    }

    /**
     * 设置封面标题
     */
    public void setPlayItem(String title, String subTitle, int courseduration, String snapshotUrl) {
        lyricText.setText(subTitle);
        bookTitleText.setText(title);
        // The seek bar range takes the track duration, so progress values must use the same unit.
        progressSeekBar.setMax(courseduration);
        // A zero duration also zeroes the seek bar and the elapsed-time text.
        if (courseduration == 0) {
            setProgress(courseduration);
        }
        if (playlistManager != null && playlistManager.getNormalItem() != null) {
            // While the manager is loading, a second duration request replaces the range and
            // total-time text when its answer arrives.
            if (playlistManager.isLoading()) {
                if (playCallback != null) {
                    playCallback.requestDuration(playlistManager.getNormalItem(), new ResultCallback<Integer>() {
                        @Override
                        public void onResult(Integer integer) {
                            progressSeekBar.setMax(integer);
                            totalTimeText.setText(TimeFormatter.formatTime(integer));
                        }
                    });
                }
            }
        }
        // The total time is set at once from the given duration, whatever the pending request
        // later returns.
        totalTimeText.setText(TimeFormatter.formatTime(courseduration));
        setAudioImageSrc(snapshotUrl);
    }

    /**
     * 播放状态的手动改变
     */
    public void updatePlayState(boolean isPlaying, int current, boolean isManualPause) {
        // Progress moves only for a playing update; a paused update keeps the current position.
        if (isPlaying) {
            setProgress(current);
        }
        // Only a real change of state switches icons. A pause with isManualPause false still
        // clears the flag but leaves the icon, holder listener and rotation alone.
        if (isPlaying != this.isPlaying) {
            if (isPlaying) {
                startPlayback();
            } else if (isManualPause) {
                pausePlayback();
            }
            this.isPlaying = isPlaying;
        }
        // Also runs when the state did not change: setPlayingState(true, 30) while already playing
        // only moves progress to 30 and resumes a paused rotation.
        if (isPlaying) {
            if (rotationUpdater.isPaused()) {
                rotationUpdater.resume();
            }
        }
    }

    /**
     * The icon changes first (resuming a paused rotation), then the holder listener is told, then
     * the animator starts if it has not started yet.
     */
    public void startPlayback() {
        showPlayingIcon();
        if (holderListener != null) {
            holderListener.onPlay();
        }
        startRotation();
    }

    public void pausePlayback() {
        showPauseIcon();
        if (holderListener != null) {
            holderListener.onPause();
        }
    }

    protected void showPlayingIcon() {
        ResourceUtil.setImage(playPauseButton, LayoutSelector.selectDrawable(R.drawable.ls_listen_music_playing_icon, R.drawable.ls_listen_suspend_btn_port));
        if (rotationUpdater.isPaused()) {
            rotationUpdater.resume();
        }
    }

    protected void showPauseIcon() {
        ResourceUtil.setImage(playPauseButton, LayoutSelector.selectDrawable(R.drawable.ls_listen_music_pause_icon, R.drawable.ls_listen_play_btn_port));
        // Pauses the rotation through RotationUpdater instead of cancelling the animator, so
        // animationStarted stays true.
        rotationUpdater.pause();
    }

    private void hidePanels() {
        functionPanel.setVisibility(View.INVISIBLE);
        progressPanel.setVisibility(View.INVISIBLE);
        // The remaining-time text is always hidden together with the panels.
        setLimitTimeVisible(false);
    }

    private void showPanels() {
        functionPanel.setVisibility(View.VISIBLE);
        progressPanel.setVisibility(View.VISIBLE);
        setLimitTimeVisible(hasLimit);
    }

    public void setLimitTimeVisible(boolean visible) {
        remainTimeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Set by setIsHasLimit and read each time the panels are shown.
     */
    private boolean hasLimit;
    private SpeedClickListener speedClickListener;
    public ColorFiltImageView speedButton;

    public void playNext() {
        if (playCallback != null) {
            playCallback.onNext();
        }
    }

    public void playPrevious() {
        if (playCallback != null) {
            playCallback.onPrevious();
        }
    }

    public void togglePlayPause() {
        if (playCallback != null) {
            playCallback.onPlayPause();
        }
    }

    public interface SpeedClickListener {
        void onSpeedClick();
    }

    // 控件区
    public ViewGroup getAddToGeDanBtn() {
        return addToGeDanBtn;
    }

    private ViewGroup addToGeDanBtn;

    private ViewGroup audioRoot;

    private RoundImageView audioImage;

    ObjectAnimator rotateAnimator;

    RotationUpdater rotationUpdater;

    /**
     * True from the animator's first start until the view is detached.
     */
    private boolean animationStarted;

    private String currentImageUrl;

    private void startRotation() {
        // animationStarted is only cleared on detach, so later calls here do nothing while
        // the view stays attached.
        if (!animationStarted) {
            animationStarted = true;
            rotateAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotation restarts on reattach only when the last state was playing.
        if (isPlaying && rotateAnimator != null) {
            startRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotateAnimator != null) {
            // Cancelling on detach and clearing the flag lets a later attach or play start the
            // animator again.
            rotateAnimator.cancel();
            animationStarted = false;
        }
        super.onDetachedFromWindow();
    }

    private void setAudioImageSrc(String url) {
        // Before inflation nothing is drawn, and the URL is not stored either.
        if (audioRoot != null) {
            // A null URL shows the placeholder cover and leaves currentImageUrl as it was.
            if (url == null) {
                ResourceUtil.setImage(audioImage, R.drawable.ls_listen_music_space_image);
                return;
            }
            currentImageUrl = url;
            AppContext.imageLoader.load(currentImageUrl, audioImage, R.drawable.ls_listen_music_space_image);
        }
    }


}
