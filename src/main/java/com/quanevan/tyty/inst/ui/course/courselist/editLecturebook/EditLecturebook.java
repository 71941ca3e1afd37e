package com.quanevan.tyty.inst.ui.course.courselist.editLecturebook;

import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity;

/**
 * 给一节课配教材：打开这本书的选课界面，选中的内容由 SelectContent 记下并交回。
 */
public class EditLecturebook {

    public void open(BaseActivity activity, Paper paper, SLecture lecture) {
        Intent intent = new Intent(activity, SelectLessonsActivity.class);
        intent.putExtra("mediaId", TextUtils.isEmpty(paper.mediaId) ? paper.contentId : paper.mediaId);
        if (paper.bookType != null) {
            intent.putExtra("bookType", paper.bookType.name());
        }
        intent.putExtra("kActivityLisstenerCreator", new SelectContent.Parameter(lecture));
        activity.startActivity(intent);
    }
}
