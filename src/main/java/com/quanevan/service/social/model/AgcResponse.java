/*
 * Response that carries one piece of original content as an SAgcContent.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 一份原创内容（AGC）
 */
public class AgcResponse extends ServiceResponse {
    public SAgcContent content;
}
