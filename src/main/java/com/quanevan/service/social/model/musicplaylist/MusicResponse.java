/*
 * Service response that carries the music items of one playlist.
 */
package com.quanevan.service.social.model.musicplaylist;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 歌单中的音乐
 */
public class MusicResponse extends ServiceResponse {
    public List<PlaylistItem> musics;
}
