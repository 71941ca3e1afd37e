/*
 * Saves a work by uploading each local file it references one at a time, writing each returned URL
 * back into the content model, and then submitting the content. collect builds the targets as
 * closures over the model objects. upload walks them by recursing from each upload callback. save
 * stops at the first failed upload and reports false without submitting. On success the server id
 * is copied into content.id.
 */
package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SPageItem;

import java.util.ArrayList;
import java.util.List;

import app.common.CacheFiles;
import callback.BiCallback;

/**
 * 保存一份作品：先把里面的本地文件（页面图片、录音、视频、整段音频）逐个上传换成网址，再提交作品。
 * 回调（是否成功, 作品 id）。
 */
class AgcUploader {

    /** 一个要上传的本地文件和上传后写回网址的地方 */
    private interface Target {
        String path();

        void setUrl(String url);
    }

    static void save(SAgcContent content, BiCallback<Boolean, String> callback) {
        List<Target> targets = collect(content);
        upload(targets, 0, ok -> {
            if (!ok) {
                callback.call(Boolean.FALSE, null);
                return;
            }
            ServiceHub.agcService.saveAgc(content, (response, e) -> {
                boolean success = ResponseChecker.checkQuietly(response, e, "");
                // Success needs both a passing response check and a non-null id, so a response
                // without content counts as a failure.
                String id = success && response.content != null ? response.content.id : null;
                if (id != null) content.id = id;
                callback.call(success && id != null, id);
            });
        });
    }

    /**
     * Uploads run strictly one after another. When index reaches the list size the chain ends with
     * true, so an empty list reports success at once.
     */
    private static void upload(List<Target> targets, int index, callback.FinishCallback done) {
        if (index >= targets.size()) {
            done.onFinish(true);
            return;
        }
        Target target = targets.get(index);
        ServiceHub.uploadService.upload(target.path(), null, (success, url) -> {
            if (!success || url == null) {
                done.onFinish(false);
                return;
            }
            // The URL is written back before the next upload starts, so after a later failure the
            // earlier items already hold their remote URLs.
            target.setUrl(url);
            upload(targets, index + 1, done);
        });
    }

    private static List<Target> collect(SAgcContent content) {
        List<Target> targets = new ArrayList<>();
        if (content.pages != null) {
            for (SContentPage page : content.pages) {
                if (page == null || page.items == null) continue;
                for (SPageItem item : page.items) {
                    if (item != null && CacheFiles.isLocal(item.contentUrl)) {
                        targets.add(new Target() {
                            public String path() {
                                return item.contentUrl;
                            }

                            public void setUrl(String url) {
                                item.contentUrl = url;
                            }
                        });
                    }
                }
            }
        }
        if (content.agcAudio != null && CacheFiles.isLocal(content.agcAudio.audioUrl)) {
            targets.add(new Target() {
                public String path() {
                    return content.agcAudio.audioUrl;
                }

                public void setUrl(String url) {
                    content.agcAudio.audioUrl = url;
                }
            });
        }
        // Video is uploaded only while it has no remote URL. Its local path is kept and the URL
        // goes into videoUrl, whereas page items and audio overwrite the field they were read
        // from.
        if (content.agcVideo != null && content.agcVideo.videoUrl == null && CacheFiles.isLocal(content.agcVideo.localPath)) {
            targets.add(new Target() {
                public String path() {
                    return content.agcVideo.localPath;
                }

                public void setUrl(String url) {
                    content.agcVideo.videoUrl = url;
                }
            });
        }
        return targets;
    }
}
