/*
 * Bean with a private title, file URL and duration, each read and written only through its getter
 * and setter. The duration is an int in milliseconds, so it can hold at most about 24.8 days.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 一首歌曲：标题、音频文件和时长（毫秒）。
 */
public class SongModel implements Serializable {
    private String title;
    private String fileUrl;
    private int duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
