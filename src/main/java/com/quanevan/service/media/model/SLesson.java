/*
 * Extends the list fields of SSimpleLesson with every asset address of the lesson; per-page data
 * sits in lists, pointReads as SPagePointRead and agcPageItems as AgcAudioItem, while the score,
 * timeline and lecture content are single objects.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.social.model.course.LectureLiveContent;

import java.io.Serializable;
import java.util.List;

/**
 * 一篇课文的完整内容：页面图片、音视频、点读、乐谱等，下载到本地用。
 */
public class SLesson extends SSimpleLesson {
    public String coverUrl;
    public List<String> photoUrls;
    public List<String> videoUrls;
    /** 可测评的文本 */
    public List<String> transTexts;
    /** 各页的点读区域 */
    public List<SPagePointRead> pointReads;
    /** 自制课件各页的音频 */
    public List<AgcAudioItem> agcPageItems;
    public MusicScoreInfo musicScore;
    public UgcTimeline ugcTimeline;
    public LectureLiveContent lectureContent;

    /** 自制视频课件的时间线：背景音乐 */
    public static class UgcTimeline implements Serializable {
        public String backgroundAudioUrl;
    }
}
