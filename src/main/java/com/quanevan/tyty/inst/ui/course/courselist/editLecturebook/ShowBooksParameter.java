/*
 * Carries what the book-picking screen needs in order to edit one lecture's books. Each of the two
 * edit() entry points fills a new instance and passes it under EXTRA_KEY to SelectBookActivity_H
 * through ScreenLauncher. The arranged-course form always sets editable. The single-lecture form
 * takes personal and editable from the caller.
 */
package com.quanevan.tyty.inst.ui.course.courselist.editLecturebook;

import android.content.Context;

import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.select.media.SelectBookActivity_H;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑一节课所用教材时带给选书界面的内容（extra EXTRA_KEY，JSON）。
 */
public class ShowBooksParameter implements Serializable {
    public static final String EXTRA_KEY = "kShowBooksParameter";

    public SLecture lecture;
    /** 排课 id；老师或管理员编辑整个排课时有值。 */
    public String arrangedCourseId;
    /** 这节课在排课里的位置。 */
    public int index;
    /** 排课里已载入的各节课 id。 */
    public List<String> lectureIds = new ArrayList<>();
    public String teacherId;
    /** 不属于班级的课（一对一等）。 */
    public boolean personal;
    public boolean editable;

    /** 课程老师或管理员：可以给排课里的各节课一起配教材。 */
    public static void edit(Context context, SLecture lecture, String arrangedCourseId, int index, List<String> lectureIds, String teacherId) {
        ShowBooksParameter p = new ShowBooksParameter();
        p.lecture = lecture;
        p.arrangedCourseId = arrangedCourseId;
        p.index = index;
        // A null list leaves lectureIds empty; the caller's elements are copied, so later changes
        // to that list are not seen here.
        if (lectureIds != null) {
            p.lectureIds.addAll(lectureIds);
        }
        p.teacherId = teacherId;
        // This form always allows editing.
        p.editable = true;
        open(context, p);
    }

    /** 只给这一节课配教材。 */
    public static void edit(Context context, SLecture lecture, boolean personal, boolean editable) {
        ShowBooksParameter p = new ShowBooksParameter();
        p.lecture = lecture;
        p.personal = personal;
        // In this form arrangedCourseId and teacherId stay null and index stays 0.
        p.editable = editable;
        open(context, p);
    }

    private static void open(Context context, ShowBooksParameter p) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, SelectBookActivity_H.class, EXTRA_KEY, p));
    }
}
