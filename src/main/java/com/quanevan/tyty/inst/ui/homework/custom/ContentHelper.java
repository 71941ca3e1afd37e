/*
 * Static helpers for content pages: find a page item of a given file type, load images and
 * thumbnails, start video playback, and get a local path for audio. Item lookup scans the whole
 * item list and keeps the last match. The video and audio helpers handle local files directly,
 * playing them whatever the transcode flag says or handing back their path without the downloader.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SPageItem;
import com.quanevan.tyty.common.activity.TxVideoPLayerActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import app.common.CacheFiles;
import app.common.ToastUtils;
import callback.BiCallback;
import image.ImageLoader;

/**
 * 作品页面内容的小工具：取页面里某种类型的条目、显示图片、播放视频、下载音频。
 */
public class ContentHelper {

    /** 第 pageIndex 页里最后一个 fileType 条目；没有时给一个空条目，不返回 null */
    public static SPageItem getPageItem(SAgcContent content, int pageIndex, eFileType fileType) {
        SPageItem found = null;
        // A missing content or page list, or a negative or out-of-range index, yields the empty
        // item, so callers can read its fields without a null check.
        if (content != null && content.pages != null && pageIndex >= 0 && pageIndex < content.pages.size()) {
            found = findItem(content.pages.get(pageIndex), fileType);
        }
        return found != null ? found : new SPageItem();
    }

    /** 页面里最后一个 fileType 条目；没有时为 null */
    public static SPageItem findItem(SContentPage page, eFileType fileType) {
        SPageItem found = null;
        if (page != null && page.items != null) {
            for (SPageItem item : page.items) {
                // Scanning continues after a match, so with two image items the second one wins;
                // null items are skipped.
                if (item != null && item.fileType == fileType) {
                    found = item;
                }
            }
        }
        return found;
    }

    public static void loadImage(String url, ImageView view) {
        ImageLoader.load(url, view);
    }

    public static void loadThumbnail(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url shows a fixed placeholder drawable instead of loading.
            view.setImageResource(R.drawable.ls_type_frequency_bg);
        } else {
            ImageLoader.load(url, view);
        }
    }

    /** 网上的视频转码完成才能播；本地视频直接播 */
    public static void playVideo(Activity activity, String url, boolean transcodeDone) {
        if (TextUtils.isEmpty(url)) return;
        // A remote url that is not yet transcoded shows a toast and returns.
        if (!transcodeDone && !CacheFiles.isLocal(url)) {
            ToastUtils.show(activity, R.string.g1_video_transcoding);
            return;
        }
        TxVideoPLayerActivity.start(activity, null, url, null, null, null, null);
    }

    /** 只有一个音频条目的页面 */
    public static boolean isAudioPage(SContentPage page) {
        // True only for exactly one non-null item of type PageAudio; a page with audio plus any
        // other item gives false.
        return page != null && page.items != null && page.items.size() == 1 && page.items.get(0) != null
                && page.items.get(0).fileType == eFileType.PageAudio;
    }

    public static boolean hasVideo(SContentPage page) {
        return page != null && page.hasPageVideo();
    }

    /** 下载网上的音频，回调（是否成功, 本地路径）；本地文件直接回调 */
    public static void downloadAudio(String url, BiCallback<Boolean, String> callback) {
        if (CacheFiles.isLocal(url)) {
            // A local path is passed straight back as a success.
            callback.call(Boolean.TRUE, url);
            return;
        }
        // Passes on the downloader's success flag with the result's local path, or null when there
        // is no result.
        AppContext.downloader.download(url, eDownloadQuene.priority, null, null,
                (success, result) -> callback.call(success, result != null ? result.localPath : null));
    }
}
