/*
 * Service response with the last played playlist and the last played item.
 */
package com.quanevan.service.social.model.musicplaylist;

import com.quanevan.service.common.ServiceResponse;

/**
 * 最后播放的歌单和音乐
 */
public class MusicPlayHistoryResponse extends ServiceResponse {
    public MusicPlaylistItem musicPlaylist;
    public PlaylistItem music;
}
