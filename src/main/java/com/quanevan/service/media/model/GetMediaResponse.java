/*
 * Service response adding a single SMedia book to the common status fields.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 返回一本书。
 */
public class GetMediaResponse extends ServiceResponse {
    public SMedia media;
}
