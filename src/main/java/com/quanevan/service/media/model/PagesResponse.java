/*
 * Service response listing a lesson's pages as SLessonAssets and giving one address for the
 * resources of the whole lesson; both are read through getters only.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一篇课文的各页，以及整课资源的地址。
 */
public class PagesResponse extends ServiceResponse {
    private List<SLessonAssets> lessonAssets;
    private String wholeResourceUrl;

    public List<SLessonAssets> getLessonAssets() {
        return lessonAssets;
    }

    public String getWholeResourceUrl() {
        return wholeResourceUrl;
    }
}
