/*
 * Loads lessons for the signed-in user and keeps their local copies and per-lesson user flags. A
 * lookup goes through an in-memory map of LessonDB records, then a set of keys already known to be
 * absent, then the local database; all three use keys built from user id, lesson id, content type
 * and version. When a record is missing, incomplete, of another version, or older than the runtime
 * cache timeout while online, the lesson or AGC service is asked for the lesson. The files it
 * references are queued on the shared downloader with a FinishTracker waiter each, and the
 * caller's callback runs from the tracker's pending callback, where a successful result is also
 * cached and time-stamped. Flags such as read, recorded, practised and lock state live in maps
 * that mirror the extra-info rows and are written through on each change; init must run first
 * because it supplies the Android context and fills those maps.
 */
package app.chat;

import app.common.CacheFiles;
import app.common.FinishTracker;
import app.common.ToastUtils;

import android.content.Context;
import android.text.TextUtils;

import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.media.model.LessonResponse;
import com.quanevan.service.media.model.MusicScoreInfo;
import com.quanevan.service.media.model.SLesson;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.AgcResponse;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.course.LectureLiveContent;
import com.quanevan.service.social.model.course.LiveLectureResponse;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.LoadingDialog.DownProgress;
import com.quanevan.tyty.common.model.bookview.book.Lesson;
import com.quanevan.tyty.common.model.bookview.book.LessonDB;
import com.quanevan.tyty.common.model.bookview.book.LessonDBItem;
import com.quanevan.tyty.common.provider.table.LessonExtra;
import com.quanevan.tyty.common.provider.table.LessonExtraRow;
import com.quanevan.tyty.common.provider.table.LessonRow;
import com.quanevan.tyty.common.provider.table.UserLessonExtra;
import com.quanevan.tyty.common.provider.table.UserLessonExtraRow;
import com.quanevan.tyty.common.tools.CommonUtils;

import download.DownloadResult;

import logging.LogHelper;

import callback.FinishCallback;

import download.DownloadCallback;

import task.TaskTracker;

import progress.ProgressListener;

import resources.ResourceUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Besides lesson loading, the class serves as an AudioCache through clearCache, which wipes lesson
 * rows, lesson extras, user extras and the content counter.
 */
public class LessonManager implements AudioCache {


    /**
     * LessonDB records by buildCacheKey. findLessonDb fills it on a database hit, and the download
     * completion callbacks fill it after a successful fetch. It is a ConcurrentHashMap because it
     * is written from download callbacks and worker-executor tasks as well as from callers.
     */
    private java.util.Map<String, LessonDB> lessonCache = new ConcurrentHashMap<>();
    /**
     * Keys whose database lookup found nothing, so findLessonDb can answer null without querying
     * again. The successful download paths remove a key. deleteLesson and clearCache add keys so
     * that lookups after a deletion do not go back to the database.
     */
    private java.util.Set<String> missingKeys = ConcurrentHashMap.newKeySet();
    /**
     * When each key was last confirmed current. isLessonStale compares these times with the
     * runtime cacheTimeoutMillis, so removing an entry forces a refetch the next time the device
     * is online.
     */
    private Map<String, Date> lastUpdateTimes = new ConcurrentHashMap<>();
    /**
     * showId per lesson id, loaded from LessonExtraRow by init; unlike the lesson maps it is a
     * plain HashMap.
     */
    private Map<String, LessonExtra> lessonExtras = new HashMap<>();
    /**
     * Per-user flags by lesson id. loadUserExtras clears it and refills it, and the
     * checkCacheUpdate worker task may do that refill on a background thread.
     */
    private Map<String, UserLessonExtra> userLessonExtras = new HashMap<>();
    /**
     * Android context given to init; it is used for response checks, toasts and the external files
     * directory, and stays null until init is called.
     */
    private Context context;
    public final String tag = getClass().getSimpleName();

    /**
     * Overwrites the file at path with content. An IOException is printed and not rethrown, so the
     * caller carries on whether or not the write happened.
     */
    private static void writeTextFile(String path, String content) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
            writer.write(content);
        } catch (IOException e) {
            //异常处理
            e.printStackTrace();
        }
    }

    /**
     * 构建缓存键
     * 将userId、lessonId、contentType和lessonVersion组合成唯一的缓存键
     */
    private String buildCacheKey(String lessonId, eContentType contentType, int lessonVersion) {
        // Example: user "u1", lesson "L9", content type EduLesson and version 0 give "u1_L9_" +
        // the type's string form + "_0". Because the user id is part of the key, entries stored
        // for one user never match lookups made for another. AppContext.loginSession and its user
        // must be non-null here, or this line throws NullPointerException.
        return String.format("%s_%s_%s_%s", AppContext.loginSession.user.userId, lessonId, contentType, lessonVersion);
    }

    /**
     * 处理AGC内容响应的回调
     * 处理从服务器获取AGC内容后的逻辑，包括下载资源、保存到DB等
     */
    private void onAgcLessonResponse(LessonDB lessonDb, DownloadCallback<Lesson> callback, String lessonId, eContentType type, ProgressListener progressListener, TaskTracker taskTracker, boolean downVideo, AgcResponse resp, Exception exx) {

        // Work continues only when the response check passes and the response carries content;
        // every other case falls through to the failure callback at the end.
        if (ResponseChecker.checkResponseNoContext(resp, exx, "") && resp.content != null) {


            SAgcContent context = resp.content;
            // The converted SLesson supplies the server's lessonVersion, which is compared with
            // the stored record below.
            SLesson sLesson = context.toLesson();

            if (lessonDb != null) {
                // Same version and fully downloaded: the stored lesson is returned at once,
                // nothing is downloaded, and the time stamp is refreshed so the record counts as
                // fresh again.
                if (lessonDb.lessonVersion == sLesson.lessonVersion && lessonDb.isDownloaded()) {
                    //表示课程已经下载下来了
                    callback.onResult(true, new Lesson(lessonDb));
                    markLessonDownloaded(lessonId, type, sLesson.lessonVersion);
                    return;
                } else {
                    // Any other stored record, whether older or incomplete, is deleted together
                    // with its files under the version-0 key before the fresh copy is built.
                    deleteLessonType(lessonId, sLesson.getContentType());
                }
            }


            LessonDB db = new LessonDB(sLesson);

            // Each download below registers a waiter before it starts, and its callback reports
            // through that waiter. The callback given to setPendingCallback further down is where
            // the combined result is handled.
            FinishTracker finishTracker = new FinishTracker("prepareOpenLesson");
            //下载所有的本地数据
            if (db.agcPageItems != null && db.agcPageItems.size() > 0) {
                for (AgcAudioItem item : db.agcPageItems) {
                    if (item != null && !TextUtils.isEmpty(item.audioUrl)) {
                        // Each AGC page audio item with a non-empty URL gets its own waiter named
                        // after that URL, and the waiter reports whether the download succeeded.
                        FinishCallback waitLesson = finishTracker.newWaiting(item.audioUrl);
                        AppContext.downloader.download(item.audioUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                            @Override
                            public void onResult(boolean ok, DownloadResult result) {
                                waitLesson.onFinish(ok);
                            }
                        });
                    }
                }
            }
            if (db.cover != null) {
                FinishCallback waitCover = finishTracker.newWaiting("waitCover");
                // The cover waiter always reports true, so a failed cover download does not fail
                // the whole lesson.
                AppContext.downloader.download(db.cover.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                    @Override
                    public void onResult(boolean ok, DownloadResult result) {
//                        封面
                        waitCover.onFinish(true);
                    }
                });
            }
            // pictures and videos are iterated with no null check, so LessonDB must provide
            // non-null lists here; an empty list adds no waiters.
            for (int i = 0; i < db.pictures.size(); i++) {
                final LessonDBItem item = db.pictures.get(i);
                FinishCallback waitLesson = finishTracker.newWaiting("waitLesson");
                AppContext.downloader.download(item.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                    @Override
                    public void onResult(boolean ok, DownloadResult result) {
//普通页
                        waitLesson.onFinish(ok);
                    }
                });
            }
            for (int i = 0; i < db.videos.size(); i++) {
                final LessonDBItem item = db.videos.get(i);
                FinishCallback waitVideos = finishTracker.newWaiting("waitVideos");
                AppContext.downloader.download(item.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                    @Override
                    public void onResult(boolean ok, DownloadResult result) {
//视频列表
                        waitVideos.onFinish(ok);
                    }
                });
            }
            if (db.video != null && downVideo) {
                FinishCallback waitVideo = finishTracker.newWaiting("waitVideo");
                AppContext.downloader.download(db.video.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                    @Override
                    public void onResult(boolean ok, DownloadResult result) {
                        waitVideo.onFinish(ok);
                    }
                });
            }

            // Audio is queued only when both the audio item and its URL are present.
            if (db.audio != null && db.audio.fileUrl != null) {
                FinishCallback waitAudio = finishTracker.newWaiting("waitAudio");
                AppContext.downloader.download(db.audio.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                    @Override
                    public void onResult(boolean ok, DownloadResult result) {

                        waitAudio.onFinish(ok);
                    }
                });
            }

            // The record is saved as soon as the downloads are queued, before any of their results
            // are known.
            db.saveToDB();

            // The local variable context here is the SAgcContent and hides the Android context
            // field. On success the lesson is cached under the version-0 key for the content's own
            // type, and the requested type's missing key is removed so the next findLessonDb call
            // finds it. The callback then receives a Lesson wrapper and the time stamp is
            // refreshed.
            finishTracker.setPendingCallback(bSuccess -> {
                if (bSuccess) {
                    lessonCache.put(buildCacheKey(lessonId, context.contentType, 0), db);
                    missingKeys.remove(buildCacheKey(lessonId, type, 0));
                    callback.onResult(bSuccess, new Lesson(db));

                    markLessonDownloaded(lessonId, type, sLesson.lessonVersion);
                } else {
                    AppContext.runtime.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(bSuccess, null);
                            // LessonManager.this.context is needed because the local SAgcContent
                            // variable named context hides the field inside this method.
                            CommonUtils.showToast(LessonManager.this.context, ResourceUtil.getString(R.string.message_tst_download_course_fail), 0);
                        }
                    });
                }
            });

            return;

        }
        // Reached when the response check fails or the response has no content; the caller gets
        // false and no lesson.
        callback.onResult(false, null);
    }

    /**
     * 标记课程已下载
     * 记录课程的最后更新时间，用于判断缓存是否过期
     */
    private void markLessonDownloaded(String lessonId, eContentType type, int lessonVersion) {
        // Stores the current time under the same key format as the caches; isLessonStale reads it
        // back to decide whether a refetch is due.
        lastUpdateTimes.put(buildCacheKey(lessonId, type, lessonVersion), new Date());
    }

    /**
     * 处理AGC内容响应
     * 将AGC内容转换为本地课程格式
     */
    private static void onAgcContentFetched(DownloadCallback<Lesson> callback, AgcResponse resp, Exception exx) {
        // Builds a transient lesson from the AGC content without saving it, caching it or
        // downloading any file, so repeated calls always go to the service.
        if (ResponseChecker.checkResponseNoContext(resp, exx, "")) {
            SAgcContent content = resp.content;
            if (content != null) {
                SLesson sLesson = content.toLesson();
                LessonDB lessonDb = new LessonDB(sLesson);
                callback.onResult(true, new Lesson(lessonDb));
                return;
            }
        }

        callback.onResult(false, null);
    }

    /**
     * 处理课程版本响应
     * 处理教育内容课程的版本信息，决定是否需要更新
     */
    private void onLessonResponse(final int version, final String lessonId, LessonDB lessonDb, boolean downVideo, DownloadCallback<Lesson> callback, ProgressListener progressListener, TaskTracker taskTracker, LessonResponse lessonResponse, Exception exx) {

        // The lesson list must be non-empty because onEduLessonResponse reads element 0 without
        // checking.
        if (ResponseChecker.checkResponse(context, lessonResponse, exx, ResourceUtil.getString(R.string.message_tst_get_course), false, false)
                && !lessonResponse.lessons.isEmpty()) {

            // Two trackers are used. The first covers the main resources, and the second covers
            // the music-score files, whose local paths must be in place before the record is
            // saved.
            FinishTracker finishTracker = new FinishTracker("prepareOpenLesson");
            FinishTracker musiFinishTracker = new FinishTracker("prepareOpenMusicScore");

            // The rest runs on the worker executor, which keeps the database writes and download
            // queuing off the thread that delivered the response.
            AppContext.runtime.workExecutor.execute(() -> onEduLessonResponse(lessonResponse, version, lessonId, lessonDb, downVideo, callback, finishTracker, progressListener, taskTracker, musiFinishTracker));
        } else {
            // On failure the callback and toast run directly on the response thread, without a
            // post.
            callback.onResult(false, null);
            CommonUtils.showToast(context, ResourceUtil.getString(R.string.message_tst_download_course_fail), 0);
        }

    }

    /**
     * 处理教育内容课程响应
     * 处理从服务器获取教育内容课程后的逻辑，包括下载资源、保存到DB等
     */
    private void onEduLessonResponse(LessonResponse lessonResponse, final int version, final String lessonId, LessonDB lessonDb, boolean downVideo, DownloadCallback<Lesson> callback, FinishTracker finishTracker, ProgressListener progressListener, TaskTracker taskTracker, FinishTracker musiFinishTracker) {

        // Only the first lesson of the response is used. A version that differs from a non-zero
        // request is logged and then accepted.
        final SLesson lesson = lessonResponse.lessons.get(0);
        if (version != 0 && version != lesson.lessonVersion) {
            LSLogUtils.logicError("LessonManger", "get lesson, version is not match, id: %s, request version: %d, response version: %d", lessonId, version, lesson.lessonVersion);
        }

        // The content counter is given the requested version, which may be 0, rather than the
        // server's version.
        AppContext.contentCounter.setCount(lessonId, eContentType.EduLesson, version);

        if (lessonDb != null) {
            // When the stored record has a video and the caller wants videos, completeness means
            // the video files must be present too. Example: video present and downVideo true means
            // isDownloadedAndVide decides; otherwise isDownloaded decides.
            boolean flag = lessonDb.video != null && downVideo;

            boolean needUpdate = lessonDb.isDownloaded();
            if (flag) {
                needUpdate = lessonDb.isDownloadedAndVide();
            }

            // needUpdate is true when the stored copy is complete. The copy is reused only when it
            // is complete and its version equals the server's; otherwise the record stored under
            // the requested version is deleted and the lesson is downloaded again.
            if (!(lessonDb.lessonVersion == lesson.lessonVersion && needUpdate)) {
//                需要分两种情况去 需要不需要下载视频播放数据
                deleteLesson(lessonId, lesson.getContentType(), version);
            } else {
                // Reuse path: evaluation support is set when the lesson has translated texts, the
                // stored metadata is refreshed from the response, and the ready callback is posted
                // through the event bus.
                lessonDb.setSupportEvaluate(lesson.transTexts != null && lesson.transTexts.size() > 0);
                updateLessonFromSimple(lesson);

                AppContext.runtime.eventBus.post(() -> notifyLessonReady(callback, lessonDb));

                // The server version is always marked. The requested version is also marked when
                // it differs, so a later request for version 0 counts as fresh too. Example:
                // request 0, server 5 gives time stamps under both the "_5" and "_0" keys.
                markLessonDownloaded(lessonId, eContentType.EduLesson, lesson.lessonVersion);
                if (version != lesson.lessonVersion) {
                    markLessonDownloaded(lessonId, eContentType.EduLesson, version);
                }

                return;
            }

        }

        LSLogUtils.d(tag, String.format("%s -> prepareOpenLesson getLesson onFinish: updateLessonCache", lessonId));

        LessonDB db = new LessonDB(lesson);
        // The record keeps the server's version, which the next load compares with; the lesson is
        // cached under the requested version (0 for the latest), which the next lookup uses.
        lesson.lessonVersion = version;

        // The audio waiter reports the download result even when a WAV conversion follows. The
        // conversion's own result is only logged, and the waiter is released after the conversion
        // finishes.
        if (db.audio != null) {
            FinishCallback waitAudio = finishTracker.newWaiting("waitAudio");
            AppContext.downloader.download(db.audio.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                @Override
                public void onResult(boolean bSuccess, DownloadResult result) {
                    LSLogUtils.d(tag, String.format("%s -> prepareOpenLesson getLesson onFinish: waitAudio", lessonId));

                    boolean hasConvert = false;
                    // Conversion runs only when point reading is enabled in the app and the lesson
                    // has at least one point-read entry.
                    if (AppContext.isPointReadEnabled()) { // 点读打开，并且课程本身支持点读，才转换音频
                        hasConvert = lesson.pointReads != null && lesson.pointReads.size() > 0;
                    }

                    if (hasConvert) {
                        convertToWav(result.filePath, new FinishCallback() {
                            @Override
                            public void onFinish(boolean converted) {
                                LSLogUtils.d(tag, String.format("%s -> prepareOpenLesson getLesson onFinish: waitAudio convertAudio", lessonId));
                                waitAudio.onFinish(bSuccess);
                            }
                        });
                    } else {
                        waitAudio.onFinish(bSuccess);
                    }
                }
            });
        }
        // As in the AGC path, the cover waiter always reports true, so a failed cover download
        // does not fail the lesson.
        if (db.cover != null) {
            FinishCallback waitCover = finishTracker.newWaiting("waitCover");
            AppContext.downloader.download(db.cover.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                @Override
                public void onResult(boolean bSuccess, DownloadResult result) {
                    LSLogUtils.d("%s -> prepareOpenLesson getLesson onFinish: waitCover", lessonId);
                    waitCover.onFinish(true);
                }
            });
        }
        // One waiter per picture; a failed picture download reports false to the tracker.
        for (int i = 0; i < db.pictures.size(); i++) {
            final LessonDBItem item = db.pictures.get(i);
            FinishCallback waitLesson = finishTracker.newWaiting("waitLesson");
            AppContext.downloader.download(item.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                @Override
                public void onResult(boolean ok, DownloadResult result) {
                    LSLogUtils.d("%s -> prepareOpenLesson getLesson onFinish: waitLesson", lessonId);

                    waitLesson.onFinish(ok);
                }
            });
        }
        // The main video is fetched only when the caller asked for video. The UGC background audio
        // is considered only in that case, and its waiter always reports true.
        if (db.video != null && downVideo) {
            FinishCallback waitVideo = finishTracker.newWaiting("waitVideo");

            AppContext.downloader.download(db.video.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                @Override
                public void onResult(boolean ok, DownloadResult result) {
                    LSLogUtils.d("%s -> prepareOpenLesson getLesson onFinish: waitVideo", lessonId);

                    waitVideo.onFinish(ok);
                }
            });

            if (db.ugcTimeline != null && !TextUtils.isEmpty(db.ugcTimeline.backgroundAudioUrl)) {
                FinishCallback wait = finishTracker.newWaiting("waitBgAudio");
                AppContext.downloader.download(db.ugcTimeline.backgroundAudioUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                    @Override
                    public void onResult(boolean bSuccess, DownloadResult result) {
                        LSLogUtils.d("%s -> prepareOpenLesson getLesson onFinish: waitBgAudio", lessonId);
                        wait.onFinish(true);
                    }
                });
            }
        }

        //讲座：下载压缩包
        if (db.lectureContent != null && !TextUtils.isEmpty(db.lectureContent.txTranscodeCompressFileUrl)) {
            // The lecture package waiter is released by convertLectureFile after unzipping, or
            // with false at once when the download itself failed.
            FinishCallback waitTransFile = finishTracker.newWaiting("waitTransFile");

            AppContext.downloader.download(db.lectureContent.txTranscodeCompressFileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                @Override
                public void onResult(boolean ok, DownloadResult result) {
                    LSLogUtils.d("%s -> prepareOpenLesson getLesson onFinish: waitTransFile", lessonId);
                    if (ok) {
                        // Unzipping happens on the worker executor because it reads and writes
                        // every entry of the archive.
                        AppContext.runtime.workExecutor.execute(() -> {
                            convertLecture(db, waitTransFile);
                        });
                    } else {
                        waitTransFile.onFinish(false);
                    }
                }

                private void convertLecture(LessonDB db, FinishCallback finish) {
                    convertLectureFile(context, db, finish);
                }
            });
        }

        // Music-score files are tracked on the separate tracker, whose pending callback triggers
        // the save. Each accompaniment waiter reports true whatever the download result, so a
        // failed score file or accompaniment does not fail the lesson.
        if (db.musicScore != null) {
            final LessonDB db1 = db;

            if (!TextUtils.isEmpty(db.musicScore.scoreFile)) {
                FinishCallback waitMusicScoreFile = musiFinishTracker.newWaiting("waitMusicScoreFile");

                AppContext.downloader.download(db.musicScore.scoreFile, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                    @Override
                    public void onResult(boolean bSuccess, DownloadResult result) {
                        // The remote URL is replaced with the local file path before the record is
                        // saved. This replacement happens only when the download succeeded.
                        if (bSuccess) {
                            db1.musicScore.scoreFile = result.filePath;
                        }
                        waitMusicScoreFile.onFinish(true);
                    }
                });
            } else {
                // With no score file, a waiter is registered and finished at once, so the music
                // tracker still has a finished waiter even when nothing is downloaded.
                musiFinishTracker.newWaiting("noWaitMusicScore").onFinish(true);
            }

            // Each accompaniment with a non-empty audio URL is downloaded; null entries and empty
            // URLs are skipped.
            if (db.musicScore.accompaniment != null && db.musicScore.accompaniment.size() > 0) {
                for (int i = 0; i < db.musicScore.accompaniment.size(); i++) {
                    final MusicScoreInfo.Accompaniment accompaniment = db.musicScore.accompaniment.get(i);
                    if (accompaniment != null && !TextUtils.isEmpty(accompaniment.audio)) {
                        FinishCallback waitMusicScoreAudio = musiFinishTracker.newWaiting("waitMusicScoreAudio");

                        AppContext.downloader.download(accompaniment.audio, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                            @Override
                            public void onResult(boolean ok, DownloadResult result) {
                                if (ok) {
                                    accompaniment.audio = result.filePath;
                                }
                                // Like the score file, the accompaniment keeps its remote URL when
                                // the download fails, and the waiter reports true either way.
                                waitMusicScoreAudio.onFinish(true);
                            }
                        });
                    }
                }
            }
        } else {
            // A lesson without a music score still releases the music tracker this way, so the
            // save step is still scheduled.
            musiFinishTracker.newWaiting("noWaitMusicScore").onFinish(true);
        }
        // The save waiter is added to the main tracker before either pending callback is set. Main
        // completion therefore also waits for onLessonSaved, which starts only after the
        // music-score downloads have finished and rewritten their paths.
        FinishCallback waitSaveToDB = finishTracker.newWaiting("waitSaveToDB");
        musiFinishTracker.setPendingCallback(bSuccess -> AppContext.runtime.workExecutor.execute(() -> onLessonSaved(db, lessonId, lesson, waitSaveToDB)));

        // Runs once the main tracker's waiters are done. Success caches the record and time-stamps
        // it; failure posts the null result and a toast to the main thread.
        finishTracker.setPendingCallback(new FinishCallback() {
            @Override
            public void onFinish(boolean bSuccess) {
                LSLogUtils.d("%s -> prepareOpenLesson getLesson onFinish: allFinish success=%b", lessonId, bSuccess);

                if (bSuccess) {
                    // lesson.lessonVersion was set to the requested version earlier, so a request
                    // for 0 caches and time-stamps the "_0" key that loadEduLesson checks next
                    // time.
                    lessonCache.put(buildCacheKey(lessonId, eContentType.EduLesson, lesson.lessonVersion), db);
                    missingKeys.remove(buildCacheKey(lessonId, eContentType.EduLesson, lesson.lessonVersion));
                    AppContext.runtime.eventBus.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(bSuccess, new Lesson(db));
                        }
                    });
                    markLessonDownloaded(lessonId, eContentType.EduLesson, lesson.lessonVersion);

                } else {
                    AppContext.runtime.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(bSuccess, null);
                            CommonUtils.showToast(context, ResourceUtil.getString(R.string.message_tst_download_course_fail), 0);
                        }
                    });
                }
            }
        });
    }

    /**
     * 处理课程保存完成
     * 处理课程和乐谱下载完成后的保存逻辑
     */
    private void onLessonSaved(LessonDB db, String lessonId, SLesson lesson, FinishCallback waitSaveToDB) {
        // Called on the worker executor. The record is saved only now, so it stores the local
        // music-score paths written by the download callbacks.
        db.saveToDB();
        // The lock and related flags from the server response are copied into the user's extra row
        // for this lesson.
        setLockState(lessonId, lesson.isLock, lesson.isRelatedLock, lesson.hasRelated, lesson.hasGuideReading);

        LSLogUtils.d("%s -> prepareOpenLesson getLesson onFinish: updateDb", lessonId);

        // The save waiter is released on the main handler, so the main tracker's final callback
        // follows the save.
        AppContext.runtime.mainHandler.post(() -> notifyFinished(waitSaveToDB));
    }

    /**
     * Lambda target for the reuse path in onEduLessonResponse; it wraps the stored record in a
     * fresh Lesson for each call.
     */
    private static void notifyLessonReady(DownloadCallback<Lesson> callback, LessonDB lessonDb) {
        callback.onResult(true, new Lesson(lessonDb));
    }

    /**
     * Always reports success; used to release the save waiter after onLessonSaved has finished
     * writing.
     */
    private static void notifyFinished(FinishCallback callback) {
        callback.onFinish(true);
    }

    /**
     * 检查课程缓存是否过期
     * 根据上次更新时间判断缓存是否超过有效期
     */
    private boolean isLessonStale(String lessonCacheKey) {
        // While offline nothing is treated as stale, so a complete cached lesson can still be
        // opened without network.
        if (!AppContext.network.isConnected()) {
            return false;
        }

        Date lastUpdateTime = null;
        if (lessonCacheKey != null) {
            lastUpdateTime = lastUpdateTimes.get(lessonCacheKey);
        }

        Date now = new Date();
        // A missing key or missing time stamp counts as stale. Example: with a timeout of 3600000
        // ms, a lesson marked 7200000 ms ago gives 7200000 > 3600000, so it is refetched.
        return lastUpdateTime == null || now.getTime() - lastUpdateTime.getTime() > AppContext.runtime.cacheTimeoutMillis;
    }

    private void convertLectureFile(Context context, LessonDB lessonDB, FinishCallback callback) {
        // Unpacks a downloaded lecture package into the app's external files directory and
        // releases callback with the outcome.
        LectureLiveContent lectureContent = lessonDB.lectureContent;
        if (lectureContent == null || lectureContent.txTranscodeCompressFileUrl == null) {
            return;
        }

        // 解压zip文件
        try {
            // The package is located through the downloader's cache path for its URL. An empty
            // path reports false so the tracker waiter is not left pending.
            String zip = AppContext.downloader.getCachedPath(lectureContent.txTranscodeCompressFileUrl);
            if (TextUtils.isEmpty(zip)) {
                callback.onFinish(false);
                return;
            }

            File zipFile = new File(zip);

            // The cached file is renamed with a ".zip" suffix. fzip names the same renamed file,
            // built from the original path plus ".zip".
            String zipfName = zipFile.getName() + ".zip";
            zipFile.renameTo(new File(zipFile.getParent(), zipfName));

            String fzip = zip + ".zip";

            File f = new File(fzip);
            // Target root is <external files dir>/klxt/h5. unzipLessonPackage adds the task id as
            // a further subdirectory.
            String toPath = Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath() + File.separator + "klxt" + File.separator + "h5";

            // txTaskId, not the lesson id, names the extraction subdirectory.
            unzipLessonPackage(lessonDB.lectureContent.txTaskId, new FileInputStream(f), toPath);

            callback.onFinish(true);

        } catch (IOException e) {
            callback.onFinish(false);

            // callback is invoked here, so the waiter on the tracker is released and the worker
            // task then ends normally.
            e.printStackTrace();
        }
    }

    /**
     * 获取AGC内容（异步）
     * 从服务器获取AGC内容资源
     */
    private void fetchAgcLessonOnly(String lessonId, eContentType type, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        // Metadata only: the response becomes a transient lesson and no resource is downloaded or
        // saved.
        ServiceHub.agcService.getAgcContent(type, lessonId, (resp, exx) -> onAgcContentFetched(callback, resp, exx));
    }

    /**
     * 获取AGC课程
     * 获取AGC课程资源，包括下载资源文件
     */
    private void fetchAgcLesson(String lessonId, eContentType type, boolean downVideo, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {

        // The stored version-0 record is read before the request. The callback compares it with
        // the server's version to decide between reuse and a fresh download.
        LessonDB lessonDb = findLessonDb(lessonId, type, 0);

        ServiceHub.agcService.getAgcContent(type, lessonId, (resp, exx) -> {
            onAgcLessonResponse(lessonDb, callback, lessonId, type, progressListener, taskTracker, downVideo, resp, exx);
        });
    }

    /**
     * 将文件内容读取为字符串
     */
    private String readFile(String filePath) {
        // Each line is appended with "\n", so the result always ends in a newline and CRLF endings
        // become LF. A read error returns whatever was read up to that point.
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * 解压课程包
     * 解压课程包到本地目录
     */
    private void unzipLessonPackage(String lessonId, FileInputStream
            fileIn, String destDir) throws IOException {
        // The entries are copied in 1024-byte chunks.
        byte[] buffer = new byte[1024];

        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs(); // 创建目录
        }
        // 解压根目录，条目不得写到其外
        String basePath = new File(destDir, lessonId).getCanonicalPath() + File.separator;
        // Closing the ZipInputStream in the finally block also closes the FileInputStream passed
        // in, including when an IOException leaves the loop.
        ZipInputStream zis = new ZipInputStream(fileIn);
        try {
            ZipEntry entry = zis.getNextEntry();

            while (entry != null) {
                String path = entry.getName();
                // Each entry is written under destDir/lessonId/ followed by the entry's own
                // relative name.
                String filePath = destDir + File.separator + lessonId + File.separator + path; // 完整的文件路径

                File dataFile = new File(filePath);
                // basePath ends with a separator, so a sibling folder that merely shares the
                // prefix does not match. Example: an entry "../x" resolves outside destDir/<id>/
                // and is skipped with no error.
                if (!dataFile.getCanonicalPath().startsWith(basePath)) {
                    zis.closeEntry();
                    entry = zis.getNextEntry();
                    continue;
                }

                // File entries need their parent directories created first, because archives need
                // not list directory entries before the files inside them.
                if (!entry.isDirectory()) {
                    // 是文件
                    File desFile = dataFile;
                    File parentFile = desFile.getParentFile();
                    // 看该文件有没有一个目录
                    if (parentFile != null && !parentFile.exists()) {
                        // 如果没有创建该层级所有不存在的目录
                        parentFile.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(dataFile);
                    try {
                        int len;
                        // read returns -1 at the end of the current entry, which ends the copy for
                        // that entry.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                    // Only the entry named exactly "h5/index.html" is rewritten after extraction.
                    // Absolute references to the remote resource host become relative "../..", and
                    // the beta player script name becomes player.js.
                    if ("h5/index.html".equals(path)) {
                        String content = readFile(filePath);
                        // The https- and http-prefixed forms are replaced before the bare "//" form. In
                        // the other order they would be left as "https:../.." or "http:../..".
                        content = content.replace("https://res.qcloudtiw.com", "../..");
                        // Once the https form has been replaced, this handles the plain http form
                        // of the same host.
                        content = content.replace("http://res.qcloudtiw.com", "../..");
                        content = content.replace("//res.qcloudtiw.com", "../..");
                        content = content.replace("player-beta.js", "player.js");

                        writeTextFile(filePath, content);

                    }
                } else {
                    // 是目录
                    dataFile.mkdirs();
                }
                // The entry is closed before the next one is read, which moves the stream past any
                // unread data.
                zis.closeEntry();
                entry = zis.getNextEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Wraps the record from findLessonDb in a new Lesson, or returns null when none is found.
     */
    public Lesson getLesson(String lessonId, eContentType type, int lessonVersion) {
        LessonDB lessonDB = findLessonDb(lessonId, type, lessonVersion);
        return lessonDB == null ? null : new Lesson(lessonDB);
    }

    /**
     * 按用户加载教材扩展信息
     */
    public void loadUserExtrasByUser(String userId) {
        // The map is cleared before the null or empty check, so an empty userId leaves no extras
        // loaded at all.
        this.userLessonExtras.clear();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        List<UserLessonExtra> extras = UserLessonExtraRow.queryAll(userId);
        for (UserLessonExtra extra : extras) {
            if (extra.lessonId != null) {
                this.userLessonExtras.put(extra.lessonId, extra);
            }
        }
    }

    /**
     * Lookup order: memory map, then known-missing keys, then the database at the exact version.
     * Non-EduLesson types fall back to the version-0 row. Whatever is found is cached under the
     * requested key.
     */
    public LessonDB findLessonDb(String lessonId, eContentType type, int lessonVersion) {

        if (lessonId == null) {
            return null;
        }

        LessonDB lessonDB;
        lessonDB = lessonCache.get(buildCacheKey(lessonId, type, lessonVersion));
        if (lessonDB != null) {
            return lessonDB;
        }

        // A key remembered as missing returns null without a database query until a successful
        // download removes it.
        if (missingKeys.contains(buildCacheKey(lessonId, type, lessonVersion))) {
            return null;
        }

        lessonDB = LessonDB.queryLessonById(lessonId, type, lessonVersion);

        // Example: an AGC lesson requested at version 3 with only a version-0 row returns that
        // row, which is then cached under the "_3" key.
        if (type != eContentType.EduLesson && lessonDB == null) {
            lessonDB = LessonDB.queryLessonById(lessonId, type, 0);
        }

        if (lessonDB == null) {
            // The miss is remembered, so later calls with the same key skip the database.
            missingKeys.add(buildCacheKey(lessonId, type, lessonVersion));
        } else {
            lessonCache.put(buildCacheKey(lessonId, type, lessonVersion), lessonDB);
        }
        return lessonDB;
    }

    public void init(Context context) {
        // Must run before any method that shows a toast, checks a response with context, or
        // unpacks a lecture, since those read this field.
        this.context = context;

        // init lesson extras
        List<LessonExtra> extras = LessonExtraRow.queryAll();
        // Rows without a lesson id are skipped because the id is the map key.
        for (LessonExtra extra : extras) {
            if (extra.lessonId != null) {
                this.lessonExtras.put(extra.lessonId, extra);
            }
        }

        // init user lesson extras
        if (AppContext.loginSession != null) {
            // Without a login session the user extras stay as they were; nothing is loaded.
            loadUserExtras(AppContext.loginSession.user.userId);
        }
    }


    // 标记课程缓存失效：内存与数据库中的版本置为-1，并删除课程文件
    public void removeLesson(String lessonId, eContentType contentType) {
        // Invalidates the version-0 copy of a lesson. The in-memory and stored version become -1,
        // so the next version comparison fails and a fresh download follows.
        if (lessonId == null) {
            return;
        }
        // A key already known to be missing means nothing is stored, so there is nothing to
        // invalidate.
        if (missingKeys.contains(buildCacheKey(lessonId, contentType, 0))) {
            return;
        }

        // 更新内存中的缓存
        LessonDB lessonDb = lessonCache.get(buildCacheKey(lessonId, contentType, 0));
        // The in-memory record is marked -1 and its files are removed. The database row is updated
        // by lesson id alone, with no content type.
        if (lessonDb != null) {
            lessonDb.lessonVersion = -1;
            lessonDb.deleteFileInLesson();
        }

        // 更新数据库里的缓存
        LessonDB.updateLessonVersion(lessonId, -1);

        // Dropping the time stamp makes isLessonStale report stale for this key while online.
        lastUpdateTimes.remove(buildCacheKey(lessonId, contentType, 0));
    }

    /**
     * 加载教材内容
     *
     * @param lessonId 教材ID
     * @param download 是否下载课程资源
     */
    public void loadLesson(String lessonId, eContentType type, boolean download, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        // download true fetches and stores the lesson with its resources, never the main video.
        // download false returns a transient lesson built from metadata only.
        if (download) {
            fetchAgcLesson(lessonId, type, false, progressListener, taskTracker, callback);
        } else {
            fetchAgcLessonOnly(lessonId, type, progressListener, taskTracker, callback);
        }
    }

    /**
     * 加载教材内容（支持版本控制）
     *
     * @param lessonId  教材ID
     * @param version   教材版本号，0表示最新版本
     * @param download  是否使用缓存并下载全部资源
     * @param downVideo 是否下载视频
     */
    public void loadLessonWithVersion(String lessonId, final int version, boolean download, boolean downVideo, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        // download true goes through the cache checks and the full resource download. download
        // false always fetches and downloads only the audio, without saving.
        if (download) {
            loadEduLesson(lessonId, version, downVideo, progressListener, taskTracker, callback);
        } else {
            fetchEduLesson(lessonId, version, progressListener, taskTracker, callback);
        }
    }

    @Override
    public void clearCache() {
        // All lesson rows are deleted. The keys of the lessons held in memory are then marked
        // missing so later lookups return null without querying the now-empty table.
        LessonRow.deleteAll();

        for (LessonDB lessonDb : this.lessonCache.values()) {
            // The key is built with EduLesson and each record's own lessonVersion, whatever type
            // it was cached under.
            this.missingKeys.add(buildCacheKey(lessonDb.lessonId, eContentType.EduLesson, lessonDb.lessonVersion));
        }

        // The memory map is cleared only after its keys have been copied into missingKeys.
        this.lessonCache.clear();

        this.lessonExtras.clear();
        LessonExtraRow.deleteAll();

        UserLessonExtraRow.deleteAll();

        AppContext.contentCounter.clear();
    }

    public void loadEduLesson(String lessonId, final int version, boolean downVideo, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        // The local variable named eContentType hides the enum type in this method, so the enum
        // constant needs its fully qualified name.
        eContentType eContentType = com.quanevan.service.common.model.eContentType.EduLesson;

        LessonDB lessonDb = findLessonDb(lessonId, eContentType, version);
        boolean isDownload = false;
        // Completeness follows the same rule as the response handler: the video files also count
        // when downVideo is true.
        if (lessonDb != null) {
            isDownload = lessonDb.isDownloaded();
            if (downVideo) {//需要下载视频 关联数据
                isDownload = lessonDb.isDownloadedAndVide();
            }
        }
        // check cache
        if (lessonDb != null && isDownload && !isLessonStale(buildCacheKey(lessonId, eContentType, version))) {
            // Served from cache only when the record exists, is complete, and is not stale.
            // Offline, any complete record qualifies because isLessonStale returns false.
            callback.onResult(true, new Lesson(lessonDb));
            return;
        }

        // An incomplete or stale record while offline fails at once with a long toast, with no
        // request made.
        if (!AppContext.network.isConnected()) {
            callback.onResult(false, null);
            ToastUtils.makeText(AppContext.context, ResourceUtil.getString(R.string.message_tst_current_offine_mode_confirm_network_restart), 1).show();
            return;
        }
        // fetch

        ServiceHub.lessonService.getEduLesson(lessonId, version, progressListener, (lessonResponse, exx) -> {
            onLessonResponse(version, lessonId, lessonDb, downVideo, callback, progressListener, taskTracker, lessonResponse, exx);
        });

    }

    /**
     * findLessonDb may load the record into memory first. If nothing is found, the call does
     * nothing.
     */
    public void deleteLesson(String id, eContentType contentType, int lessonVersion) {
        LessonDB lessonDB = findLessonDb(id, contentType, lessonVersion);
        if (lessonDB != null) {
            // The row is deleted by id and content type. The files, the cache entry and the time
            // stamp go next, and the key is marked missing.
            LessonRow.deleteLesson(id, contentType);
            lessonDB.deleteFileInLesson();
            lessonCache.remove(buildCacheKey(id, contentType, lessonVersion));
            missingKeys.add(buildCacheKey(id, contentType, lessonVersion));
            lastUpdateTimes.remove(buildCacheKey(id, contentType, lessonVersion));
        }
    }

    /**
     * Same pattern as the other flag setters: update the loaded extra, or create one with only
     * this flag set and add it to the map, then save the whole row.
     */
    public void setDubbed(String lessonId, boolean bDubbed) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isdubbinged = bDubbed;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isdubbinged = bDubbed;
            this.userLessonExtras.put(lessonId, extra);
        }
        // The whole extra is saved, so any flags already loaded for this lesson are written again
        // unchanged.
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * Updates only the exercised flag of the extra row for this lesson; a lesson without a loaded
     * extra gets a new one.
     */
    public void setExercised(String lessonId, boolean bExercised) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isExercised = bExercised;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isExercised = bExercised;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * A null showId deletes an existing entry from memory and the table. A null showId for a
     * lesson with no entry does nothing.
     */
    public void setShowId(String lessonId, String showId) {
        if (lessonId == null) {
            return;
        }
        LessonExtra extra = this.lessonExtras.get(lessonId);
        if (extra != null) {
            if (showId == null) {
                this.lessonExtras.remove(lessonId);
                LessonExtraRow.delete(lessonId);
            } else {
                extra.showId = showId;
                LessonExtraRow.saveToDB(extra);
            }
        } else {
            // A new entry is saved before it is put in the map.
            if (showId != null) {
                extra = new LessonExtra();
                extra.lessonId = lessonId;
                extra.showId = showId;
                LessonExtraRow.saveToDB(extra);
                this.lessonExtras.put(extra.lessonId, extra);
            }
        }
    }

    /**
     * The record is looked up at the response's own version. If no such record is stored, nothing
     * is updated.
     */
    public void updateLessonFromSimple(SSimpleLesson lesson) {
        LessonDB lessonDb = findLessonDb(lesson.lessonId, eContentType.EduLesson, lesson.lessonVersion);
        if (lessonDb == null) {
            return;
        }

        lessonDb.setVideoId(lesson.videoId);
        lessonDb.setReadPointState(lesson.pointRead);
        lessonDb.setExamUrl(lesson.examUrl);
        lessonDb.setOfficeUrl(lesson.officerUrl);
        lessonDb.setVoiceAssessType(lesson.voiceAssess);
        lessonDb.setLinkUrl(lesson.linkUrl);

        // Empty title, audio length and video length keep their stored values instead of being
        // cleared.
        if (!TextUtils.isEmpty(lesson.title)) {
            lessonDb.title = lesson.title;
        }

        if (!TextUtils.isEmpty(lesson.audioSecond)) {
            lessonDb.audioSecond = lesson.audioSecond;
        }

        if (!TextUtils.isEmpty(lesson.videoSecond)) {
            lessonDb.videoSecond = lesson.videoSecond;
        }

        // Picture URLs are present only on a full SLesson, not on the simple form.
        if (lesson instanceof SLesson) {
            lessonDb.setPictures(((SLesson) lesson).photoUrls);
        }

        // Saved at once, so the refreshed metadata survives even when the caller stops before the
        // lesson opens.
        lessonDb.saveToDB();
    }

    /**
     * All four lock-related fields are overwritten together. Called from onLessonSaved with the
     * server's values.
     */
    public void setLockState(String lessonId, boolean lock, boolean isRelatedLock, boolean hasRelated, boolean hasGuideReading) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isLocked = lock;
            extra.isRelatedLock = isRelatedLock;
            extra.hasRelated = hasRelated;
            extra.hasGuideReading = hasGuideReading;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isLocked = lock;
            extra.isRelatedLock = isRelatedLock;
            extra.hasRelated = hasRelated;
            extra.hasGuideReading = hasGuideReading;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * Updates the listened flag only; other fields of an existing extra keep their values.
     */
    public void setListened(String lessonId, boolean listened) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isListened = listened;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isListened = listened;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * Stores agcId as given, including null, on an existing or new extra.
     */
    public void setAgcId(String lessonId, String agcId) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.agcId = agcId;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.agcId = agcId;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * Stricter than setPractised: an empty lessonId is also ignored. An empty agcId keeps the
     * stored one instead of clearing it.
     */
    public void markPractised(String lessonId, String agcId, boolean isPractise) {
        if (TextUtils.isEmpty(lessonId)) {
            return;
        }
        if (!TextUtils.isEmpty(agcId)) {
            setAgcId(lessonId, agcId);
        }
        setPractised(lessonId, isPractise);

    }

    /**
     * Updates only the practised flag; creates the extra when the lesson has none loaded.
     */
    public void setPractised(String lessonId, boolean practised) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isPractised = practised;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isPractised = practised;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * Updates only the read flag and saves the row.
     */
    public void setReaded(String lessonId, boolean isReaded) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isReaded = isReaded;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isReaded = isReaded;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * When no extra is loaded for the lesson, every extra for the current user is reloaded on the
     * worker executor. Otherwise the callback runs at once on the caller's thread.
     */
    public void checkCacheUpdate(String lessonId, FinishCallback finished) {
        UserLessonExtra userLessonExtra = this.getUserExtra(lessonId);
        if (userLessonExtra == null) {
            AppContext.runtime.workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (AppContext.loginSession != null) {
                            loadUserExtras(AppContext.loginSession.user.userId);
                        }
                        // This only logs whether the reload found an extra for the lesson. The
                        // result passed to finished does not depend on it.
                        if (userLessonExtras.get(lessonId) != null) {
                            LSLogUtils.dAli("LessonManager-> cache check update success");
                        }
                        // Reports true even when the lesson still has no extra. Only an exception
                        // during the reload reports false.
                        finished.onFinish(true);
                    } catch (Exception e) {
                        LSLogUtils.dAli("LessonManager-> cache check update error:" + e.getMessage());
                        finished.onFinish(false);
                    }
                }
            });
        } else {
            finished.onFinish(true);
        }
    }

    /**
     * Updates only the read-worded flag and saves the row.
     */
    public void setReadWorded(String lessonId, boolean readWorded) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isReadWorded = readWorded;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isReadWorded = readWorded;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * Updates only the recorded flag and saves the row.
     */
    public void setRecorded(String lessonId, boolean isRecorded) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isRecorded = isRecorded;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isRecorded = isRecorded;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * A null or empty URL returns without calling callback.
     */
    public void downloadFile(String url, TaskTracker taskTracker, DownloadCallback<DownloadResult> callback) {
        if (url == null || url.equals("")) {
            return;
        }
        // Queued at normal priority and without a progress listener, unlike the lesson resources,
        // which use the priority queue.
        AppContext.downloader.download(url, false, eDownloadQuene.normal, null, taskTracker, callback);
    }

    /**
     * Overwrites every user flag, agcId included even when null, but leaves the lock-related
     * fields as they are.
     */
    public void saveAllUserFlags(String lessonId, boolean readed, boolean recorded, boolean exercised, boolean dubbinged, boolean bPractised, boolean bReadWorded, boolean bWordExercised, String agcId) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isReaded = readed;
            extra.isRecorded = recorded;
            extra.isExercised = exercised;
            extra.isdubbinged = dubbinged;
            extra.isPractised = bPractised;
            extra.agcId = agcId;
            extra.isReadWorded = bReadWorded;
            extra.isWordExercised = bWordExercised;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isReaded = readed;
            extra.isRecorded = recorded;
            extra.isExercised = exercised;
            extra.isdubbinged = dubbinged;
            extra.isPractised = bPractised;
            extra.agcId = agcId;
            extra.isReadWorded = bReadWorded;
            extra.isWordExercised = bWordExercised;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    /**
     * Returns null for a lesson without an entry, and also for one whose showId is null.
     */
    public String getShowId(String lessonId) {
        LessonExtra extra = this.lessonExtras.get(lessonId);
        if (extra != null) {
            return extra.showId;
        }
        return null;
    }

    /**
     * Same update-or-create pattern as the other setters. It also sends an event on the event bus
     * after saving.
     */
    public void setVideoed(String lessonId, boolean isVideo) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isVideoed = isVideo;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isVideoed = isVideo;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
        AppContext.runtime.eventBus.sendEvent(163, null);
    }

    /**
     * AGC lectures go through a full AGC load and then take the lectureContent from the resulting
     * record. Other types ask the live lecture service. progress must be non-null for the AGC
     * branch.
     */
    public void loadLectureContent(String lessonId, eContentType contentType, DownProgress progress, ResponseCallback<LectureLiveContent> callback) {
        if (eContentType.Agc == contentType) {
            loadLesson(lessonId, contentType, true, null, progress.getTaskTracker(),
                    (ok, lesson) -> onAgcLectureFetched(lessonId, callback, ok, lesson));

        } else {
            ServiceHub.courseService.getLiveLecture(lessonId, (resp, exx) -> onLiveLectureFetched(lessonId, callback, resp, exx));
        }
    }

    public void setWordExercised(String lessonId, boolean bWordExercised) {
        if (lessonId == null) {
            return;
        }
        UserLessonExtra extra = this.userLessonExtras.get(lessonId);
        if (extra != null) {
            extra.isWordExercised = bWordExercised;
        } else {
            extra = new UserLessonExtra();
            extra.lessonId = lessonId;
            extra.isWordExercised = bWordExercised;
            this.userLessonExtras.put(lessonId, extra);
        }
        UserLessonExtraRow.saveToDB(extra);
    }

    public void loadUserExtras(String userId) {
        this.userLessonExtras.clear();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        List<UserLessonExtra> extras = UserLessonExtraRow.queryAll(userId);
        for (UserLessonExtra extra : extras) {
            if (extra.lessonId != null) {
                this.userLessonExtras.put(extra.lessonId, extra);
            }
        }
    }

    /**
     * Three outcomes: the content with the exception value from the response, null with null when
     * the check passes but the response has no content, or null with the exception when the check
     * fails.
     */
    private void onLiveLectureFetched(String lessonId, ResponseCallback<LectureLiveContent> callback, LiveLectureResponse resp, Exception exx) {
        if (ResponseChecker.checkResponse(context, resp, exx, ResourceUtil.getString(R.string.message_tst_get_course), false, false)) {
            if (resp != null && resp.papers != null && resp.papers.lectureLiveContent != null) {
                callback.onResponse(resp.papers.lectureLiveContent, exx);

            } else {
                LogHelper.log("UGC LectureLiveContent 下载失败  id：%s", lessonId);

                callback.onResponse(null, null);
            }
            return;
        }
        callback.onResponse(null, exx);
    }

    /**
     * A null lesson or record gives null with no exception. A null lectureContent makes the
     * thumbnail step throw; the exception is printed and the callback still receives null content.
     */
    private static void onAgcLectureFetched(String lessonId, ResponseCallback<LectureLiveContent> callback, boolean ok, Lesson lesson) {
        if (lesson != null && lesson.getLessonDb() != null) {
            try {
                // 缩略图为空时使用课程图片
                if (lesson.getLessonDb().lectureContent.txThumbnailUrls == null) {
                    // The lesson's pictures stand in for the thumbnail list only when the lecture
                    // has none and the pictures exist.
                    if (lesson.pictures != null) {
                        lesson.getLessonDb().lectureContent.txThumbnailUrls = lesson.pictures;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            callback.onResponse(lesson.getLessonDb().lectureContent, null);
        } else {
            LogHelper.log("AGC LectureLiveContent 下载失败  id: %s", lessonId);
            callback.onResponse(null, null);
        }
    }

    /**
     * Full AGC fetch for the given content type, without the main video.
     */
    public void fetchLesson(String lessonId, eContentType contentType, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        fetchAgcLesson(lessonId, contentType, false, progressListener, taskTracker, callback);
    }

    /** 获取指定ID的课程 */
    public void fetchAgcLessonDefault(String lessonId, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        // Same as fetchLesson with the content type fixed to AGC.
        fetchAgcLesson(lessonId, eContentType.Agc, false, progressListener, taskTracker, callback);
    }

    /** 获取指定ID的课程 */
    public void fetchAgcLessonAsync(String lessonId, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        // Identical to fetchAgcLessonDefault.
        fetchAgcLesson(lessonId, eContentType.Agc, false, progressListener, taskTracker, callback);
    }


    /** 获取指定ID的课程 */
    public void loadEduLessonDefault(String lessonId, final int version, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        // Cached edu lesson load that never downloads the video.
        loadEduLesson(lessonId, version, false, progressListener, taskTracker, callback);
    }

    /**
     * Version 0 asks the server for its latest version and uses the "_0" cache key.
     */
    public void loadEduLessonLatest(String lessonId, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        loadEduLessonDefault(lessonId, 0, progressListener, taskTracker, callback);
    }

    /**
     * Fetches an edu lesson and downloads only its audio, converting it when point reading
     * applies. The result is not saved, cached or time-stamped.
     */
    public void fetchEduLesson(String lessonId, final int version, ProgressListener progressListener, TaskTracker taskTracker, DownloadCallback<Lesson> callback) {
        ServiceHub.lessonService.getEduLesson(lessonId, version, progressListener, new ResponseCallback<LessonResponse>() {
            @Override
            public void onResponse(LessonResponse response, Exception exx) {
                if (ResponseChecker.checkResponseWithContext(context, response, exx, ResourceUtil.getString(R.string.message_tst_get_course)) && response.lessons.size() > 0) {
                    SLesson lesson = response.lessons.get(0);
                    if (version != 0 && version != lesson.lessonVersion) {
                        LSLogUtils.logicError("LessonManger", "get lesson, version is not match, id: %s, request version: %d, response version: %d", lessonId, version, lesson.lessonVersion);
                    }
                    // The record is built with the requested version rather than the server's,
                    // just as in the full download path.
                    lesson.lessonVersion = version;

                    final LessonDB db = new LessonDB(lesson);

                    FinishTracker finishTracker = new FinishTracker("prepareOpenLesson");
                    // Audio is the only resource downloaded here. Pictures, cover and video keep
                    // their remote URLs in the returned lesson.
                    if (db.audio != null) {
                        FinishCallback waitAudio = finishTracker.newWaiting("waitAudio");
                        AppContext.downloader.download(db.audio.fileUrl, false, eDownloadQuene.priority, progressListener, taskTracker, new DownloadCallback<DownloadResult>() {
                            @Override
                            public void onResult(boolean bSuccess, DownloadResult result) {
                                boolean hasConvert = false;
                                if (AppContext.isPointReadEnabled()) { // 点读打开，并且课程本身支持点读，才转换音频
                                    hasConvert = lesson.pointReads != null && lesson.pointReads.size() > 0;
                                }
                                if (hasConvert) {
                                    convertToWav(result.filePath, new FinishCallback() {
                                        @Override
                                        public void onFinish(boolean converted) {
                                            waitAudio.onFinish(bSuccess);
                                        }
                                    });
                                } else {
                                    waitAudio.onFinish(bSuccess);
                                }
                            }
                        });
                    }

                    // Success is posted through the event bus. Failure goes to the main handler
                    // together with the toast.
                    finishTracker.setPendingCallback(new FinishCallback() {
                        @Override
                        public void onFinish(boolean bSuccess) {
                            if (bSuccess) {
                                AppContext.runtime.eventBus.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(bSuccess, new Lesson(db));
                                    }
                                });
                            } else {
                                AppContext.runtime.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(bSuccess, null);
                                        CommonUtils.showToast(context, ResourceUtil.getString(R.string.message_tst_download_course_fail), 0);
                                    }
                                });
                            }
                        }
                    });

                } else {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Deletes the version-0 record of the given type.
     */
    public void deleteLessonType(String id, eContentType contentType) {
        deleteLesson(id, contentType, 0);
    }

    /**
     * Every lesson then counts as stale while online, so the next loadEduLesson refetches it.
     */
    public void clearDownloadTimes() {
        this.lastUpdateTimes.clear();
    }

    /**
     * Converts in place on the worker executor: the WAV is written beside the source and then
     * replaces it, so the same path holds WAV data afterwards.
     */
    public void convertToWav(String filePath, FinishCallback callback) {
        AppContext.runtime.workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long size1 = CacheFiles.getFileSize(new File(filePath));
                long totalDuration = CommonUtils.getDuration(filePath);
                long start = System.currentTimeMillis();
                String tmpWavFile = filePath + ".wav";
                // The converter is shared through the runtime, so it is reset before each
                // conversion.
                AppContext.runtime.wavConverter.reset();
                int res = AppContext.runtime.wavConverter.convert(filePath, tmpWavFile);
                // A non-zero result keeps the original file and still reports true, so a failed
                // conversion never fails a lesson download.
                if (res != 0) {
                    LSLogUtils.dAli("转换Wav格式音频失败");
                    callback.onFinish(true);
                    return;
                }
                long cost = System.currentTimeMillis() - start;

                // The callback runs right after the replace, before the size of the new file is
                // measured for the log.
                CacheFiles.replaceFile(tmpWavFile, filePath);
                callback.onFinish(true);
                long size2 = CacheFiles.getFileSize(new File(filePath));

                // Duration is logged in minutes and sizes in KiB. Example: 180000 ms gives 3.00,
                // and 2097152 bytes gives 2048.
                LSLogUtils.d("总时长:%.2f 源大小: %d 转换耗时: %d, 转换后大小:%d", totalDuration / 60.0f / 1000f, size1 / 1024, cost, size2 / 1024);
            }
        });

    }

    /**
     * Looks up the version-0 EduLesson record, the key that a latest-version download caches
     * under.
     */
    public Lesson getLessonById(String lessonId) {
        return getLesson(lessonId, eContentType.EduLesson, 0);
    }

    /**
     * 获取用户教材扩展信息
     */
    public UserLessonExtra getUserExtra(String lessonId) {
        // Returns null when the user's extras are not loaded or the lesson has no row;
        // checkCacheUpdate uses that null to trigger a reload.
        return userLessonExtras.get(lessonId);
    }

    /**
     * 清除用户信息缓存
     */
    public void clearUserExtras() {
        // Clears memory only. The rows remain and loadUserExtras can read them back.
        this.userLessonExtras.clear();
    }

}
