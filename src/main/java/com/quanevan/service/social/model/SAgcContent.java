/*
 * Original content model that can be built from photos, a drawing or a video, and turned into an
 * SLesson for playback. createPhotoAgc and createDrawAgc set up pages on the instance they are
 * called on and return it for chaining, while createVideoAgc is static and makes a new instance.
 * toLesson reads pages, agcVideo and agcAudio and flattens them into per-page lists. Before
 * upload, item addresses may be local paths; SAgcVideo.getUrl chooses between a local path and an
 * uploaded URL.
 */
package com.quanevan.service.social.model;

import android.text.TextUtils;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.media.model.SLesson;
import com.quanevan.service.media.model.eFileType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 原创内容（AGC）：若干页图文，或一段视频，或一段分段的音频。
 * 本地新建的内容在上传前，各项的地址是本地路径。
 */
public class SAgcContent implements Serializable {
    public String id;
    public String title;
    public eContentType contentType;
    public eAgcType agcType;
    public String createdDate;
    /** 内容的版本，修改后增加；本地缓存按它判断是否过期 */
    public int version;
    public List<SContentPage> pages;
    public SAgcVideo agcVideo;
    public SAgcAudio agcAudio;

    /** 每张照片一页 */
    public SAgcContent createPhotoAgc(List<String> photoPaths) {
        contentType = eContentType.Agc;
        pages = new ArrayList<>();
        if (photoPaths != null) {
            for (String path : photoPaths) {
                SContentPage page = new SContentPage();
                page.items = new ArrayList<>();
                page.items.add(new SPageItem(eFileType.PagePhoto, path));
                pages.add(page);
            }
        }
        return this;
    }

    /** 画板作品一页：背景、笔迹和合成后的图片分开保存 */
    public SAgcContent createDrawAgc(String background, String drawing, String imagePath) {
        contentType = eContentType.Agc;
        SContentPage page = new SContentPage();
        page.items = new ArrayList<>();
        page.items.add(new SPageItem(eFileType.PagePhoto, background));
        page.items.add(new SPageItem(eFileType.PagePhotoRenderings, drawing));
        page.items.add(new SPageItem(eFileType.PagePhotoMix, imagePath));
        pages = new ArrayList<>();
        pages.add(page);
        return this;
    }

    /** 只有一段视频的内容 */
    public static SAgcContent createVideoAgc(String videoPath, String videoUrl) {
        SAgcContent content = new SAgcContent();
        content.contentType = eContentType.Agc;
        content.agcVideo = new SAgcVideo();
        content.agcVideo.localPath = videoPath;
        content.agcVideo.videoUrl = videoUrl;
        return content;
    }

    /** 没有页和视频，只有一段音频 */
    public boolean hasSingleAudio() {
        return (pages == null || pages.isEmpty()) && agcVideo == null
                && agcAudio != null && !TextUtils.isEmpty(agcAudio.audioUrl);
    }

    /** 转成本地课程的格式：每页一张图（合成图优先）和这一页的音频，视频放在 videoUrls */
    public SLesson toLesson() {
        SLesson lesson = new SLesson();
        lesson.lessonId = id;
        lesson.contentId = id;
        lesson.contentType = contentType;
        lesson.title = title;
        lesson.lessonVersion = version;
        lesson.photoUrls = new ArrayList<>();
        lesson.videoUrls = new ArrayList<>();
        lesson.agcPageItems = new ArrayList<>();
        if (pages != null) {
            for (SContentPage page : pages) {
                String photo = null;
                String mix = null;
                String rendering = null;
                // The audio item is created for every page; when the page has no PageAudio item
                // its audioUrl stays unset.
                AgcAudioItem audio = new AgcAudioItem();
                if (page != null && page.items != null) {
                    for (SPageItem item : page.items) {
                        if (item == null || item.fileType == null) {
                            continue;
                        }
                        // When a page has several items of the same type, the last one wins.
                        // PageVideo items are added to videoUrls in page order instead.
                        switch (item.fileType) {
                            case PagePhoto:
                                photo = item.contentUrl;
                                break;
                            case PagePhotoMix:
                                mix = item.contentUrl;
                                break;
                            case PagePhotoRenderings:
                                rendering = item.contentUrl;
                                break;
                            case PageAudio:
                                audio.audioUrl = item.contentUrl;
                                break;
                            case PageVideo:
                                lesson.videoUrls.add(item.contentUrl);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Picks mix first, then the rendered layer, then the photo. With photo "a",
                // rendering "b" and no mix, the page shows "b"; with all empty, the photo value,
                // which may be null, is used.
                String shown = !TextUtils.isEmpty(mix) ? mix : !TextUtils.isEmpty(rendering) ? rendering : photo;
                lesson.photoUrls.add(shown);
                lesson.agcPageItems.add(audio);
            }
        }
        // The whole-content video goes after any page videos. getUrl may give a local path when
        // there is no upload URL yet.
        if (agcVideo != null && !TextUtils.isEmpty(agcVideo.getUrl())) {
            lesson.videoUrls.add(agcVideo.getUrl());
        }
        if (agcAudio != null) {
            lesson.audioUrl = agcAudio.audioUrl;
        }
        // The cover is the first non-empty page picture. With pages showing [null, "x", "y"] the
        // cover is "x"; with none, hasPhoto is false and coverUrl and snapshotUrl stay unset.
        String cover = null;
        for (String url : lesson.photoUrls) {
            if (!TextUtils.isEmpty(url)) {
                cover = url;
                break;
            }
        }
        lesson.hasPhoto = cover != null;
        lesson.hasVideo = !lesson.videoUrls.isEmpty();
        lesson.hasAudio = !TextUtils.isEmpty(lesson.audioUrl);
        if (lesson.hasPhoto) {
            lesson.coverUrl = cover;
            lesson.snapshotUrl = lesson.coverUrl;
        }
        return lesson;
    }
}
