/*
 * Request that adds the given music items to the listed playlists; both lists are stored as
 * passed, without copying.
 */
package com.quanevan.service.social.model.musicplaylist;

import java.io.Serializable;
import java.util.List;

/**
 * 把音乐加到歌单（导入本地音乐时不指定歌单）
 */
public class AddMusicArgu implements Serializable {
    public List<Integer> musicPlaylistIds;
    public List<PlaylistItem> musics;

    public AddMusicArgu(List<Integer> musicPlaylistIds, List<PlaylistItem> musics) {
        this.musicPlaylistIds = musicPlaylistIds;
        this.musics = musics;
    }
}
