/*
 * Service response carrying one page of SMedia books from a paged query.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一页书。
 */
public class MediasResponse extends ServiceResponse {
    public List<SMedia> medias;
}
