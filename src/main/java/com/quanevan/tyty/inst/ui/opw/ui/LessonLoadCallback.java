/*
 * Handles the lesson-list response that follows a ChapterLoadCallback. It takes both the owner and
 * the final callback from that chapter callback and passes the chapter's first lesson to
 * owner.onLessonSelected.
 */
package com.quanevan.tyty.inst.ui.opw.ui;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.media.model.SimpleLessonResponse;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;

import resources.ResourceUtil;

/**
 * 单课分享的第一章课文取回后：把第一课当作选中的课交给选课流程，总课数是这一章的课数。
 * 没有课文时什么也不做。
 */
class LessonLoadCallback implements ResponseCallback<SimpleLessonResponse> {
    private final ChapterLoadCallback chapterCallback;

    LessonLoadCallback(ChapterLoadCallback chapterCallback) {
        this.chapterCallback = chapterCallback;
    }

    @Override
    public void onResponse(SimpleLessonResponse response, Exception e) {
        // If the check fails, the error is shown on the owner's activity with the given message
        // and no lesson is selected.
        if (!ResponseChecker.check(SelectBookToOPW.getActivity(chapterCallback.owner), response, e,
                ResourceUtil.getString(R.string.message_tst_hqnrzjlb))) {
            return;
        }
        if (response.simpleLessons != null && !response.simpleLessons.isEmpty()) {
            // The lesson count is the size of the whole list, so a chapter of 12 lessons passes
            // the first lesson together with 12.
            chapterCallback.owner.onLessonSelected(response.simpleLessons.get(0), SelectType.Def,
                    response.simpleLessons.size(), 1, chapterCallback.callback);
        }
    }
}
