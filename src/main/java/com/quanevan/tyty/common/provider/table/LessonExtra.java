/*
 * Plain holder of one lesson_extra row, which LessonExtraRow reads and writes.
 */
package com.quanevan.tyty.common.provider.table;

/**
 * 一篇课文在本机的附加信息（与用户无关）：保存为哪个作品秀。
 */
public class LessonExtra {
    public String lessonId;
    public String showId;
}
