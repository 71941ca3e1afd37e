/*
 * Wrapper whose nested Data holds the token sent when requesting a parent QR code.
 */
package com.quanevan.service.social.model;

/**
 * 获取家长端二维码时提交的内容
 */
public class gson_ParentQrCodeArgu {

    public static class Data {
        /** 当前登录的 token，家长扫码后带着它进入 */
        public String token;
    }
}
