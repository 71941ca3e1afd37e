/*
 * Service response carrying one page of SShow entries from a list query.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一页作品。
 */
public class ShowListResponse extends ServiceResponse {
    public List<SShow> shows;
}
