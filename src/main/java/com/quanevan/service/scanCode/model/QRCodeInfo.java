/*
 * Service response for scan-to-login holding one QrCode: its key, expiry time and eQrCodeStatus,
 * all private fields read through getters.
 */
package com.quanevan.service.scanCode.model;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;

/**
 * 扫码登录的二维码及其状态。
 */
public class QRCodeInfo extends ServiceResponse {
    private QrCode qrCode;

    public QrCode getQrCode() {
        return qrCode;
    }

    /** 二维码 */
    public static class QrCode implements Serializable {
        private String qrCodeKey;
        /** 过期时间（毫秒） */
        private long expiryTime;
        private eQrCodeStatus qrCodeStatus;

        public String getQrCodeKey() {
            return qrCodeKey;
        }

        public long getExpiryTime() {
            return expiryTime;
        }

        public eQrCodeStatus getQrCodeStatus() {
            return qrCodeStatus;
        }
    }
}
