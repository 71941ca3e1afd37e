/*
 * Request that records what is playing: the playlist id, the music id and title, and the play
 * mode, all set once in the constructor.
 */
package com.quanevan.service.social.model.musicplaylist;

import java.io.Serializable;

/**
 * 记录正在播放的音乐
 */
public class PlayRecordArgu implements Serializable {
    public int musicPlaylistId;
    public String musicId;
    public String title;
    public String playModeType;

    public PlayRecordArgu(int musicPlaylistId, String musicId, String title, String playModeType) {
        this.musicPlaylistId = musicPlaylistId;
        this.musicId = musicId;
        this.title = title;
        this.playModeType = playModeType;
    }
}
