/*
 * Holds the remark being edited together with its audio, video and image lists. setContent
 * replaces the content and rebuilds the audio list from its "audio" medias, while videos and
 * images are filled through their getters. Before submitting, uploadMedia drops items marked
 * cancelUpload and uploads local files one at a time, in order. It swaps each path for the
 * returned URL and finally rewrites content.medias as audios, then videos, then images.
 */
package com.quanevan.tyty.inst.ui.course.remark;

import android.app.Activity;
import android.text.TextUtils;

import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.LectureRemarkContent;
import com.quanevan.service.social.model.course.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import callback.FinishCallback;

/**
 * 一条课堂点评正在编辑的内容：点评本身（文字、各项星级），以及要带上的语音、视频、图片。
 */
public class RemarkData {
    /**
     * Never null, because setContent replaces null with an empty content.
     */
    private LectureRemarkContent content = new LectureRemarkContent();
    private final List<MediaItem> audios = new ArrayList<>();
    private final List<MediaItem> videos = new ArrayList<>();
    private final List<MediaItem> images = new ArrayList<>();

    public LectureRemarkContent getContent() {
        return content;
    }

    public void setContent(LectureRemarkContent content) {
        this.content = content != null ? content : new LectureRemarkContent();
        // Only the audio list is rebuilt; videos and images keep whatever they held.
        audios.clear();
        if (this.content.medias != null) {
            for (MediaItem item : this.content.medias) {
                if ("audio".equals(item.fileType)) {
                    audios.add(item);
                }
            }
        }
    }

    public List<MediaItem> getAudios() {
        return audios;
    }

    public List<MediaItem> getVideos() {
        return videos;
    }

    public List<MediaItem> getImages() {
        return images;
    }

    /** 录好的语音只留一段。 */
    public void addAudio(String path) {
        // Cleared first, so an empty or null path leaves no audio at all.
        audios.clear();
        if (!TextUtils.isEmpty(path)) {
            audios.add(new MediaItem("", path, "audio"));
        }
    }

    public void setRemarkText(String text) {
        content.content = text;
    }

    /**
     * 去掉不带的视频、图片，把还在本机的文件逐个上传，地址换成上传后的地址。
     * 全部传好时 callback 得到 true；有一个失败就停下，得到 false。
     */
    public void uploadMedia(Activity activity, FinishCallback callback) {
        List<MediaItem> pending = new ArrayList<>();
        // The three lists are walked in this order, so uploads happen in this order too.
        for (List<MediaItem> list : new List[]{audios, videos, images}) {
            Iterator<MediaItem> it = list.iterator();
            while (it.hasNext()) {
                MediaItem item = it.next();
                if (item.cancelUpload) {
                    // Removed through the iterator so the list can shrink while it is being
                    // walked.
                    it.remove();
                } else if (isLocal(item.mediaUrl)) {
                    pending.add(item);
                }
            }
        }
        uploadNext(pending, 0, callback);
    }

    private static boolean isLocal(String path) {
        return !TextUtils.isEmpty(path) && !path.startsWith("http://") && !path.startsWith("https://") && new File(path).exists();
    }

    private void uploadNext(List<MediaItem> pending, int index, FinishCallback callback) {
        // Past the last pending item: medias is rebuilt from the three lists, so dropped items
        // leave and uploaded ones carry their new URLs.
        if (index >= pending.size()) {
            content.medias = new ArrayList<>(audios);
            content.medias.addAll(videos);
            content.medias.addAll(images);
            callback.onFinish(true);
            return;
        }
        MediaItem item = pending.get(index);
        ServiceHub.uploadService.upload(item.mediaUrl, null, (success, url) -> {
            if (!success) {
                // Stops at the first failure; earlier items keep their new URLs, and
                // content.medias is left as it was.
                callback.onFinish(false);
                return;
            }
            item.mediaUrl = url;
            // The next upload starts only from inside this callback, so uploads run strictly one
            // after another.
            uploadNext(pending, index + 1, callback);
        });
    }
}
