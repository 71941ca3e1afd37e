package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import com.quanevan.service.social.model.SAgcAudio;
import com.quanevan.service.social.model.SAgcVideo;
import com.quanevan.service.social.model.SContentPage;

/**
 * One page of the work being made: a page (picture, writing or video page), or the work's single
 * video, and the audio that goes with it when the work has one.
 */
public class PageData {
    public SAgcVideo video;
    public SContentPage page;
    public SAgcAudio audio;

    public PageData(SAgcVideo video, SContentPage page) {
        this.video = video;
        this.page = page;
    }

    public PageData(SAgcVideo video, SContentPage page, SAgcAudio audio) {
        this(video, page);
        this.audio = audio;
    }
}
