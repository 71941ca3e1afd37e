/*
 * Service response listing the items that were already in the playlist.
 */
package com.quanevan.service.social.model.musicplaylist;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 添加音乐的结果：已经在歌单中的音乐不再添加
 */
public class AddMusicResponse extends ServiceResponse {
    public List<PlaylistItem> repetitionMusics;
}
