/*
 * Local record of one lesson: its metadata and the URLs of its files, built from a server SLesson.
 * It is stored with Gson as JSON in lessons/ under the app's files directory. There is one file
 * per content type and lesson id; saveToDB overwrites that file, and queryLessonById and
 * updateLessonVersion read it back. The files themselves are kept by AppContext.downloader, which
 * isDownloaded, isDownloadedAndVide and deleteFileInLesson look up by URL through fileUrls.
 */
package com.quanevan.tyty.common.model.bookview.book;

import android.text.TextUtils;

import com.quanevan.service.common.ServiceClient;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.media.model.MusicScoreInfo;
import com.quanevan.service.media.model.SLesson;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.social.model.course.LectureLiveContent;
import com.quanevan.tyty.common.app.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存在本机的一篇课文：课文信息和它的各个文件（文件本身由下载器缓存）。
 * 每篇课文（按类型和 id）存一条记录，保存在应用目录 lessons/ 下。
 */
public class LessonDB {
    public String lessonId;
    public eContentType contentType;
    /**
     * Compared with the requested version in queryLessonById, and rewritten by
     * updateLessonVersion.
     */
    public int lessonVersion;
    public String title;
    public String audioSecond;
    public String videoSecond;
    public String videoId;
    public String examUrl;
    public String officeUrl;
    public String linkUrl;
    public boolean readPointState;
    /**
     * Set only when the server lesson has a non-empty transTexts list.
     */
    public boolean supportEvaluate;
    public eVoiceAssessType voiceAssessType;

    /**
     * Each of these is null when the server gives no URL; see item.
     */
    public LessonDBItem cover;
    public LessonDBItem audio;
    public LessonDBItem video;
    /**
     * Hold only non-empty URLs, in the order the server sent them.
     */
    public List<LessonDBItem> pictures = new ArrayList<>();
    public List<LessonDBItem> videos = new ArrayList<>();
    /**
     * Stored exactly as the server sends it and may be null; fileUrls and Lesson skip null
     * entries.
     */
    public List<AgcAudioItem> agcPageItems;
    public MusicScoreInfo musicScore;
    public SLesson.UgcTimeline ugcTimeline;
    public LectureLiveContent lectureContent;

    /**
     * No-argument constructor used when Gson reads a saved record back from its JSON file.
     */
    public LessonDB() {
    }

    /** 由服务器返回的课文生成（还没有保存）。 */
    public LessonDB(SLesson lesson) {
        lessonId = lesson.lessonId;
        contentType = lesson.getContentType();
        lessonVersion = lesson.lessonVersion;
        title = lesson.title;
        audioSecond = lesson.audioSecond;
        videoSecond = lesson.videoSecond;
        videoId = lesson.videoId;
        examUrl = lesson.examUrl;
        // The server field is named officerUrl; it is stored here as officeUrl.
        officeUrl = lesson.officerUrl;
        linkUrl = lesson.linkUrl;
        readPointState = lesson.pointRead;
        voiceAssessType = lesson.voiceAssess;
        supportEvaluate = lesson.transTexts != null && !lesson.transTexts.isEmpty();
        cover = item(lesson.coverUrl);
        audio = item(lesson.audioUrl);
        video = item(lesson.videoUrl);
        // setPictures builds a new list and drops empty URLs.
        setPictures(lesson.photoUrls);
        // A null videoUrls leaves videos empty, and empty entries are skipped.
        if (lesson.videoUrls != null) {
            for (String url : lesson.videoUrls) {
                if (!TextUtils.isEmpty(url)) {
                    videos.add(new LessonDBItem(url));
                }
            }
        }
        agcPageItems = lesson.agcPageItems;
        musicScore = lesson.musicScore;
        ugcTimeline = lesson.ugcTimeline;
        lectureContent = lesson.lectureContent;
    }

    private static LessonDBItem item(String url) {
        // An empty or null URL gives null rather than an item with an empty address.
        return TextUtils.isEmpty(url) ? null : new LessonDBItem(url);
    }

    public void setPictures(List<String> photoUrls) {
        // A new list is always created, so a null photoUrls clears the pictures instead of keeping
        // the old ones.
        pictures = new ArrayList<>();
        if (photoUrls != null) {
            for (String url : photoUrls) {
                if (!TextUtils.isEmpty(url)) {
                    pictures.add(new LessonDBItem(url));
                }
            }
        }
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setReadPointState(boolean readPointState) {
        this.readPointState = readPointState;
    }

    public void setExamUrl(String examUrl) {
        this.examUrl = examUrl;
    }

    public void setOfficeUrl(String officeUrl) {
        this.officeUrl = officeUrl;
    }

    public void setVoiceAssessType(eVoiceAssessType voiceAssessType) {
        this.voiceAssessType = voiceAssessType;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setSupportEvaluate(boolean supportEvaluate) {
        this.supportEvaluate = supportEvaluate;
    }

    /** 课文的文件（不含主视频）都已下载。 */
    public boolean isDownloaded() {
        // Leaves out the main video. An empty URL list passes the loop, so a lesson with no files
        // counts as downloaded.
        for (String url : fileUrls(false)) {
            if (!AppContext.downloader.isDownloaded(url)) {
                return false;
            }
        }
        return true;
    }

    /** 课文的文件连同主视频都已下载。 */
    public boolean isDownloadedAndVide() {
        // A lesson without a main video depends only on isDownloaded.
        return isDownloaded() && (video == null || AppContext.downloader.isDownloaded(video.fileUrl));
    }

    /** 删除课文已下载的文件（记录保留）。 */
    public void deleteFileInLesson() {
        // Includes the main video, unlike isDownloaded. The JSON record on disk is not touched.
        for (String url : fileUrls(true)) {
            AppContext.downloader.remove(url);
        }
    }

    /** 课文的各个文件地址；withVideo 时包括主视频。 */
    List<String> fileUrls(boolean withVideo) {
        // URLs come in this order: cover, audio, main video if asked for, pictures, extra videos,
        // then page audio. Duplicates are kept.
        List<String> urls = new ArrayList<>();
        addUrl(urls, cover);
        addUrl(urls, audio);
        if (withVideo) {
            addUrl(urls, video);
        }
        for (LessonDBItem item : pictures) {
            addUrl(urls, item);
        }
        for (LessonDBItem item : videos) {
            addUrl(urls, item);
        }
        if (agcPageItems != null) {
            for (AgcAudioItem item : agcPageItems) {
                if (item != null && !TextUtils.isEmpty(item.audioUrl)) {
                    urls.add(item.audioUrl);
                }
            }
        }
        return urls;
    }

    private static void addUrl(List<String> urls, LessonDBItem item) {
        if (item != null && !TextUtils.isEmpty(item.fileUrl)) {
            urls.add(item.fileUrl);
        }
    }

    // ---- 本机保存 ----

    private static File dir() {
        // mkdirs runs on every call, so the folder exists before any read or write. Its result is
        // ignored, which is fine when the folder already exists.
        File dir = new File(AppContext.context.getFilesDir(), "lessons");
        dir.mkdirs();
        return dir;
    }

    private static File file(String lessonId, eContentType type) {
        // For example, type EduLesson and id 123 give EduLesson_123.json, and a null type gives
        // None_123.json. The same id under two types is saved as two separate files.
        return new File(dir(), (type != null ? type.name() : "None") + "_" + lessonId + ".json");
    }

    /** 保存（覆盖这篇课文原来的记录）。 */
    public synchronized void saveToDB() {
        // Opening the FileOutputStream truncates the file, so the new JSON replaces the old
        // record. Try-with-resources closes the writer, which flushes Gson's output. The
        // synchronized lock covers only this instance.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(lessonId, contentType)), StandardCharsets.UTF_8)) {
            ServiceClient.gson.toJson(this, out);
        } catch (IOException e) {
            // Write errors are only logged, so the caller gets no sign that the record was not
            // saved.
            e.printStackTrace();
        }
    }

    private static LessonDB read(File file) {
        if (!file.exists()) {
            return null;
        }
        // Any exception, including malformed JSON, returns null, the same result as a missing
        // file.
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return ServiceClient.gson.fromJson(in, LessonDB.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 本机保存的这篇课文的这个版本（0 为最新，即保存着的那个版本）；没有时为 null。 */
    public static LessonDB queryLessonById(String lessonId, eContentType type, int lessonVersion) {
        LessonDB db = read(file(lessonId, type));
        // For a stored version 5, asking for 0 or 5 returns the record and asking for 4 returns
        // null.
        return db != null && (lessonVersion == 0 || db.lessonVersion == lessonVersion) ? db : null;
    }

    /** 修改本机保存的这篇课文（各类型）的版本号；-1 表示作废，下次会重新下载。 */
    public static void updateLessonVersion(String lessonId, int lessonVersion) {
        // Every content type is tried because the type is part of the file name. Only the types
        // that have a file are rewritten.
        for (eContentType type : eContentType.values()) {
            LessonDB db = read(file(lessonId, type));
            if (db != null) {
                db.lessonVersion = lessonVersion;
                db.saveToDB();
            }
        }
    }
}
