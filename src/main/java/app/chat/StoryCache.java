/*
 * Deprecated AudioCache that keeps story audio rows (StoryRow) both in the database and in an
 * in-memory map keyed by story id. addStory and saveAndDownload write a row and put it in the map.
 * getStory reads the map first and fills it from the database on a miss. removeStory and
 * downloadAudio use AppConfig.downloader to drop or fetch the audio at the row's URL. Call
 * setContext before downloadAudio, because its failure toast uses the stored context.
 */
package app.chat;

import android.content.Context;

import download.DownloadCallback;

import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.media.model.SStoryFull;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.provider.table.StoryRow;
import com.quanevan.tyty.common.tools.CommonUtils;

import download.DownloadResult;

import java.util.HashMap;
import java.util.Map;

import resources.ResourceUtil;

import task.TaskTracker;

@Deprecated
public class StoryCache implements AudioCache {

    private Map<String, StoryRow> stories;
    private Context context;

    public StoryCache() {
        stories = new HashMap<>();
    }

    @Override
    public void clear() {
        StoryRow.deleteAllStory();
        stories.clear();
    }

    public StoryRow addStory(SStoryFull story) {
        StoryRow storyRow = new StoryRow(story);
        storyRow.saveToDB();
        stories.put(storyRow.storyId, storyRow);
        return storyRow;
    }

    /**
     * Saves the row without putting it in the map; getStory loads it from the database on first
     * access.
     */
    public StoryRow createStory(String storyId, String audioUrl, String audioTimes) {
        StoryRow storyRow = new StoryRow();
        storyRow.audio_url = audioUrl;
        storyRow.storyId = storyId;
        storyRow.audio_times = audioTimes;
        storyRow.saveToDB();
        return storyRow;
    }

    public void saveAndDownload(SStoryFull story, TaskTracker taskTracker, final DownloadCallback<StoryRow> callback) {
        StoryRow storyRow = new StoryRow();
        // Fields are copied one by one: mediaId becomes storyId, recordUrl the audio URL, and
        // configs the audio times.
        storyRow.audio_url = story.recordUrl;
        storyRow.storyId = story.mediaId;
        storyRow.audio_times = story.configs;
        storyRow.saveToDB();

        stories.put(storyRow.storyId, storyRow);

        downloadAudio(storyRow, taskTracker, callback);
    }

    public StoryRow getStory(String storyId) {
        // Returns null when neither the map nor the database has the id; a database hit is kept in
        // the map for later calls.
        StoryRow storyRow = stories.get(storyId);
        if (storyRow == null) {
            storyRow = StoryRow.queryStory(storyId);
            if (storyRow != null) {
                stories.put(storyId, storyRow);
            }
        }
        return storyRow;
    }

    public void removeStory(String storyId) {
        // Only a story already in the map is removed; a row held only in the database is left as
        // it is, along with its download.
        StoryRow storyRow = stories.get(storyId);
        if (storyRow != null) {
            stories.remove(storyId);
            storyRow.deleteStory();

            AppConfig.downloader.remove(storyRow.audio_url);
        }
    }


    public void downloadAudio(final StoryRow storyRow, TaskTracker taskTracker, final DownloadCallback<StoryRow> callback) {
        AppConfig.downloader.download(storyRow.audio_url, eDownloadQuene.priority, null, taskTracker, new DownloadCallback<DownloadResult>() {
            @Override
            public void onResult(boolean success, DownloadResult result) {
                if (!success) {
                    CommonUtils.showToast(context, ResourceUtil.getString(R.string.message_tst_download_record_fail), 0);
                }

                // The callback runs on success and on failure alike, so it must not be null; only
                // a failure also shows the toast.
                callback.onComplete(success, storyRow);
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
