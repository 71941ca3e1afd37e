/*
 * Attaches book content to one lecture. It opens SelectLessonsActivity for the paper's book and
 * passes a SelectContent.Parameter, whose create() builds the SelectContent listener. On RESULT_OK
 * it parses the chosen papers from SelectContent.EXTRA_PAPERS and posts them with addLectureBooks
 * under the lecture's id. The optional stored callback runs only when ResponseChecker.check
 * accepts the server reply.
 */
package com.quanevan.tyty.inst.ui.course.courselist.editLecturebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiRequests;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity;

import java.util.Arrays;

import app.common.JsonUtils;

/**
 * 给一节课配教材：打开这本书的选课界面，选中的内容由 SelectContent 记下并交回，存为这节课的教材。
 */
public class EditLecturebook {

    public void open(BaseActivity activity, Paper paper, SLecture lecture) {
        // Same as the four-argument form, with nothing to run after storing.
        open(activity, paper, lecture, null);
    }

    /** stored：选中的内容存好后运行。 */
    public void open(BaseActivity activity, Paper paper, SLecture lecture, Runnable stored) {
        Intent intent = new Intent(activity, SelectLessonsActivity.class);
        // An empty mediaId falls back to contentId, so a paper known only by its content id still
        // opens its book.
        intent.putExtra("mediaId", TextUtils.isEmpty(paper.mediaId) ? paper.contentId : paper.mediaId);
        // bookType is sent by enum name and is left out entirely when null.
        if (paper.bookType != null) {
            intent.putExtra("bookType", paper.bookType.name());
        }
        intent.putExtra("kActivityLisstenerCreator", new SelectContent.Parameter(lecture));
        activity.startForResult(intent, (resultCode, data) -> {
            // A cancelled picker or a missing result Intent stores nothing and never runs stored.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Paper[] papers = JsonUtils.fromJson(data.getStringExtra(SelectContent.EXTRA_PAPERS), Paper[].class);
                // The whole selection goes to the server in one call, with lecture.id turned into
                // a string.
                ApiRequests.courseService.addLectureBooks(String.valueOf(lecture.id), Arrays.asList(papers), (response, e) -> {
                    if (ResponseChecker.check(activity, response, e) && stored != null) {
                        stored.run();
                    }
                });
            }
        });
    }
}
