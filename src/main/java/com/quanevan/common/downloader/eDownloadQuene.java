package com.quanevan.common.downloader;

/**
 * 下载队列：priority 优先队列（有自己的线程），normal 普通队列。
 */
public enum eDownloadQuene {
    priority,
    normal
}
