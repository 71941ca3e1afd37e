/*
 * One playlist with an integer id; hasAll marks the all-music list.
 */
package com.quanevan.service.social.model.musicplaylist;

import java.io.Serializable;

/**
 * 一个歌单。hasAll 的歌单是“全部音乐”。
 */
public class MusicPlaylistItem implements Serializable {
    public int musicPlaylistId;
    public boolean hasAll;
}
