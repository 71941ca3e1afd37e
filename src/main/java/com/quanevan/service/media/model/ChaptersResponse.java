/*
 * Service response whose only addition to ServiceResponse is the SChapter list of one book.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一本书的章节。
 */
public class ChaptersResponse extends ServiceResponse {
    public List<SChapter> chapters;
}
