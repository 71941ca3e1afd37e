/*
 * A display-pager entry holding either one page or the whole-work video, both passed to the
 * PageData constructor.
 */
package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import com.quanevan.service.social.model.SAgcVideo;
import com.quanevan.service.social.model.SContentPage;

/**
 * 作品展示页里的一页：一个页面，或整个作品的视频。
 */
public class ContentItem extends PageData {

    public ContentItem(SAgcVideo video, SContentPage page) {
        super(video, page);
    }
}
