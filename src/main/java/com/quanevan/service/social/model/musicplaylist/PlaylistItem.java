/*
 * Holds one playlist entry: its source ids, display titles, audio and video addresses, local
 * download state, durations and playback progress. Progress is stored as millisecond strings,
 * which getCurrentTime turns into an int. totalDuration and select are transient, so Java
 * serialization leaves them out.
 */
package com.quanevan.service.social.model.musicplaylist;

import android.text.TextUtils;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.AgcAudioItem;

import java.io.Serializable;
import java.util.List;

/**
 * 播放列表（歌单）中的一首：一课（或一段音视频）的播放地址和播放进度。
 * 旧版的本地列表数据（isOldData）按 itemId 存在本地，新版的按 musicId 存在服务端。
 */
public class PlaylistItem implements Serializable {
    /** 服务端歌单中的音乐 id */
    public String musicId;
    /** 本地旧数据的行 id */
    public String itemId;
    public boolean isOldData;
    public String contentId;
    public eContentType contentType;
    public String lessonId;
    public String musicName;
    public String lessonTitle;
    public String bookTitle;
    /** 来源（书名等） */
    public String sourceTitle;
    public String snapshotUrl;
    /** 在列表中的位置 */
    public int index;
    /** 打乱顺序前的位置 */
    public int originIndex;

    public List<String> musicUrls;
    public List<String> musicVideoUrls;
    /** 实际播放的地址：musicUrls，没有时用 musicVideoUrls */
    public List<String> plyUrls;
    /** 已下载到本地的播放文件 */
    public List<String> localUrls;
    public boolean isDownload;
    /** 单个音频文件 */
    public String audioPath;
    /** 分页的音频文件 */
    public List<AgcAudioItem> audioPathList;
    /** 各页音频的时长 */
    public int[] audioTimes;
    /** 时长："mm:ss"，或秒数 */
    public String duration;
    /** 分页音频的总时长（秒） */
    public String pageDuration;
    /** 算出的总时长，只在本地使用 */
    public transient int totalDuration;

    /** 播放位置（毫秒） */
    public String current_time;
    /** 服务端记录的播放位置（毫秒） */
    public String broadcastPace;
    /** 播放方式："single" 单曲循环，"tabulation" 列表循环 */
    public String playModeType;
    /** 每首播放几遍，以及已播放的遍数 */
    public int cycle;
    public int doneTimes;
    /** 列表中是否选中，只在本地使用 */
    public transient boolean select;

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /** 播放位置（毫秒），空或不是数字时为 0 */
    public static int getCurrentTime(String currentTime) {
        if (TextUtils.isEmpty(currentTime)) {
            return 0;
        }
        try {
            // Parsed as a long and then cast to int. For example, "90000" gives 90000, while ""
            // and "1.5" give 0. Values outside the int range wrap when cast.
            return (int) Long.parseLong(currentTime.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
