/*
 * Keeps lesson audio rows in a memory map backed by the local table, keyed by audio type and
 * server id, and fetches and downloads audio when needed. Course shows and recorded stories come
 * through their global loaders. The chosen audio becomes a row that is cached, saved and handed to
 * the shared downloader, whose result reaches the DownloadCallback together with that row.
 * loadAudioIfChanged reuses a downloaded row unless the server change date is newer. fetchShow
 * loads show details separately, records which show id the requested id resolved to, and passes
 * setContext's context to the response checker.
 */
package app.chat;

import android.content.Context;

import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.media.model.GetShowDetailResponse;
import com.quanevan.service.media.model.SShow;
import com.quanevan.service.media.model.SShowDetails;
import com.quanevan.service.media.model.SShowItem;
import com.quanevan.service.media.model.SStoryFull;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.provider.table.LessonAudioRow;
import com.quanevan.tyty.common.provider.table.eLessonAudioType;
import com.quanevan.tyty.common.tools.DateUtils;

import callback.ResultCallback;
import download.DownloadCallback;
import task.TaskTracker;
import resources.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonAudioManager implements Clearable {
    /**
     * Maps buildKey strings to rows already read or saved; entries leave only through clear.
     */
    private Map<String, LessonAudioRow> audioRowCache = new HashMap<>();
    private Context context;

    public LessonAudioManager() {
    }

    public void setContext(Context c) {
        context = c;
    }

    @Override
    public void clear() {
        // Empties both the stored rows and the map, so no cached row outlives the table.
        LessonAudioRow.deleteAll();
        audioRowCache.clear();
    }


    /**
     * EduShow ids go through the course show loader; every other type is treated as a recorded
     * story.
     */
    public void loadAudio(eLessonAudioType type, String serverid, TaskTracker tracker, DownloadCallback<LessonAudioRow> onDownload) {
        if (type == eLessonAudioType.EduShow) {
            fetchCourseShow(serverid, tracker, onDownload);
        } else {
            fetchRecordAudio(serverid, tracker, onDownload);
        }
    }


    /**
     * Checks the map first, then falls back to the table and caches any row it finds. Returns null
     * when neither source has the row.
     */
    public LessonAudioRow getAudio(eLessonAudioType type, String serverid) {
        LessonAudioRow audioRow = null;

        String key = buildKey(type, serverid);
        if (key != null) {
            audioRow = audioRowCache.get(key);
        }

        if (audioRow == null) {
            audioRow = LessonAudioRow.queryAudio(type, serverid);
            if (audioRow != null) {
                audioRowCache.put(key, audioRow);
            }
        }

        return audioRow;
    }

    /**
     * If the row's modifydate is before audioChangeDate, its URL is blanked on the cached object
     * only, so the isDownloaded check fails and a fresh load replaces the row. When any of the
     * dates is missing, the row is used as it is. A row whose URL is already downloaded completes
     * at once with true.
     */
    public void loadAudioIfChanged(eLessonAudioType type, String serverid, String audioChangeDate, TaskTracker tracker, DownloadCallback<LessonAudioRow> onDownload) {
        LessonAudioRow audioRow = getAudio(type, serverid);

        if (audioRow != null && audioRow.modifydate != null && audioChangeDate != null) {
            if (DateUtils.instance.isBefore(audioRow.modifydate, audioChangeDate)) {
                //失效
                audioRow.audio_url = "";
            }
        }
        if (audioRow != null && AppConfig.downloader.isDownloaded(audioRow.audio_url)) {
            onDownload.onComplete(true, audioRow);
        } else {
            loadAudio(type, serverid, tracker, onDownload);
        }
    }


    /**
     * Uses the same cache-then-table lookup as getAudio, then overwrites the URL and times and
     * saves the row. Nothing happens when no row exists for the key.
     */
    public void updateAudio(eLessonAudioType type, String serverid, String audio_url, String audio_times) {
        LessonAudioRow audioRow = null;

        String key = buildKey(type, serverid);
        if (key != null) {
            audioRow = audioRowCache.get(key);
        }

        if (audioRow == null) {
            audioRow = LessonAudioRow.queryAudio(type, serverid);
            if (audioRow != null) {
                audioRowCache.put(key, audioRow);
            }
        }

        if (audioRow != null) {
            audioRow.audio_url = audio_url;
            audioRow.audio_times = audio_times;

            audioRow.saveToDB();
        }
    }


    /**
     * The row is cached and saved before the download starts, so getAudio finds it even if the
     * download fails. The callback gets the downloader's result paired with this row, not the
     * downloader's value.
     */
    private void cacheAndDownload(final LessonAudioRow audioRow, TaskTracker tracker, final DownloadCallback<LessonAudioRow> onDownloaded) {
        String key = buildKey(audioRow.audiotype, audioRow.audioserverId);
        audioRowCache.put(key, audioRow);
        audioRow.saveToDB();

        AppConfig.downloader.download(audioRow.audio_url, eDownloadQuene.priority, null, tracker, (result, value) -> onDownloaded.onComplete(result, audioRow));
    }

    /**
     * For example, type EduStory with id "17" gives "EduStory_17" when the enum's toString returns
     * its constant name.
     */
    private String buildKey(eLessonAudioType type, String serverid) {
        return String.format("%s_%s", type.toString(), serverid);
    }

    private static void notifyShowResult(DownloadCallback<SShow> callback, boolean result, GetShowDetailResponse response) {
        SShowDetails details = response.showDetails;
        callback.onComplete(result, details != null ? new SShow(details) : null);
    }

    /**
     * Used for shows that need no audio download, so it always reports true.
     */
    private static void notifyShowLoaded(DownloadCallback<SShow> callback, GetShowDetailResponse response) {
        SShowDetails details = response.showDetails;
        callback.onComplete(true, details != null ? new SShow(details) : null);
    }

    public void fetchShow(final String showId, final eContentType contentType, final TaskTracker tracker, final DownloadCallback<SShow> callback) {
        ServiceHub.media.getShowDetail(showId, contentType, (response, ex) -> handleShowDetails(showId, tracker, callback, response, ex));
    }

    /**
     * A successful response saves the mapping from the requested id to the returned show id.
     * Non-AgcShow shows download their audio first, and the callback gets that download's result;
     * AgcShow completes with true. These callbacks are posted to the platform handler. On failure
     * the callback gets false, and a not-exist response clears the saved mapping.
     */
    private void handleShowDetails(String showId, TaskTracker tracker, DownloadCallback<SShow> callback, GetShowDetailResponse response, Exception ex) {
        if (ResponseChecker.isSuccess(context, response, ex, null, false, false)) {
            if (response.showDetails != null) {
                AppConfig.settings.saveShowId(showId, response.showDetails.id);
                SShowDetails showDetails = response.showDetails;
                if (showDetails.contentType != eContentType.AgcShow) {
                    downloadShowAudio(showDetails, tracker, (result, serverid) -> {
                        AppConfig.platform.handler.post(() -> notifyShowResult(callback, result, response));
                    });
                } else {
                    AppConfig.platform.handler.post(() -> notifyShowLoaded(callback, response));
                }
            } else {
                // Reached only when showDetails is null, so the callback receives true with a null
                // show.
                AppConfig.platform.handler.post(() -> callback.onComplete(true, response.showDetails != null ? new SShow(response.showDetails) : null));
            }
        } else {
            callback.onComplete(false, null);
            if (response != null && response.isShowNotExist()) {
                AppConfig.settings.saveShowId(showId, null);
            }
        }
    }

    /**
     * Loads the show details with a progress message string and passes them to downloadShowAudio;
     * a null result reports false.
     */
    public void fetchCourseShow(final String showId, final TaskTracker tracker, final DownloadCallback<LessonAudioRow> onDownloaded) {
        GlobalConfig.showLoader.load(showId, ResourceUtil.getString(R.string.message_tst_get_courseshow), null, new ResultCallback<SShowDetails>() {
            @Override
            public void onResult(final SShowDetails details) {
                if (details != null) {
                    downloadShowAudio(details, tracker, onDownloaded);
                } else {
                    onDownloaded.onComplete(false, null);
                }
            }
        });
    }

    /**
     * Builds an EduStory row keyed by the requested record id, using the record's URL as the audio
     * URL and its configs as the audio times, then caches and downloads it; a null record reports
     * false.
     */
    public void fetchRecordAudio(final String recordId, final TaskTracker tracker, final DownloadCallback<LessonAudioRow> onDownloaded) {
        GlobalConfig.storyLoader.load(recordId, ResourceUtil.getString(R.string.message_tst_get_record), null, new ResultCallback<SStoryFull>() {
            @Override
            public void onResult(final SStoryFull record) {
                if (record != null) {
                    LessonAudioRow audioRow = new LessonAudioRow();
                    audioRow.audio_url = record.recordUrl;
                    audioRow.audioserverId = recordId;
                    audioRow.audiotype = eLessonAudioType.EduStory;
                    audioRow.audio_times = record.configs;
                    audioRow.modifydate = record.date;
                    audioRow.lessonId = record.lessonId;

                    cacheAndDownload(audioRow, tracker, onDownloaded);
                } else {
                    onDownloaded.onComplete(false, null);
                }
            }

        });
    }


    /**
     * Picks the first item whose asset type is EduStoryAudio; its content becomes the URL and its
     * breakpoints the audio times. The row is keyed by showDetails.id, not by the id the caller
     * asked for. Null details, no items or no such item all report false.
     */
    private void downloadShowAudio(SShowDetails showDetails, TaskTracker tracker, DownloadCallback<LessonAudioRow> onDownloaded) {
        SShowItem audioItem = null;
        List<SShowItem> showItems = showDetails != null ? showDetails.items : null;
        if (showItems != null) {
            for (int i = 0; i < showItems.size(); i++) {
                SShowItem item = showItems.get(i);
                if (item.assetType == eFileType.EduStoryAudio) {
                    audioItem = item;
                    break;
                }
            }
        }
        if (audioItem != null) {
            LessonAudioRow audioRow = new LessonAudioRow();
            audioRow.audio_url = audioItem.content;
            audioRow.audioserverId = showDetails.id;
            audioRow.audiotype = eLessonAudioType.EduShow;
            audioRow.audio_times = audioItem.breakpoints;
            audioRow.modifydate = showDetails.date;
            audioRow.lessonId = showDetails.lessonId;
            cacheAndDownload(audioRow, tracker, onDownloaded);
        } else {
            onDownloaded.onComplete(false, null);
        }
    }
}
