/*
 * Turns shares or book lessons into PlaylistItems and sends them in one importMusic call with no
 * playlist given, so they go to the user's own playlist. add, addAll and addLessons all end in
 * addShares, which drops null shares, and onAdded reports the reply with a toast and through the
 * callback.
 */
package com.quanevan.tyty.inst.app;

import android.app.Activity;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.musicplaylist.AddMusicArgu;
import com.quanevan.service.social.model.musicplaylist.AddMusicResponse;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.ToastUtils;
import callback.FinishCallback;
import resources.ResourceUtil;

/**
 * 全局的“我的歌单”：选课页等处把内容加进用户的歌单（服务器上的默认歌单）。
 */
public class PlaylistHolder {
    /**
     * The one instance that callers outside reach.
     */
    public static final PlaylistHolder shared = new PlaylistHolder();

    public final Playlist playlist = new Playlist();

    /**
     * The user's own playlist. Lessons are kept by lessonId, everything else by mediaId.
     */
    public static class Playlist {
        /** callback hears whether the share was added. */
        public void add(SShare share, Activity activity, FinishCallback callback) {
            List<SShare> shares = new ArrayList<>();
            shares.add(share);
            // A single share goes through the same path as a list of one.
            addShares(shares, activity, callback);
        }

        /** callback hears whether the shares were added. */
        public void addAll(List<SShare> shares, Activity activity, FinishCallback callback) {
            addShares(shares, activity, callback);
        }

        /** Lessons picked from a book, under the book's title; callback hears whether they were added. */
        public void addLessons(Collection<SSimpleLesson> lessons, String bookTitle, Activity activity, FinishCallback callback) {
            List<SShare> shares = new ArrayList<>();
            for (SSimpleLesson lesson : lessons) {
                SShare share = new SShare();
                share.contentType = eContentType.EduLesson;
                share.lessonId = lesson.lessonId;
                // Every lesson takes the book's title, which becomes the item's sourceTitle in
                // toItem.
                share.title = bookTitle;
                shares.add(share);
            }
            addShares(shares, activity, callback);
        }

        private void addShares(List<SShare> shares, Activity activity, FinishCallback callback) {
            List<PlaylistItem> items = new ArrayList<>();
            for (SShare share : shares) {
                // Null shares are skipped, so a list of only nulls counts as empty.
                if (share != null) {
                    items.add(toItem(share));
                }
            }
            // With nothing to add, no request is sent and no toast is shown. The callback hears
            // false.
            if (items.isEmpty()) {
                if (callback != null) {
                    callback.onFinish(false);
                }
                return;
            }
            // 不指定歌单：加到用户自己的歌单
            ServiceHub.musicPlaylistService.importMusic(new AddMusicArgu(null, items),
                    (response, e) -> onAdded(activity, callback, response, e));
        }

        private static void onAdded(Activity activity, FinishCallback callback, AddMusicResponse response, Exception e) {
            // check decides success from the response and the error. The string is passed in for
            // its failure message.
            boolean success = ResponseChecker.check(activity, response, e,
                    ResourceUtil.getString(R.string.area_g2_add_to_playlist));
            if (success) {
                // Success with duplicates still reports true to the callback. Only the toast
                // changes: the duplicate names are joined with "、", so two of them read "A、B" in
                // the description_add_music_fail text.
                if (response.repetitionMusics != null && !response.repetitionMusics.isEmpty()) {
                    StringBuilder names = new StringBuilder();
                    for (PlaylistItem item : response.repetitionMusics) {
                        if (names.length() > 0) {
                            names.append("、");
                        }
                        names.append(item.musicName);
                    }
                    ToastUtils.show(activity, String.format(ResourceUtil.getString(R.string.description_add_music_fail), names));
                } else {
                    ToastUtils.show(activity, ResourceUtil.getString(R.string.description_happy_listening_add_success));
                }
            }
            if (callback != null) {
                callback.onFinish(success);
            }
        }

        private static PlaylistItem toItem(SShare share) {
            PlaylistItem item = new PlaylistItem();
            // Lessons are identified by lessonId, and every other content type by mediaId.
            item.contentId = share.contentType == eContentType.EduLesson ? share.lessonId : share.mediaId;
            item.contentType = share.contentType;
            item.sourceTitle = share.title;
            return item;
        }
    }
}
