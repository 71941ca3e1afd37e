/*
 * Binds a content id through the social service and updates the teaching-flow view with the
 * current step and page numbers. bindContent posts event 160 on the app event bus only after a
 * successful bind. showLesson uses three private helpers that each run over the same list
 * restricted to one group. filterByGroup picks the items, computeIndexOfUrl finds where the
 * current item's url falls in the running page count, and countPages gives the group total that is
 * written into the caller's CellState.
 */
package com.quanevan.tyty.inst.ui.opw.presenter;

import teachflow.FlowItem;
import teachflow.FlowStep;

import android.text.TextUtils;

import com.quanevan.tyty.inst.ui.opw.ui.TeachFlowView;

import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.service.common.PagedDataSource;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eBindType;
import com.quanevan.service.social.model.BindBookResponse;
import com.quanevan.service.social.model.offlineCourse.eCourseOpenType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;

import app.lecture.popup.CellState;

import java.util.ArrayList;
import java.util.List;

public class TeachFlowPresenter extends BasePresenter<TeachFlowView> {


    /**
     * An empty or null id is only logged and no request is sent; failed responses post nothing.
     */
    public void bindContent(final String contentId) {
        if (TextUtils.isEmpty(contentId)) {
            LSLogUtils.d("绑定失败 contentId= " + contentId);
            return;
        }
        ServiceHub.socialService.bindBook(contentId, eBindType.Excellent_Course, new ResponseCallback<BindBookResponse>() {
            @Override
            public void onResponse(BindBookResponse o, Exception exp) {
                if (PagedDataSource.isSuccess(TeachFlowPresenter.this.getView(), o, exp, "", false, false)) {
                    LSLogUtils.d("绑定成功 contentId= " + contentId);
                    AppContext.commonEnv.eventBus.post(160, null);
                }
            }
        });
    }

    /**
     * The step takes precedence over the lesson, and a zero-based index is shown one-based (index
     * 0 shows as 1); when the item has neither, the view is left unchanged.
     */
    public void jumpToStep(FlowItem currItem) {
        FlowStep step = currItem.getStep();
        if (step != null) {
            getView().showStep(step.getIndex() + 1, step.getTitle());
        } else if (currItem.getLesson() != null) {
            getView().showStep(currItem.getLesson().getIndex() + 1, currItem.getLesson().getTitle());
        }
    }

    // 只保留同组的课件
    private List<FlowItem> filterByGroup(List<FlowItem> all, int groupId) {
        // Works on a copy so the caller's list is not changed.
        List<FlowItem> filtered = new ArrayList<>(all);
        // Iterating backwards lets remove(i) run without shifting entries that have not been
        // visited yet.
        for (int i = filtered.size() - 1; i >= 0; i--) {
            // Items without a step are kept whatever their group.
            if (filtered.get(i).getStep() != null) {
                if (filtered.get(i).getStep().getGroupId() != groupId) {
                    filtered.remove(i);
                }
            }
        }
        return filtered;
    }

    // 计算url的组合中的位置
    private int computeIndexOfUrl(List<FlowItem> all, int prePages, String url, int groupId) {
        List<FlowItem> filtered = filterByGroup(all, groupId);
        int compute = prePages + 1;
        for (int i = 0; i < filtered.size(); i++) {
            if (filtered.get(i).getTranscodeResult() != null) {
                if (TextUtils.equals(filtered.get(i).getTranscodeResult().url, url)) {
                    return compute;
                }
            }
            // A ppt item must carry a transcode result here, because its pages are read without a
            // null check.
            if (filtered.get(i).getOpenType() == eCourseOpenType.ppt) {
                compute += filtered.get(i).getTranscodeResult().pages;
            } else {
                compute++;
            }
        }
        return compute;
    }

    /**
     * Uses the same weighting as computeIndexOfUrl without stopping early, so [ppt of 5 pages,
     * video] gives 6.
     */
    private int countPages(List<FlowItem> all, int groupId) {
        List<FlowItem> filtered = filterByGroup(all, groupId);
        int pages = 0;
        for (int i = 0; i < filtered.size(); i++) {
            if (filtered.get(i).getOpenType() == eCourseOpenType.ppt) {
                pages += filtered.get(i).getTranscodeResult().pages;
            } else {
                pages++;
            }
        }
        return pages;
    }

    public void showLesson(FlowItem currItem, List<FlowItem> all, int prePages, int groupId, CellState state, int index) {
        //判断是否是ppt的一页
        if (currItem.getStep() != null && currItem.getTranscodeResult() != null) {
            FlowStep param = currItem.getStep();
            int step = computeIndexOfUrl(all, prePages, currItem.getTranscodeResult().url, groupId);
            getView().showStep(step, param.getTitle());
            // The page range starts right after prePages and spans this item's own page count.
            getView().showPages(prePages + 1, currItem.getTranscodeResult().pages);

            int pages = countPages(all, groupId);
            // A null state skips the write-back; index is zero-based, so index 0 becomes page 1,
            // out of the group total from countPages.
            if (state != null) {
                state.currentPage = index + 1;
                state.totalPages = pages;
            }
        }
    }
}
