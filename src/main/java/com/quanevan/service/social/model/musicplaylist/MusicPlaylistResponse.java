/*
 * Service response that carries the user's list of playlists.
 */
package com.quanevan.service.social.model.musicplaylist;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 用户的歌单
 */
public class MusicPlaylistResponse extends ServiceResponse {
    public List<MusicPlaylistItem> musicPlaylists;
}
