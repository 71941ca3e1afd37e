/*
 * Serializable argument that names a draft and its share and carries the new duration in days.
 */
package com.quanevan.service.social.model.task;

import java.io.Serializable;

/**
 * 修改已布置作业的草稿（天数）
 */
public class DorredexShareDraftArgu implements Serializable {
    /** 草稿 id */
    public String id;
    public String shareId;
    public int duration;
}
