/*
 * Keeps two lists of playlist items, a normal list and a tabulated list, each with its own current
 * index and current item. The tabMode flag picks which list item counts, navigation and play act
 * on. Items added or set get their play URLs from musicUrls or musicVideoUrls, and in audio-only
 * mode their duration is read from the downloaded files. play picks a current item when none is
 * set, and downloadAudio then fetches each of that item's URLs that is not yet local, feeding
 * progress into the loading view through updateProgress. When all URLs finish, the item gets its
 * local paths and the callback stored by the latest play call receives it, but only while that
 * item is still current; the loading container, text and frame animation all come from
 * attachLoadingView.
 */
package app.music.playlist;

import app.common.FinishTracker;
import app.common.ToastUtils;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.social.model.musicplaylist.MusicPlaylistItem;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.FrameAnimationHelper;

import callback.FinishCallback;
import callback.ResultCallback;

import task.TaskTracker;

import resources.ResourceUtil;

import time.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePlaylistPlayer implements PlaylistPlayer {

    /**
     * Current item of the normal list; null until set, selected or reached by nextTrack or
     * moveToPrevious.
     */
    private PlaylistItem normalItem;
    private PlaylistItem tabulatedItem;
    /**
     * Starts as TAB_TABULATION, so nextTrack and moveToPrevious step the index even on automatic
     * moves; with any other mode an automatic move keeps the same index and repeats the item.
     */
    private String playMode = "tabulation";

    private final ArrayList<MusicPlaylistItem> musicItems = new ArrayList<>();
    private final ArrayList<PlaylistItem> normalItems = new ArrayList<>();

    /**
     * -1 means nothing is selected; selectNormalItem clamps it into range, while nextTrack turns
     * it into 0.
     */
    private int normalIndex = -1;
    private int tabIndex = -1;

    private final BaseActivity activity;
    protected MusicPlaylistCallback listener;
    protected MusicPlaylistItem musicItem;
    private PlaylistItem previousItem;
    private PlaylistItem pendingItem;
    /**
     * When true, getItemCount, nextTrack, moveToPrevious and play use the tabulated list and item
     * instead of the normal ones.
     */
    private boolean tabMode;
    private boolean autoPlay;
    /**
     * An entry marks the item as downloading for isDownloading. It is removed when all of the
     * item's URLs finish successfully, and reset clears every entry.
     */
    private Map<String, FinishTracker> pendingDownloads = new HashMap<>(); // contentId, FinishTracker
    /**
     * Each URL still downloading maps to the tracker that forwards its progress into
     * updateProgress.
     */
    private Map<String, TaskTracker> progressListeners = new HashMap<>();
    private ViewGroup loadingContainer;
    private ImageView loadingBar;
    private TextView loadingText;
    /**
     * Highest percent shown so far. updateProgress ignores values that are not above it, and play
     * sets it back to 0 before each new download.
     */
    private float lastPercent;
    private FrameAnimationHelper.FrameAnimation loadingAnimator;

    protected static final String TAB_TABULATION = "tabulation";
    private List<PlaylistItem> tabulatedItems = new ArrayList<>();
    // 下载状态
    private String[] statusTexts = new String[]{ResourceUtil.getString(R.string.description_offline_xzz), ResourceUtil.getString(R.string.description_load_finish)};
    // 下载进度动画
    private int[] loadingFrames = new int[]{R.drawable.loading_dots_00, R.drawable.loading_dots_01, R.drawable.loading_dots_02, R.drawable.loading_dots_03, R.drawable.loading_dots_04, R.drawable.loading_dots_05, R.drawable.loading_dots_06, R.drawable.loading_dots_07, R.drawable.loading_dots_08, R.drawable.loading_dots_09, R.drawable.loading_dots_10, R.drawable.loading_dots_11, R.drawable.loading_dots_12, R.drawable.loading_dots_13, R.drawable.loading_dots_14, R.drawable.loading_dots_15, R.drawable.loading_dots_16, R.drawable.loading_dots_17, R.drawable.loading_dots_18, R.drawable.loading_dots_19, R.drawable.loading_dots_20};

    /**
     * In audio-only mode, durations are computed from local files, previous items resume at
     * broadcastPace, and addNormalItem skips items without play URLs.
     */
    protected boolean audioOnly;//是否只需要使用音频

    /**
     * Creates a player that is not audio-only.
     */
    public BasePlaylistPlayer(BaseActivity activity) {
        this(activity, false);
    }

    public BasePlaylistPlayer(BaseActivity activity, boolean audioOnly) {
        this.audioOnly = audioOnly;
        this.activity = activity;
    }

    public void setNormalIndex(int normalIndex) {
        this.normalIndex = normalIndex;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMusicItem(MusicPlaylistItem musicItem) {
        this.musicItem = musicItem;
    }

    @Override
    public boolean isDownloading(PlaylistItem item) {
        // True when the item's contentId has an entry in pendingDownloads; the emptiness check
        // only saves the lookup. The item must not be null, since its contentId is read.
        return !pendingDownloads.isEmpty() && pendingDownloads.get(item.contentId) != null;
    }

    @Override
    public void setPlayingTitle(String title) {
        //nop
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public PlaylistItem getPendingItem() {
        return pendingItem;
    }

    @Override
    public PlaylistItem getPreviousItem() {
        return previousItem;
    }

    @Override
    public void setPendingItem(PlaylistItem pendingItem) {
        this.pendingItem = pendingItem;
    }

    @Override
    public void setPlayMode(String mode) {
        this.playMode = mode;
    }

    @Override
    public String getPlayMode() {
        return playMode;
    }

    @Override
    public boolean isLocked() {
        // PlaylistPlayerUtils.isLockedBy returns false for any player, so this returns false.
        return PlaylistPlayerUtils.isLockedBy(this);
    }

    @Override
    public int getNormalIndex() {
        return normalIndex;
    }

    @Override
    public List<PlaylistItem> getNormalItems() {
        // Returns the backing list itself, so changes made by callers change this player's normal
        // list.
        return normalItems;
    }

    @Override
    public boolean isShuffled() {
        return false;
    }

    @Override
    public boolean hasRecentPlaying() {
        // A tabulated item left selected while the normal list plays.
        return !tabMode && tabulatedItem != null;
    }

    @Override
    public boolean canAddToPlaylist() {
        // Lists that can hand their items to the user's playlist override this.
        return false;
    }

    @Override
    public boolean stopOnExit() {
        // Playback goes on after the player view is left unless a list asks otherwise.
        return false;
    }

    @Override
    public List<PlaylistItem> getTabulatedItems() {
        return tabulatedItems;
    }

    @Override
    public void setListener(MusicPlaylistCallback listener) {
        this.listener = listener;
    }

    public MusicPlaylistItem getMusicItem() {
        return musicItem;
    }

    @Override
    public boolean isTabMode() {
        return tabMode;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    @Override
    public PlaylistItem getNormalItem() {
        return normalItem;
    }

    @Override
    public void addTabulatedItems(List<PlaylistItem> tabulatedItems, FinishCallback callback) {
        //nop
    }

    @Override
    public void removeItems(List<PlaylistItem> items, FinishCallback callback) {
        //nop
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public PlaylistItem getTabulatedItem() {
        return tabulatedItem;
    }

    /**
     * Counts the list chosen by tabMode, matching the list that nextTrack and moveToPrevious step
     * through.
     */
    @Override
    public int getItemCount() {
        if (tabMode) {
            return tabulatedItems.size();
        }
        return normalItems.size();
    }

    @Override
    public void setTabMode(boolean isTabMode) {
        this.tabMode = isTabMode;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    protected void clearNormalItems() {
        normalItems.clear();
    }

    @Override
    public boolean isAudioOnly() {
        return audioOnly;
    }

    //计算时长
    private int computeDuration(PlaylistItem item) {
        // Adds up the play length in milliseconds of every URL of the item. This only happens in
        // audio-only mode, and only when the downloader has a local path for each URL. For
        // example, with three URLs of which two are downloaded, only two audio items are
        // collected, 2 differs from 3, and the result is 0, so callers keep the existing duration.
        List<AgcAudioItem> audioItems = new ArrayList<>();
        int ms = 0;
        if (audioOnly && item.plyUrls != null) { //获取时长
            for (int i = 0; i < item.plyUrls.size(); i++) {
                AgcAudioItem audioItem = new AgcAudioItem();
                String url = item.plyUrls.get(i);
                url = AppContext.downloader.getLocalPath(url);
                if (!TextUtils.isEmpty(url)) {
                    audioItem.audioUrl = url;
                    audioItems.add(audioItem);
                }
            }
            // A partial sum would understate the length, so durations are summed only when every
            // URL resolved to a local path.
            if (audioItems.size() == item.plyUrls.size()) {

                for (int i = 0; i < audioItems.size(); i++) {
                    AgcAudioItem audioItem = audioItems.get(i);
                    ms += CommonUtils.getAudioDuration(audioItem.audioUrl);
                }
            }
        }
        return ms;
    }

    /**
     * Resolves each play URL of the item to a local path, downloading the ones that are neither an
     * existing file nor already held by the downloader, and reports once every URL is done. The
     * callback is stored in lessonCallback, so a later call replaces the one an earlier, still
     * running download would report to.
     */
    private void downloadAudio(PlaylistItem item, ResultCallback<PlaylistItem> callback) {
        //非url不需要下载
        //已经下载的不需要下载
        this.lessonCallback = callback;
        // The tracker holds one waiting callback per URL; the pending callback set at the end of
        // this method handles the result once they have finished.
        FinishTracker finishTracker = new FinishTracker("onAddLessons");

        TaskTracker taskTracker = new TaskTracker() {
            @Override
            public void onProgress(String key, long offset, long total) {
                updateProgress(offset, total);
            }
        };
        // Each URL maps to its local path, filled as each URL resolves; the completion step reads
        // it in plyUrls order to build localUrls.
        Map<String, String> map = new HashMap<>();
        // A null plyUrls gives an empty loop, so no URL waits are registered.
        for (String url : item.plyUrls != null ? item.plyUrls : new ArrayList<String>()) {
            FinishCallback finishCallback = finishTracker.newWaiting("waitAudio" + url);
            boolean existed = false;
            // A string that does not start with "http" is taken as a file path and used as is when
            // that file exists.
            if (!url.startsWith("http")) {
                existed = new File(url).exists();
            }
            if (existed || AppContext.downloader.isDownloaded(url)) {
                String localPath = existed ? url : AppContext.downloader.getLocalPath(url);
                map.put(url, localPath);
                finishCallback.onFinish(true);
            } else {
                // loading
                if (loadingContainer != null && loadingContainer.getVisibility() == View.GONE) {
                    loadingContainer.setVisibility(View.VISIBLE);
                    loadingAnimator.start();
                }
                pendingDownloads.put(item.contentId, finishTracker);
                progressListeners.put(url, taskTracker);
                AppContext.downloader.download(url, eDownloadQuene.priority, null, new TaskTracker() {
                    @Override
                    public void onProgress(String key, long offset, long total) {
                        // Progress percent from the byte counts; a total of 0 gives 0 instead of
                        // dividing by zero. For example, 512 of 1024 bytes gives 50.
                        float p = total > 0 ? 100 * offset / total : 0;
                        TaskTracker listener = progressListeners.get(url);
                        // A URL that reaches completion stops forwarding progress.
                        if (p > 99.99) {
                            progressListeners.remove(key);
                        }
                        // Progress is forwarded only when the key is one of the current item's
                        // URLs, so a download for an item that is no longer current does not move
                        // the shared loading text.
                        boolean matched = false;
                        if (tabMode) {
                            for (String s : tabulatedItem.plyUrls) {
                                if (s.equals(key)) {
                                    matched = true;
                                    break;
                                }
                            }
                        } else {
                            for (String s : normalItem.plyUrls) {
                                if (s.equals(key)) {
                                    matched = true;
                                    break;
                                }
                            }
                        }
                        if (listener != null && matched) {
                            listener.onProgress(key, offset, total);
                        }
                    }
                }, (success, result) -> {
                    // A successful download records its local path, and a failed one leaves no map
                    // entry; either way this URL's wait is marked finished so the tracker can
                    // complete.
                    if (success) {
                        map.put(url, result.localPath);
                    }
                    finishCallback.onFinish(success);
                });
            }
        }
        // Runs once the tracker has heard from every URL, with the success flag it reports.
        finishTracker.setPendingCallback(new FinishCallback() {
            @Override
            public void onFinish(boolean success) {
                if (loadingAnimator != null) {
                    loadingAnimator.stop();
                }
                if (success) {
                    // localUrls keeps the order of plyUrls, so index i of localUrls is the local
                    // copy of plyUrls[i].
                    List<String> localUrls = new ArrayList<>();
                    for (String url : item.plyUrls != null ? item.plyUrls : new ArrayList<String>()) {
                        localUrls.add(map.get(url));
                        progressListeners.remove(url);
                        pendingDownloads.remove(item.contentId);
                    }
                    item.localUrls = localUrls;
                    item.isDownload = true;
                    // The duration is recomputed now that the files are local; a result of 0 (not
                    // audio-only, or a URL without a local path) keeps the old duration.
                    int ms = computeDuration(item);
                    if (ms > 0) {
                        item.duration = TimeFormatter.formatDuration(ms);
                    }
                    // The result is delivered only if the item is still current for the active
                    // list; if the user moved on during the download, nothing is reported for the
                    // old item.
                    if (lessonCallback != null && item == (tabMode ? tabulatedItem : normalItem)) {
                        lessonCallback.onResult(item);
                    }
                } else {
                    // On failure, the item is still passed to the callback, with isDownload false,
                    // and a toast tells the user.
                    item.isDownload = false;
                    if (lessonCallback != null && item == (tabMode ? tabulatedItem : normalItem)) {
                        lessonCallback.onResult(item);
                    }
                    ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_download_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills plyUrls from musicUrls, or else from musicVideoUrls, only when plyUrls is null. A
     * non-empty playModeType on the item replaces the player's play mode, and in audio-only mode
     * the item's current_time is set from broadcastPace so playback resumes there.
     */
    @Override
    public void setPreviousItem(PlaylistItem item) {
        if (item != null && item.plyUrls == null) {
            if (item.musicUrls != null && !item.musicUrls.isEmpty()) {
                item.plyUrls = item.musicUrls;
            } else if (item.musicVideoUrls != null && !item.musicVideoUrls.isEmpty()) {
                item.plyUrls = item.musicVideoUrls;
            }
        }
        this.previousItem = item;
        if (item != null) {
            if (!TextUtils.isEmpty(item.playModeType)) {
                setPlayMode(item.playModeType);
            }
            if (audioOnly) {
                item.current_time = item.broadcastPace;
            }
        }
    }

    /**
     * Sets the current item with the same URL fill but leaves normalIndex alone, so the index and
     * the item can disagree until a select or move call.
     */
    public void setNormalItem(PlaylistItem item) {
        if (item != null && item.plyUrls == null) {
            if (item.musicUrls != null && !item.musicUrls.isEmpty()) {
                item.plyUrls = item.musicUrls;
            } else if (item.musicVideoUrls != null && !item.musicVideoUrls.isEmpty()) {
                item.plyUrls = item.musicVideoUrls;
            }
        }
        this.normalItem = item;
    }

    /**
     * Replaces the contents of the kept list, leaving the final list object in place.
     */
    protected void replaceMusicItems(List<MusicPlaylistItem> items) {
        musicItems.clear();
        musicItems.addAll(items);
    }

    /**
     * Stores the index and, for a non-negative index and a non-empty list, makes that item
     * current; this method does not start playback.
     */
    public void setTabIndexAndPlay(int tabIndex) {
        this.tabIndex = tabIndex;
        if (tabIndex > -1 && !getTabulatedItems().isEmpty()) {
            this.tabulatedItem = getTabulatedItems().get(tabIndex);
            selectTabulatedItem();
        }
    }

    /**
     * Steps back one on a user action or in tabulation mode; otherwise an automatic move keeps the
     * index. An index out of range wraps to the last item: with tabIndex 0 and five items, the
     * step gives -1, which becomes 4. An empty list leaves everything unchanged.
     */
    @Override
    public void moveToPrevious(boolean isUserAction) {
        if (tabMode) {
            if (!tabulatedItems.isEmpty()) {
                if (isUserAction || TextUtils.equals(playMode, TAB_TABULATION)) {
                    tabIndex--;
                }
                if (tabIndex < 0 || tabIndex >= tabulatedItems.size()) {
                    tabIndex = tabulatedItems.size() - 1;
                }
                tabulatedItem = tabulatedItems.get(tabIndex);
            }
        } else {
            //playlist
            if (!normalItems.isEmpty()) {
                if (isUserAction || TextUtils.equals(playMode, TAB_TABULATION)) {
                    normalIndex--;
                }
                if (normalIndex < 0 || normalIndex >= normalItems.size()) {
                    normalIndex = normalItems.size() - 1;
                }
                normalItem = normalItems.get(normalIndex);
            }
        }
    }

    /**
     * Sets the current tabulated item with the same URL fill; tabIndex is not changed.
     */
    public void setTabulatedItem(PlaylistItem item) {
        if (item != null && item.plyUrls == null) {
            if (item.musicUrls != null && !item.musicUrls.isEmpty()) {
                item.plyUrls = item.musicUrls;
            } else if (item.musicVideoUrls != null && !item.musicVideoUrls.isEmpty()) {
                item.plyUrls = item.musicVideoUrls;
            }
        }
        this.tabulatedItem = item;
    }

    /**
     * Turns byte counts into status text. Below 1% it shows the plain in-progress status, from 1%
     * to under 10% it adds the whole percent, and from 10% it adds the percent plus 0.01, so 300
     * of 1000 bytes shows the in-progress text with "30%". Above 99.99 it shows the finished text
     * and stops the animation.
     */
    public void updateProgress(long offset, long total) {
        if (total > 0) {
            float p = 100 * offset / total;
            // Only rising values are shown, so a late or repeated callback cannot move the text
            // backwards.
            if (p > lastPercent) {
                String status = statusTexts[0];
                if (p < 1) {
                    status = statusTexts[0];
                } else if (p < 10) {
                    status = statusTexts[0] + String.format("%.0f%%", p);
                } else {
                    if (p > 99.99) {
                        status = statusTexts[1];
                        loadingAnimator.stop();
                    } else {
                        status = statusTexts[0] + String.format("%.0f%%", p + 0.01);
                    }
                }
                lastPercent = p;
                final String finalStatus = status;
                // Skips posting when the text would not change.
                if (!status.equals(loadingText.getText().toString())) {
                    // On the main thread the update is posted to the text view. From any other
                    // thread it goes through the app handler, which first shows the container and
                    // restarts the animation if they were hidden. In both cases a finished percent
                    // hides the container.
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        loadingText.post(new Runnable() {
                            @Override
                            public void run() {
                                if (lastPercent > 99.99 && loadingContainer != null) {
                                    loadingContainer.setVisibility(View.GONE);
                                }
                                loadingText.setText(finalStatus);
                            }
                        });
                    } else {
                        //子线程
                        AppContext.app.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingContainer.getVisibility() == View.GONE) {
                                    loadingContainer.setVisibility(View.VISIBLE);
                                    loadingAnimator.start();
                                }
                                loadingText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (lastPercent > 99.99 && loadingContainer != null) {
                                            loadingContainer.setVisibility(View.GONE);
                                        }
                                        loadingText.setText(finalStatus);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Looks up the bar and text views inside the container, then stops any previous frame
     * animation and builds a new one on the bar. With a null container, the earlier views stay and
     * the animation is rebuilt on the earlier bar.
     */
    @Override
    public void attachLoadingView(ViewGroup loadingContainer) {
        if (loadingContainer != null) {
            this.loadingContainer = loadingContainer;
            this.loadingBar = (ImageView) this.loadingContainer.findViewById(R.id.loading_bar);
            this.loadingText = (TextView) this.loadingContainer.findViewById(R.id.loading_text);
        }
        if (loadingAnimator != null) {
            loadingAnimator.stop();
            loadingAnimator = null;
        }
        loadingAnimator =
                FrameAnimationHelper.create(this.activity, 0, 24)
                        .animate(loadingBar, loadingFrames, 24);
    }

    /**
     * Drops the stored result callback and both tracking maps, so downloads still running report
     * no item and no progress afterwards; nothing is called on the downloader here.
     */
    @Override
    public void reset() {
        lessonCallback = null;
        pendingDownloads.clear();
        if (loadingAnimator != null) {
            loadingAnimator.stop();
        }
        progressListeners.clear();
    }

    /**
     * Unlike addNormalItem, this always overwrites plyUrls from musicUrls or musicVideoUrls when
     * either is present, and it drops items with no play URLs in every mode. A null list is
     * ignored.
     */
    public void appendNormalItems(List<PlaylistItem> items) {
        if (items != null) {
            for (PlaylistItem item : items) {
                if (item.musicUrls != null && !item.musicUrls.isEmpty()) {
                    item.plyUrls = item.musicUrls;
                } else if (item.musicVideoUrls != null && !item.musicVideoUrls.isEmpty()) {
                    item.plyUrls = item.musicVideoUrls;
                }
                if (item.plyUrls != null && !item.plyUrls.isEmpty()) { //播放地址为空 排除
                    int ms = computeDuration(item);
                    if (ms > 0) {
                        item.duration = TimeFormatter.formatDuration(ms);
                    }
                    normalItems.add(item);
                }
            }
        }
    }

    /**
     * Steps forward one on a user action or in tabulation mode; otherwise an automatic move
     * repeats the current index. Past the end it wraps to 0: normalIndex 4 with five items becomes
     * 5 and then 0. An index of -1 becomes 0 even when no step is taken. Returns false only when
     * the active list is empty.
     */
    @Override
    public boolean nextTrack(boolean isUserAction) {
        if (tabMode) {
            if (!tabulatedItems.isEmpty()) {
                if (isUserAction || TextUtils.equals(playMode, TAB_TABULATION)) {
                    tabIndex++;
                }
                if (tabIndex < 0) {
                    tabIndex = 0;
                }
                if (tabIndex >= tabulatedItems.size()) {
                    tabIndex = 0;
                }
                tabulatedItem = tabulatedItems.get(tabIndex);
                return true;
            }
        } else {
            if (!normalItems.isEmpty()) {
                if (isUserAction || TextUtils.equals(playMode, TAB_TABULATION)) {
                    normalIndex++;
                }
                if (normalIndex < 0) {
                    normalIndex = 0;
                }
                if (normalIndex >= normalItems.size()) {
                    normalIndex = 0;
                }
                normalItem = normalItems.get(normalIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * Fills plyUrls and duration only when plyUrls is null or empty. In audio-only mode an item
     * still without URLs is not added; otherwise the item is added as is.
     */
    public void addNormalItem(PlaylistItem item) {
        if (item != null) {
            if (item.plyUrls == null || item.plyUrls.isEmpty()) {
                if (item.musicUrls != null && !item.musicUrls.isEmpty()) {
                    item.plyUrls = item.musicUrls;
                } else if (item.musicVideoUrls != null && !item.musicVideoUrls.isEmpty()) {
                    item.plyUrls = item.musicVideoUrls;
                }
                int ms = computeDuration(item);
                if (ms > 0) {
                    item.duration = TimeFormatter.formatDuration(ms);
                }
            }
        }
        if (audioOnly) {
            if (item.plyUrls != null && !item.plyUrls.isEmpty()) {
                normalItems.add(item);
            }
        } else {
            normalItems.add(item);
        }
    }

    /**
     * Stores the index and, when it is non-negative and the list has items, makes that item
     * current; starting playback is left to play.
     */
    @Override
    public void setNormalIndexAndPlay(int normalIndex) {
        this.normalIndex = normalIndex;
        if (normalIndex > -1 && !getNormalItems().isEmpty()) {
            this.normalItem = getNormalItems().get(normalIndex);
            selectNormalItem();
        }
    }

    /**
     * Gives the item play URLs and a duration when it has none, then adds it only if it has play
     * URLs, in any mode.
     */
    public void addTabulatedItem(PlaylistItem item) {
        if (item != null && (item.plyUrls == null || item.plyUrls.isEmpty())) {
            if (item.musicUrls != null && !item.musicUrls.isEmpty()) {
                item.plyUrls = item.musicUrls;
            } else if (item.musicVideoUrls != null && !item.musicVideoUrls.isEmpty()) {
                item.plyUrls = item.musicVideoUrls;
            }
            int ms = computeDuration(item);
            if (ms > 0) {
                item.duration = TimeFormatter.formatDuration(ms);
            }
        }
        if (item.plyUrls != null && !item.plyUrls.isEmpty()) {
            tabulatedItems.add(item);
        }
    }

    /**
     * Clears the normal list and its selection; the tabulated list and tab selection are
     * untouched.
     */
    public void resetNormal() {
        clearNormalItems();
        normalIndex = -1;
        normalItem = null;
    }

    /**
     * Callback from the latest play call, read by downloadAudio's completion step; reset sets it
     * to null so late completions report nothing.
     */
    private ResultCallback<PlaylistItem> lessonCallback;

    /**
     * Selects a current item for the active list when none is set, sets the progress back to 0,
     * and hides the loading view with its initial status. It then downloads the current item. The
     * view is shown again only if some URL actually needs downloading.
     */
    @Override
    public void play(ResultCallback<PlaylistItem> callback) {
        if (tabMode) {
            if (tabulatedItem == null) {
                selectTabulatedItem();
            }
        } else if (normalItem == null) {
            selectNormalItem();
        }
        lastPercent = 0;
        if (loadingContainer != null) {
            loadingText.setText(statusTexts[0]);
            loadingContainer.setVisibility(View.GONE);
        }
        if (tabMode) {
            downloadAudio(tabulatedItem, callback);
        } else {
            downloadAudio(normalItem, callback);
        }
    }

    /**
     * Clamps normalIndex into range (too high goes to the last item, negative to the first) and
     * makes that item current; for example, index 7 with three items becomes 2. An empty list
     * resets the selection to -1 and null.
     */
    protected void selectNormalItem() {
        if (!normalItems.isEmpty()) {
            if (normalIndex >= normalItems.size()) {
                normalIndex = normalItems.size() - 1;
            } else if (normalIndex < 0) {
                normalIndex = 0;
            }
            this.normalItem = normalItems.get(normalIndex);
        } else {
            this.normalIndex = -1;
            this.normalItem = null;
        }
    }

    /**
     * Same clamping as selectNormalItem, applied to tabIndex and the tabulated list; an empty list
     * resets the selection to -1 and null.
     */
    public void selectTabulatedItem() {
        if (!tabulatedItems.isEmpty()) {
            if (tabIndex >= tabulatedItems.size()) {
                tabIndex = tabulatedItems.size() - 1;
            } else if (tabIndex < 0) {
                tabIndex = 0;
            }
            this.tabulatedItem = tabulatedItems.get(tabIndex);
        } else {
            this.tabIndex = -1;
            this.tabulatedItem = null;
        }
    }
}
