/*
 * Response that carries one custom answer's content as an SAgcContent.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 自定义答案（CustomAnswer）的内容
 */
public class AcResponse extends ServiceResponse {
    public SAgcContent answer;
}
