package com.quanevan.service.media.model;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.eBookType;

import java.io.Serializable;

/**
 * 一本书（教材、绘本、视频书等）。
 */
public class SMedia implements Serializable {
    public String mediaId;
    public String title;
    public eBookType bookType;
    public eContentType contentType;
    public int bookVersion;
    public boolean hasExam;
    /** The teaching materials of an exam book; null for other books. */
    public java.util.List<com.quanevan.service.social.model.TeachingMaterialInfo> teachingMaterials;
}
