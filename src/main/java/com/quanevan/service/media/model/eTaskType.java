/*
 * Task kinds with two static lookups: a display name taken from ResourceUtil and a default image
 * id.
 */
package com.quanevan.service.media.model;

/**
 * 任务类型
 */
public enum eTaskType {
    all,
    listen,
    read,
    record,
    watchVideo,
    video,
    dubbing,
    exam,
    examinationPaper,
    practice,
    spell,
    word,
    book,
    lecture,
    custom;

    /**
     * 任务类型的显示名（中文）；null 返回 ""。
     */
    public static String getTypeName(eTaskType type) {
        // The null case and the name text are left to ResourceUtil; this method only forwards.
        return resources.ResourceUtil.getTaskTypeName(type);
    }

    /**
     * 任务类型的默认封面图。没有对应的图片资源，返回 0（不显示默认图）。
     */
    public static int getDefaultImageId(eTaskType type) {
        // Returns 0 for every type, null included.
        return 0;
    }
}
