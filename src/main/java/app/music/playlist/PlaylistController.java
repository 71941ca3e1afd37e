/*
 * Keeps a user's server-side music playlist and a tab of usage records in step with the player
 * base class, so the current item and index stay valid after adds, deletes and reloads. Adds go
 * through setPlaylists, which fetches the user's playlists, posts the items to the first one
 * flagged hasAll, and then reloads its music through loadPlaylistMusic. Deletes remove old local
 * rows at once and server rows by music id; handleItemsRemoved then picks a successor before the
 * list is reloaded. loadPlayHistory restores the last played item and its playlist, and the first
 * empty playlist result imports locally stored audio rows through syncLocalMusic. In tab mode the
 * index and item accessors redirect to the tabulated records that loadItems pages in from the
 * user's usage records.
 */
package app.music.playlist;

import app.common.JsonUtils;
import app.common.ToastUtils;

import android.content.Context;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.config.UserConfig;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.SUserUsageRecord;
import com.quanevan.service.social.model.UserRecordResponse;
import com.quanevan.service.social.model.musicplaylist.AddMusicArgu;
import com.quanevan.service.social.model.musicplaylist.AddMusicResponse;
import com.quanevan.service.social.model.musicplaylist.DeleteMusicArgu;
import com.quanevan.service.social.model.musicplaylist.MusicPlayHistoryResponse;
import com.quanevan.service.social.model.musicplaylist.MusicPlaylistItem;
import com.quanevan.service.social.model.musicplaylist.MusicPlaylistResponse;
import com.quanevan.service.social.model.musicplaylist.MusicResponse;
import com.quanevan.service.social.model.musicplaylist.PlayRecordArgu;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.provider.table.AudioListRow;
import com.quanevan.tyty.common.tools.CommonUtils;

import app.paging.PagedLoader;

import callback.FinishCallback;

import app.schedule.MessageDialog;

import resources.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaylistController extends BasePlaylistPlayer {

    /**
     * Set once handleMusicResponse receives a non-empty list or the local import has finished;
     * while it is false, an empty playlist result triggers syncLocalMusic instead of simply
     * clearing the list.
     */
    private boolean loaded;
    /**
     * True after a checked successful add and cleared at the start of every music reload; it feeds
     * the pendingReload decision and is what isShuffled returns.
     */
    private boolean musicAdded;
    /**
     * User whose local AudioListRow entries are imported by syncLocalMusic and deleted by
     * resetNormal; it is assigned only in reloadWithKeyword when autoPlay is false.
     */
    private String ownerUserId;
    /**
     * Set by setPlaylists when the normal list is empty, no add has succeeded since the last
     * reload, and tab mode is off; handleMusicResponse consumes it to start playback once after
     * the refreshed list arrives.
     */
    private boolean pendingReload;
    /**
     * Optional; when it is null, records are requested from offset 0 with a limit of 39 and page
     * results are not reported anywhere.
     */
    public PagedLoader<PlaylistItem> pager;
    public PlaylistController(BaseActivity activity, boolean fullData)
    {
        super(activity, fullData);
    }

    /**
     * Deletion runs first; afterRemoveCheck only acts when it succeeded, so finishCallback is
     * reached only through that success path.
     */
    public void deleteSelected(List<PlaylistItem> list, final FinishCallback finishCallback)
    {
        deleteItems(list, new FinishCallback()
        {
            public void onFinish(final boolean deleted)
            {
                afterRemoveCheck(list, finishCallback, deleted);
            }
        });
    }

    /**
     * Each share becomes an item keyed by lessonId for EduLesson content and by mediaId for any
     * other type; all of them go to the server in one add, and a null or empty list returns before
     * any request.
     */
    public void showShareDialog(Context context, List<SShare> shares)
    {
        if (shares == null || shares.size() == 0)
            return;

        List<PlaylistItem> list = new ArrayList<>();
        for (SShare sShare : shares) {
            if (sShare.contentType == eContentType.EduLesson){
                list.add(createItem(sShare.lessonId, sShare.contentType, sShare.title) );
            }
            else{
                list.add(createItem( sShare.mediaId, sShare.contentType, sShare.title) );
            }
        }
        addItemsToPlaylist(list);
    }

    /**
     * Only content id, type and source title are set on the new item.
     */
    private PlaylistItem createItem(String lessonID, eContentType contentType, String sourceTitle){
        PlaylistItem item = new PlaylistItem();
        item.contentId = lessonID;
        item.contentType = contentType;
        item.sourceTitle = sourceTitle;
        return item;
    }

    /**
     * The current musicItem is wrapped as the single playlist argument, but setPlaylists in this
     * class never reads that list; the target playlist is chosen in handlePlaylistsForAdd. The
     * outcome goes to onShareAdded, which reloads or shows a toast.
     */
    private void addItemsToPlaylist(List<PlaylistItem> addItems)
    {
        List<MusicPlaylistItem> list = new ArrayList<>();
        list.add(musicItem);
        setPlaylists(list, addItems, new FinishCallback(){
            public void onFinish(final boolean added) {
                onShareAdded(added);
            }
        });
    }

    /**
     * Splits the selection: items flagged isOldData are deleted from the local AudioListRow table
     * immediately by itemId, the rest are collected as server music ids. Both ids go through
     * Integer.parseInt, so a non-numeric id throws NumberFormatException before any request.
     */
    private void deleteItems(final List<PlaylistItem> list, final FinishCallback callback) {
        final DeleteMusicArgu deleteMusicArgu = new DeleteMusicArgu();
        final List<Integer> list2 = new ArrayList<>();
        for (int i = 0; i < list.size(); ++i) {
            final PlaylistItem item = list.get(i);
            if (item.isOldData) {
                AudioListRow.delByID(Integer.parseInt(item.itemId));
            }
            else {
                list2.add(Integer.parseInt(item.musicId));
            }
        }
        // When every selected item was local, the deletion is already complete, so success is
        // reported synchronously without a loading indicator or network call.
        if (list2.size() == 0) {
            if (callback != null) {
                callback.onFinish(true);
            }
            return;
        }
        deleteMusicArgu.setDeleteMusicIds(list2);
        // The loading indicator is hidden first thing in the callback, so it clears on success and
        // on failure alike.
        this.getActivity().showLoading();
        ServiceHub.musicPlaylistService.deleteMusic(deleteMusicArgu, new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(final ServiceResponse serviceResponse, final Exception ex) {
                PlaylistController.this.getActivity().hideLoading();
                // ResponseChecker.check decides success from the response and exception with the
                // given label, and its verdict is passed straight to the callback as true or
                // false.
                if (ResponseChecker.check(PlaylistController.this.getActivity(), serviceResponse, ex, "删除歌曲")) {
                    if (callback != null) {
                        callback.onFinish(true);
                    }
                }
                else if (callback != null) {
                    callback.onFinish(false);
                }
            }
        });
    }

    /**
     * On a successful delete, chains three steps: handleItemsRemoved moves the current position,
     * loadPlaylistMusic reloads the playlist, and the listener is refreshed. Outside tab mode
     * playback is reset before the refresh, and playCurrent runs only when the removed set
     * contained the current item. finishCallback fires only if the reload reported true.
     */
    private void afterRemoveCheck(final List<PlaylistItem> list, final FinishCallback finishCallback, boolean deleted) {
        if (deleted) {
            this.handleItemsRemoved(list, new FinishCallback() {
                @Override
                public void onFinish(final boolean removedCurrent) {
                    PlaylistController.this.loadPlaylistMusic(PlaylistController.this.musicItem, new FinishCallback() {
                        @Override
                        public void onFinish(final boolean reloaded) {
                            if (reloaded) {
                                if (PlaylistController.this.isTabMode()) {
                                    PlaylistController.this.listener.refreshList();
                                }
                                else {
                                    PlaylistController.this.listener.resetPlayback();
                                    PlaylistController.this.listener.refreshList();
                                    if (removedCurrent) {
                                        PlaylistController.this.listener.playCurrent();
                                    }
                                }
                                finishCallback.onFinish(true);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Decides whether the removed items include the current one, matching by contentId, and if so
     * moves the position before the list is reloaded; the callback value tells afterRemoveCheck
     * whether to start playCurrent.
     */
    private void handleItemsRemoved(final List<PlaylistItem> list, final FinishCallback finishCallback) {
        boolean removeCurrent = false;
        final Iterator<PlaylistItem>  iterator = list.iterator();
        while (iterator.hasNext()) {
            final PlaylistItem item = iterator.next();
            // The scan stops at the first removed item that shares the current item's contentId.
            if (this.getNormalItem() != null && item.contentId.equals(this.getNormalItem().contentId)) {
                removeCurrent = true;
                break;
            }
        }
        if (removeCurrent) {
            // Outside tab mode playback stops before the index moves, so the removed item does not
            // keep playing.
            if (!this.isTabMode()) {
                this.listener.stopPlayback();
            }
            // Differing sizes mean at least one item survives and a successor can be chosen; only
            // the counts are compared.
            if (list.size() != this.getNormalItems().size()) {
                // array1 collects every index as a string and array2 the indices of removed items,
                // so after removeAll array1 holds the surviving indices in their original order.
                final List<String> array1 = new ArrayList<>();
                final List<String> array2 = new ArrayList<>();
                String currentIndex = null;
                for (int i = 0; i < this.getNormalItems().size(); ++i) {
                    array1.add(String.valueOf(i));
                    if (this.getNormalItems().get(i).contentId.equals(this.getNormalItem().contentId)) {
                        currentIndex = String.valueOf(i);
                    }
                    final Iterator<PlaylistItem> iterator2 = list.iterator();
                    while (iterator2.hasNext()) {
                        if (iterator2.next().contentId.equals(this.getNormalItems().get(i).contentId)) {
                            array2.add(String.valueOf(i));
                        }
                    }
                }
                // indexOf counts positions in the surviving list; its original index is played.
                // For example, with 5 items, current at 2, and removing 1 and 2, the survivors are
                // [0,3,4]. The first survivor above 2 is 3, at position 1, so item 3 is played. If
                // no survivor comes after the current item, indexOf stays 0 and playback wraps to
                // the first survivor.
                int indexOf = 0;
                array1.removeAll(array2);
                // position of the first remaining item after the removed current one
                for (int j = 0; j < array1.size(); ++j) {
                    if (Integer.parseInt(array1.get(j)) > Integer.parseInt(currentIndex)) {
                        indexOf = j;
                        break;
                    }
                }
                // The index passed is from the pre-removal list; the list itself is reloaded
                // afterwards by afterRemoveCheck. This calls the base implementation directly,
                // bypassing the tab-mode redirect of this class.
                super.setNormalIndexAndPlay(Integer.parseInt(array1.get(indexOf)));
                finishCallback.onFinish(true);
            }
            else if (this.isTabMode()) {
                finishCallback.onFinish(false);
            }
            else {
                this.setNormalItem(null);
                this.setNormalIndex(-1);
                finishCallback.onFinish(true);
            }
        }
        else {
            // The current item survived, so false keeps afterRemoveCheck from restarting playback.
            finishCallback.onFinish(false);
        }
    }

    @Override
    public void setPlayingTitle(String title)
    {
        // Sends a play record with the current playlist id, the current item's musicId, the given
        // title and the play mode; getMusicItem and getNormalItem must both be non-null here. The
        // response is ignored.
        PlayRecordArgu argu =new PlayRecordArgu(getMusicItem().musicPlaylistId, getNormalItem().musicId, title, getPlayMode());
        ServiceHub.musicPlaylistService.addPlayRecord(argu, new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response, Exception ex) {
            }
        });
    }

    @Override
    public void loadItems(int offset, int limit, final boolean blocking, final FinishCallback finishCallback) {
        if (blocking) {
            this.getActivity().showLoading();
        }
        ServiceHub.socialService.getUserRecords(AppContext.session.user.userId, offset, limit, new ResponseCallback<UserRecordResponse>() {
            @Override
            public void onResponse(final UserRecordResponse userRecordResponse, final Exception ex) {
                if (blocking) {
                    PlaylistController.this.getActivity().hideLoading();
                }
                // The clear happens before the success check, so a failed first page also leaves
                // the tab list empty.
                if (offset == 0) {
                    PlaylistController.this.getTabulatedItems().clear();
                }
                // Captured after the clear so the code below can tell whether the current lesson
                // is present in the freshly loaded items.
                final PlaylistItem current = PlaylistController.this.getTabulatedItem();
                if (ResponseChecker.check(PlaylistController.this.getActivity(), userRecordResponse, ex, ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_hqydjl))) {
                    if (userRecordResponse.records != null) {
                        int added = 0;
                        final Iterator<SUserUsageRecord> iterator = userRecordResponse.records.iterator();
                        while (iterator.hasNext()) {
                            final SUserUsageRecord sUserUsageRecord = iterator.next();
                            // Records with dubbing are skipped entirely and do not count toward
                            // added.
                            if (sUserUsageRecord.hasDubbing) {
                                continue;
                            }
                            final PlaylistItem item = new PlaylistItem();
                            item.contentType = eContentType.EduLesson;
                            // Audio is preferred over video, and plyUrls refers to the same list
                            // as the chosen source. Duration is read only from a locally cached
                            // file and kept only when positive; for example 125000 ms is stored as
                            // 02:05.
                            if (sUserUsageRecord.hasAudio && sUserUsageRecord.audioUrl != null) {
                                item.musicUrls = new ArrayList<String>();
                                item.musicUrls.add(sUserUsageRecord.audioUrl);
                                final String localPath = AppContext.mediaCache.getLocalPath(sUserUsageRecord.audioUrl);
                                if (localPath != null) {
                                    final int duration = CommonUtils.getDuration(localPath);
                                    if (duration > 0) {
                                        item.setDuration(TimeFormat.formatDuration(duration));
                                    }
                                }
                                item.plyUrls = item.musicUrls;
                            }
                            else if (sUserUsageRecord.hasVideo && sUserUsageRecord.videoUrl != null) {
                                item.musicVideoUrls = new ArrayList<String>();
                                item.musicVideoUrls.add(sUserUsageRecord.videoUrl);
                                final String localPath = AppContext.mediaCache.getLocalPath(sUserUsageRecord.videoUrl);
                                if (localPath != null) {
                                    final int duration = CommonUtils.getDuration(localPath);
                                    if (duration > 0) {
                                        item.setDuration(TimeFormat.formatDuration(duration));
                                    }
                                }
                                item.plyUrls = item.musicVideoUrls;
                            }
                            item.snapshotUrl = sUserUsageRecord.lessonCover;
                            item.sourceTitle = sUserUsageRecord.mediaTitle;
                            item.lessonTitle = sUserUsageRecord.lessonTitle;
                            item.musicName = sUserUsageRecord.lessonTitle;
                            item.index = PlaylistController.this.getItemCount();
                            item.contentId = sUserUsageRecord.lessonId;
                            item.lessonId = sUserUsageRecord.lessonId;
                            item.bookTitle = sUserUsageRecord.mediaTitle;
                            // Items that ended up with no playable URL are dropped after being
                            // built and do not count toward added.
                            if (item.plyUrls == null || item.plyUrls.isEmpty()) {
                                continue;
                            }
                            ++added;
                            PlaylistController.this.addTabulatedItem(item);
                        }
                        // Searches the whole tab list for the captured lessonId; on later pages
                        // that list also includes earlier pages.
                        boolean found = false;
                        final Iterator<PlaylistItem> iterator2 = PlaylistController.this.getTabulatedItems().iterator();
                        while (iterator2.hasNext()) {
                            final PlaylistItem loadedItem = iterator2.next();
                            if (current != null && current.lessonId.equals(loadedItem.lessonId)) {
                                found = true;
                                break;
                            }
                        }
                        if (PlaylistController.this.listener != null) {
                            // The current lesson disappeared: selection and index are cleared,
                            // playback is stopped and reset, a new item is selected by
                            // selectTabulatedItem, and playback starts again.
                            if (current != null && !found) {
                                PlaylistController.this.setTabulatedItem(null);
                                PlaylistController.this.setTabIndexAndPlay(-1);
                                PlaylistController.this.listener.stopPlayback();
                                PlaylistController.this.listener.resetPlayback();
                                PlaylistController.this.selectTabulatedItem();
                                PlaylistController.this.listener.startPlayback();
                            }
                            else if (PlaylistController.this.getTabulatedItem() != null) {
                                int i = -1;
                                for (int index = 0; index < PlaylistController.this.getTabulatedItems().size(); ++index) {
                                    if (PlaylistController.this.getTabulatedItems().get(index).lessonId.equals(PlaylistController.this.getTabulatedItem().lessonId)) {
                                        i = index;
                                    }
                                }
                                if (i > -1) {
                                    PlaylistController.this.setTabIndex(i);
                                }
                            }
                            PlaylistController.this.listener.onRecordsLoaded(offset == 0);
                        }
                        // Reflects only this page, so a later page that adds nothing sets
                        // hasRecords to false even when earlier pages had items.
                        PlaylistController.this.hasRecords = (added > 0);
                        if (PlaylistController.this.pager != null) {
                            // The pager is told the load succeeded, that the end was reached when
                            // this page added nothing, and the limit used.
                            PlaylistController.this.pager.onPageLoaded(true, added == 0, limit);
                        }
                        finishCallback.onFinish(true);
                    }
                    else {
                        // A null record list on the first page drops the current item and stops
                        // playback when a listener is attached.
                        if (current != null && offset == 0) {
                            PlaylistController.this.setTabulatedItem(null);
                            PlaylistController.this.setTabIndexAndPlay(-1);
                            if (PlaylistController.this.listener != null) {
                                PlaylistController.this.listener.stopPlayback();
                                PlaylistController.this.listener.resetPlayback();
                            }
                        }
                        if (PlaylistController.this.listener != null) {
                            PlaylistController.this.listener.onRecordsLoaded(offset == 0);
                        }
                        PlaylistController.this.hasRecords = false;
                        if (PlaylistController.this.pager != null) {
                            PlaylistController.this.pager.onPageLoaded(true, true, limit);
                        }
                        finishCallback.onFinish(true);
                    }
                }
                else if (ex != null) {
                    if (PlaylistController.this.listener != null) {
                        PlaylistController.this.listener.onRecordsLoaded(offset == 0);
                    }
                    PlaylistController.this.hasRecords = false;
                    if (PlaylistController.this.pager != null) {
                        PlaylistController.this.pager.onPageLoaded(false, true, limit);
                    }
                    finishCallback.onFinish(false);
                }
                else {
                    if (PlaylistController.this.listener != null) {
                        PlaylistController.this.listener.onRecordsLoaded(offset == 0);
                    }
                    PlaylistController.this.hasRecords = false;
                    if (PlaylistController.this.pager != null) {
                        PlaylistController.this.pager.onPageLoaded(false, true, limit);
                    }
                    finishCallback.onFinish(false);
                }
            }
        });
    }

    @Override
    public void addLessons(List<SSimpleLesson> lessons, String title, String sourceTitle, Context context, boolean autoPlay) {
        List<PlaylistItem> list = new ArrayList<>();
        for (SSimpleLesson simpleLesson : lessons)
        {
            PlaylistItem item = createItem(simpleLesson.lessonId, eContentType.EduLesson, sourceTitle);
            list.add(item);
        }
        addItemsToPlaylist(list);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.description_wdtd);
    }

    @Override
    public void refresh() {
    }

    /**
     * Resets paging and reloads records without blocking, while play history loads at the same
     * time; finishCallback is handed to both requests, so it can be called once for each.
     */
    public void refreshRecords(FinishCallback finishCallback) {
        if (this.pager != null) {
            this.pager.reset();
        }
        this.loadItems((this.pager == null) ? 0 : this.pager.offset, (this.pager == null) ? 39 : this.pager.pageSize, false, finishCallback);
        this.loadPlayHistory(finishCallback);
    }

    /**
     * With autoPlay the pager is reset and records load in blocking mode, leaving ownerUserId
     * unchanged. Otherwise the user id is stored, and a null id returns without loading history or
     * calling finishCallback.
     */
    public void reloadWithKeyword(String userId, boolean autoPlay, FinishCallback finishCallback) {
        this.setAutoPlay(autoPlay);
        if (autoPlay) {
            if (this.pager != null) {
                this.pager.reset();
            }
            this.loadItems((this.pager == null) ? 0 : this.pager.offset, (this.pager == null) ? 39 : this.pager.pageSize, true, finishCallback);
            return;
        }
        this.ownerUserId = userId;
        if (userId == null) {
            return;
        }
        this.loadPlayHistory(finishCallback);
    }

    /**
     * The loading indicator is shown under the same condition that handleMusicResponse uses to
     * hide it: an empty list while autoPlay is off.
     */
    public void loadPlaylistMusic(MusicPlaylistItem musicPlaylistItem, FinishCallback finishCallback)
    {
        if (this.getNormalItems().isEmpty() && !this.isAutoPlay()) {
            this.getActivity().showLoading();
        }
        ServiceHub.musicPlaylistService.getMusics(musicPlaylistItem.musicPlaylistId,new ResponseCallback<MusicResponse>() {
            @Override
            public void onResponse(final MusicResponse musicResponse, final Exception ex) {
                PlaylistController.this.handleMusicResponse(finishCallback, musicResponse, ex);
            }
        });
    }

    /**
     * Handles three outcomes: a non-empty list replaces the normal items, a first empty result
     * starts the local import, and a later empty result clears the list.
     */
    private void handleMusicResponse(final FinishCallback finishCallback, final MusicResponse musicResponse, final Exception ex) {
        this.musicAdded = false;
        if (this.getNormalItems().isEmpty() && !this.isAutoPlay()) {
            this.getActivity().hideLoading();
        }
        if (ResponseChecker.check(this.getActivity(), musicResponse, ex, "歌单的音乐")) {
            // The list is cleared before filling, so each reload replaces it wholesale rather than
            // merging.
            this.clearNormalItems();
            if (musicResponse.musics != null && !musicResponse.musics.isEmpty()) {
                this.loaded = true;
                this.appendNormalItems(musicResponse.musics);
                // An existing current item is kept and its index located again by contentId; if it
                // is no longer present, the index is left as it was.
                if (super.getNormalItem() != null) {
                    for (int i = 0; i < this.getNormalItems().size(); ++i) {
                        if (this.getNormalItems().get(i).contentId.equals(this.getNormalItem().contentId)) {
                            super.setNormalIndex(i);
                            break;
                        }
                    }
                }
                else {
                    this.selectNormalItem();
                }
                if (finishCallback != null) {
                    finishCallback.onFinish(true);
                }
                if (this.listener != null) {
                    this.listener.refreshList();
                    // Consumes the flag set in setPlaylists, so playback starts on its own only
                    // for the first add into an empty list.
                    if (this.pendingReload) {
                        this.pendingReload = false;
                        this.loaded = true;
                        this.listener.startPlayback();
                    }
                }
            }
            else if (!this.loaded) {
                this.syncLocalMusic(new FinishCallback() {
                    @Override
                    public void onFinish(final boolean imported) {
                        PlaylistController.this.loaded = true;
                        if (imported) {
                            PlaylistController.this.loadPlayHistory(finishCallback);
                        }
                        else {
                            if (finishCallback != null) {
                                finishCallback.onFinish(true);
                            }
                            if (PlaylistController.this.listener != null) {
                                PlaylistController.this.listener.refreshList();
                            }
                        }
                    }
                });
            }
            else {
                this.clearNormalItems();
                if (finishCallback != null) {
                    finishCallback.onFinish(true);
                }
                if (this.listener != null) {
                    this.listener.refreshList();
                }
            }
        }
        else {
            this.clearNormalItems();
            if (finishCallback != null) {
                finishCallback.onFinish(false);
            }
        }
    }

    public void loadPlayHistory(FinishCallback finishCallback)
    {
        // Uses the same show and hide condition as loadPlaylistMusic, paired with
        // handlePlayHistory.
        if (this.getNormalItems().isEmpty() && !this.isAutoPlay()) {
            this.getActivity().showLoading();
        }
        ServiceHub.musicPlaylistService.getPlayHistory(new ResponseCallback<MusicPlayHistoryResponse>() {
                @Override
                public void onResponse(final MusicPlayHistoryResponse musicPlayHistoryResponse, final Exception ex) {
                    PlaylistController.this.handlePlayHistory(finishCallback, musicPlayHistoryResponse, ex);
                }
        });
    }

    private void handlePlayHistory(final FinishCallback finishCallback, final MusicPlayHistoryResponse musicPlayHistoryResponse, final Exception ex) {
        if (this.getNormalItems().isEmpty() && !this.isAutoPlay()) {
            this.getActivity().hideLoading();
        }
        if (ResponseChecker.check(this.getActivity(), musicPlayHistoryResponse, ex, "播放历史")) {
            // Playback is stopped and reset only outside tab mode, when there is a current item
            // and the history's music is absent or has a different contentId.
            if (super.getNormalItem() != null && (musicPlayHistoryResponse.music == null || !super.getNormalItem().contentId.equals(musicPlayHistoryResponse.music.contentId)) && !this.isTabMode()) {
                this.listener.stopPlayback();
                this.listener.resetPlayback();
            }
            // The history's music becomes both the current and the previous item, even when it is
            // null.
            super.setNormalItem(musicPlayHistoryResponse.music);
            this.setPreviousItem(musicPlayHistoryResponse.music);
            if (musicPlayHistoryResponse.musicPlaylist != null) {
                // A playlist flagged hasAll is used directly; otherwise the full playlist list is
                // fetched, stored through replaceMusicItems, and its first hasAll entry is loaded.
                if (musicPlayHistoryResponse.musicPlaylist.hasAll) {
                    this.setMusicItem(musicPlayHistoryResponse.musicPlaylist);
                    this.loadPlaylistMusic(this.getMusicItem(), finishCallback);
                }
                else {
                    ServiceHub.musicPlaylistService.getMusicPlaylists(new ResponseCallback<MusicPlaylistResponse>() {
                        @Override
                        public void onResponse(final MusicPlaylistResponse musicPlaylistResponse, final Exception ex) {
                            if (ResponseChecker.check(PlaylistController.this.getActivity(), musicPlaylistResponse, ex, "获取歌单列表")) {
                                PlaylistController.this.replaceMusicItems(musicPlaylistResponse.musicPlaylists);
                                MusicPlaylistItem setMusicItem = null;
                                final Iterator<MusicPlaylistItem> iterator = musicPlaylistResponse.musicPlaylists.iterator();
                                while (iterator.hasNext()) {
                                    final MusicPlaylistItem musicPlaylistItem = iterator.next();
                                    if (musicPlaylistItem.hasAll) {
                                        setMusicItem = musicPlaylistItem;
                                        break;
                                    }
                                }
                                if (setMusicItem != null) {
                                    PlaylistController.this.setMusicItem(setMusicItem);
                                    PlaylistController.this.loadPlaylistMusic(PlaylistController.this.getMusicItem(), finishCallback);
                                }
                            }
                        }
                    });
                }
            }
        }
        else if (finishCallback != null) {
            finishCallback.onFinish(false);
        }
    }

    @Override
    public void setPlaylists(List<MusicPlaylistItem> musicPlaylistItems, List<PlaylistItem> playlistItems, FinishCallback finishCallback) {
        // An empty item list reports false at once, before any request is made.
        if (playlistItems.isEmpty()) {
            finishCallback.onFinish(false);
            return;
        }
        // The items are copied so the request sends the list as it was at call time.
        final List<PlaylistItem> list = new ArrayList<>(playlistItems);
        this.getActivity().showLoading();
        // Computed before the request, while the list still shows whether it was empty;
        // handleMusicResponse reads it after the reload.
        this.pendingReload = (this.getNormalItems().isEmpty() && !this.musicAdded && !this.isTabMode());
        ServiceHub.musicPlaylistService.getMusicPlaylists(new ResponseCallback<MusicPlaylistResponse>() {
            @Override
            public void onResponse(final MusicPlaylistResponse musicPlaylistResponse, final Exception ex) {
                handlePlaylistsForAdd(list, playlistItems, finishCallback, musicPlaylistResponse, ex);
            }
        });
    }

    /**
     * The first playlist flagged hasAll is the target, and the copied items are posted to it by
     * its id. When no playlist has the flag, loading is hidden and false reported.
     */
    private void handlePlaylistsForAdd(final List<PlaylistItem> list, final List<PlaylistItem> items, final FinishCallback finishCallback, final MusicPlaylistResponse musicPlaylistResponse, final Exception ex) {
        if (ResponseChecker.check(this.getActivity(), musicPlaylistResponse, ex, "获取歌单列表")) {
            MusicPlaylistItem musicPlaylistItem = null;
            for (final MusicPlaylistItem musicPlaylistItem2 : musicPlaylistResponse.musicPlaylists) {
                if (musicPlaylistItem2.hasAll) {
                    musicPlaylistItem = musicPlaylistItem2;
                    break;
                }
            }
            if (musicPlaylistItem != null) {
                final List<Integer> list2 = new ArrayList<Integer>();
                list2.add(musicPlaylistItem.musicPlaylistId);
                final AddMusicArgu argu = new AddMusicArgu(list2, list);
                ServiceHub.musicPlaylistService.addMusic(argu, new ResponseCallback<AddMusicResponse>() {
                    @Override
                    public void onResponse(final AddMusicResponse addMusicResponse, final Exception ex) {
                        handleAddMusicResponse(items, finishCallback, addMusicResponse, ex);
                    }
                });
            }
            else {
                this.getActivity().hideLoading();
                if (finishCallback != null) {
                    finishCallback.onFinish(false);
                }
            }
        }
        else {
            this.getActivity().hideLoading();
        }
    }

    /**
     * A checked success always sets musicAdded. Duplicates are listed in a dialog, each name
     * wrapped in 《》. The callback still gets true when at least one item was new, by count: with 3
     * items and 1 duplicate it fires, and with 2 items and 2 duplicates it does not.
     */
    private void handleAddMusicResponse(final List<PlaylistItem> list, final FinishCallback finishCallback, final AddMusicResponse addMusicResponse, final Exception ex) {
        this.getActivity().hideLoading();
        if (ResponseChecker.check(this.getActivity(), addMusicResponse, ex, "添加音乐到歌单")) {
            this.musicAdded = true;
            if (addMusicResponse.repetitionMusics == null || addMusicResponse.repetitionMusics.isEmpty()) {
                if (finishCallback != null) {
                    finishCallback.onFinish(true);
                }
            }
            else {
                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < addMusicResponse.repetitionMusics.size(); ++i) {
                    sb.append("《");
                    sb.append(addMusicResponse.repetitionMusics.get(i).musicName);
                    sb.append("》");
                }
                final MessageDialog build = new MessageDialog.Builder(this.getActivity()).setTitle(ResourceUtil.getString(com.quanevan.tyty.common.R.string.title_t_shi)).setMessage(String.format(ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_add_music_fail), sb)).build();
                build.show();
                if (addMusicResponse.repetitionMusics.size() != list.size() && finishCallback != null) {
                    finishCallback.onFinish(true);
                }
            }
        }
        else if (finishCallback != null) {
            finishCallback.onFinish(false);
        }
    }

    /**
     * On success the current playlist is reloaded and the listener told about the addition; on
     * failure a toast is shown.
     */
    private void onShareAdded(final boolean added) {
        if (added) {
            this.loadPlaylistMusic(this.musicItem, new FinishCallback() {
                @Override
                public void onFinish(final boolean reloaded) {
                    PlaylistController.this.refreshAdapter(reloaded);
                }
            });
        }
        else {
            ToastUtils.show(this.getActivity(), ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_add_failed));
        }
    }

    /**
     * The listener is notified whatever the reload outcome was.
     */
    private void refreshAdapter(final boolean reloaded) {
        this.listener.onMusicAdded();
    }

    /**
     * Reads the local audio rows stored for ownerUserId and imports them with no target playlist
     * ids; no rows means false at once. The last played item is stored in UserConfig under
     * "lastMusic" for the signed-in user as JSON, and the row with the same contentId gets its
     * saved current_time as broadcastPace.
     */
    private void syncLocalMusic(final FinishCallback f) {
        final ArrayList<AudioListRow> byUserID = AudioListRow.queryByUserId(ownerUserId);
        if (!byUserID.isEmpty()) {
            final List<PlaylistItem> list = new ArrayList<>();
            final String lastMusicJson = UserConfig.getString(this.getActivity(), "lastMusic", AppContext.session.user.userId);
            final PlaylistItem playlistItem = JsonUtils.fromJson(lastMusicJson, PlaylistItem.class);
            for (final AudioListRow audioListRow : byUserID) {
                final PlaylistItem playlistItem2 = new PlaylistItem();
                if (playlistItem != null && audioListRow.contentId.equals(playlistItem.contentId)) {
                    playlistItem2.broadcastPace = playlistItem.current_time;
                }
                playlistItem2.contentId = audioListRow.contentId;
                playlistItem2.contentType = audioListRow.contentType;
                playlistItem2.sourceTitle = audioListRow.bookTitle;
                list.add(playlistItem2);
            }
            final AddMusicArgu body = new AddMusicArgu(null, list);
            ServiceHub.musicPlaylistService.importMusic(body, new ResponseCallback<AddMusicResponse>() {
                @Override
                public void onResponse(final AddMusicResponse addMusicResponse, final Exception ex) {
                    // resetNormal runs whether the import succeeded or not. f reports whether the
                    // import succeeded.
                    PlaylistController.this.resetNormal();
                    if (ResponseChecker.check(PlaylistController.this.getActivity(), addMusicResponse, ex, "初始化歌曲")) {
                        f.onFinish(true);
                    }
                    else {
                        f.onFinish(false);
                    }
                }
            });
        }
        else
            f.onFinish(false);
    }

    /**
     * Returns musicAdded, which is true only between a successful add and the next music reload.
     */
    @Override
    public boolean isShuffled() {
        return this.musicAdded;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    public void setPager(final PagedLoader<PlaylistItem> pager) {
        this.pager = pager;
    }

    public PagedLoader<PlaylistItem> getPager() {
        return this.pager;
    }

    /**
     * Written only by loadItems, and describes the most recent page only.
     */
    boolean hasRecords = false;

    @Override
    public void addTabulatedItems(List<PlaylistItem> items, FinishCallback callback) {
        // Tabulated additions use the same server add path, with a null playlist list that
        // setPlaylists does not read.
        this.setPlaylists(null, items, callback);
    }

    @Override
    public void removeItems(List<PlaylistItem> items, FinishCallback callback) {
        this.deleteSelected(items, callback);
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    public boolean hasRecords(){return hasRecords;}

    @Override
    public void resetNormal() {
        super.resetNormal();
        AudioListRow.delByUserID(this.ownerUserId);
        if (this.listener != null) {
            this.listener.refreshList();
        }
    }

    @Override
    public int getNormalIndex()
    {
        // In tab mode the position comes from the tab index, so callers read the index of
        // whichever list is active.
        if (isTabMode()) return getTabIndex();
        return super.getNormalIndex();
    }

    @Override
    public void setNormalIndexAndPlay(final int normalIndex) {
        // Routes to the tab list in tab mode; handleItemsRemoved calls the base method directly to
        // skip this redirect.
        if (isTabMode()){ this.setTabIndexAndPlay(normalIndex); }
        else { super.setNormalIndexAndPlay(normalIndex); }
    }

    @Override
    public PlaylistItem getNormalItem() {
        // In tab mode the tabulated item is returned, so contentId matching elsewhere uses the tab
        // selection.
        if (isTabMode()) return this.getTabulatedItem();
        return super.getNormalItem();
    }

    @Override
    public void shareSingle(Context context, SShare sShare, FinishCallback callback)
    {
        // The callback gets true before the add request is even sent, so it does not reflect
        // whether the add succeeded.
        if (callback != null) {
            callback.onFinish(true);
        }
        List<PlaylistItem> list = new ArrayList<>();
        if (sShare.contentType == eContentType.EduLesson){
            list.add(createItem(sShare.lessonId, sShare.contentType, sShare.title) );
        }
        else{
            list.add(createItem( sShare.mediaId, sShare.contentType, sShare.title ));
        }
        addItemsToPlaylist( list);
    }
}
