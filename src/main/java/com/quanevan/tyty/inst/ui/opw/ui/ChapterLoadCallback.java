/*
 * Handles the chapter list loaded for a share by requesting lessons for the first chapter only. It
 * passes itself to LessonLoadCallback, which gets the owner, the share and the finish callback
 * through these fields.
 */
package com.quanevan.tyty.inst.ui.opw.ui;

import callback.FinishCallback;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.ChaptersResponse;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

class ChapterLoadCallback implements ResponseCallback<ChaptersResponse> {
    final FinishCallback callback;
    final SShare share;
    final SelectBookToOPW owner;

    ChapterLoadCallback(SelectBookToOPW owner, SShare share, FinishCallback d_) {
        this.owner = owner;
        this.share = share;
        this.callback = d_;
    }

    @Override
    public void onResponse(ChaptersResponse o, Exception exp) {
        if (ResponseChecker.checkWithToast(SelectBookToOPW.getActivity(owner), o, exp, ResourceUtil.getString(R.string.message_tst_hqnrzjlb))) {
            // A null or empty chapter list sends no lesson request, so the stored callback is
            // never invoked from here.
            if (o.chapters != null && o.chapters.size() != 0) {
                // The lessons are requested with 0 and 100 as the paging arguments.
                ServiceHub.mediaService.getLessons(o.chapters.get(0).chapterId, null, 0, 100, new LessonLoadCallback(this));
            }
        }
    }

}
