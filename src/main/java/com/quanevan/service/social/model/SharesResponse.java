/*
 * Extends ServiceResponse with the list of shares sent by the server.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 分享（作品）列表
 */
public class SharesResponse extends ServiceResponse {
    public List<SShare> shares;
}
