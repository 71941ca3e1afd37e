/*
 * Request holding the ids of the music items to delete; the list is set through its only setter.
 */
package com.quanevan.service.social.model.musicplaylist;

import java.io.Serializable;
import java.util.List;

/**
 * 从歌单删除音乐
 */
public class DeleteMusicArgu implements Serializable {
    private List<Integer> deleteMusicIds;

    public void setDeleteMusicIds(List<Integer> deleteMusicIds) {
        this.deleteMusicIds = deleteMusicIds;
    }
}
