/*
 * Response with the QR code for the parent mini program.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;

/**
 * 家长端小程序二维码
 */
public class ParentQRCodelResponse extends ServiceResponse {
    public Data data;

    /**
     * Holds the QR code image URL under data.
     */
    public static class Data implements Serializable {
        /** 二维码图片地址 */
        public String url;
    }
}
