/*
 * Page of original content made of items such as pictures, audio, video and text. Its helpers test
 * for video or rebuild the page as a single audio item.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.media.model.eFileType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 原创内容的一页，由若干项（图片、音频、视频、文字）组成
 */
public class SContentPage implements Serializable {
    public List<SPageItem> items;

    /** 这一页是否带视频 */
    public boolean hasPageVideo() {
        if (items == null) {
            return false;
        }
        for (SPageItem item : items) {
            if (item != null && item.fileType == eFileType.PageVideo) {
                return true;
            }
        }
        return false;
    }

    /** 给这一页放上一个音频项，返回这一页 */
    public SContentPage createPage(String audioUrl) {
        items = new ArrayList<>();
        items.add(new SPageItem(eFileType.PageAudio, audioUrl));
        return this;
    }

    /** 只有一段音频的页列表 */
    public List<SContentPage> createOnlyAudio(String audioUrl) {
        List<SContentPage> pages = new ArrayList<>();
        pages.add(createPage(audioUrl));
        return pages;
    }
}
