/*
 * Five states of a scan-to-login code, read from QRCodeInfo.QrCode.
 */
package com.quanevan.service.scanCode.model;

/**
 * 扫码登录二维码的状态：刚生成、已扫描待确认、已取消、已完成、已过期。
 */
public enum eQrCodeStatus {
    create,
    waiting,
    cancel,
    done,
    expired
}
