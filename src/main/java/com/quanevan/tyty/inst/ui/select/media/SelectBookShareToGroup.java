/*
 * Shares the chosen book, media, lesson or share into one fixed group. The static create returns a
 * Parameter holding the group id and name. The host later calls Parameter.create with its
 * ActivityHost to build this listener, and putArguments writes the same Parameter into an Intent.
 * Media, typed-lesson and Agc-share selections all reach shareItem, which posts a group share
 * through the share API. A plain share selection is passed to BookShareHelper together with the
 * group id and name.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;

import app.common.ToastUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiRequests;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.BookShareHelper;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.SelectArgs;
import selection.SelectionListener;

import callback.FinishCallback;

import java.util.List;
import java.util.Map;

import resources.ResourceUtil;

public class SelectBookShareToGroup implements LessonSelectListener, MediaShareSelectListener, SelectionListener {

    /**
     * Returns a creator instead of the listener, because the listener needs a BaseActivity, and
     * that exists only once a host calls Parameter.create.
     */
    public static iActivityListenerCreator<LessonSelectListener> create(String groupId, String groupName) {
        return new Parameter(groupId, groupName);
    }

    private Parameter parameter;
    BaseActivity activity;

    private SelectBookShareToGroup(BaseActivity activity, Parameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    /**
     * Serves both as the listener factory and as the argument object that putArguments stores in
     * the intent, so the group id and name travel with it.
     */
    private static class Parameter implements iActivityListenerCreator<LessonSelectListener> {
        public String groupId;
        public String groupName;

        public Parameter(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public LessonSelectListener create(ActivityHost host) {
            // The host's activity must be a BaseActivity, or this cast throws ClassCastException.
            return new SelectBookShareToGroup((BaseActivity) host.getActivity(), this);
        }
    }


    @Override
    public eShowSelectType getSelectShowType() {
        return null;
    }

    @Override
    public void onSelectLessons(SSimpleLesson lesson, int courseId) {

    }

    @Override
    public boolean onSelectMedia(SMedia media, FinishCallback finishCallback) {
        return selectArgs(SelectArgs.fromMedia(media), finishCallback);
    }

    @Override
    public boolean onSelectShare(SShare share, FinishCallback finishCallback) {
        // The outcome is reported by BookShareHelper through finishCallback. This method returns
        // false whatever happens.
        shareObject(share, finishCallback);
        return false;
    }

    @Override
    public void onSelectLessonAssets(Map<String, List<LessonAssets>> lessonTypeAssets) {

    }

    @Override
    public void onSelectLesson(SSimpleLesson lesson, int courseId) {

    }

    @Override
    public void onSelectLessonWithType(SSimpleLesson lesson, SelectType type, int number, int v2, FinishCallback finishCallback) {
        // A lesson carries no book type, so null is passed for bookType.
        this.shareItem(lesson.getContentType(), null, lesson.title, lesson.mediaId, finishCallback);
    }

    @Override
    public void canSelectLesson(SSimpleLesson lesson, int courseId, FinishCallback finishCallback) {
        // Every lesson is accepted as selectable.
        finishCallback.onFinish(true);
    }

    @Override
    public boolean isBatchMode() {
        return false;
    }

    @Override
    public void putArguments(Intent intent) {
        CommonUtils.putArgs(intent, this.parameter);
    }

    /**
     * Always returns false; the share result arrives later through finishCallback.
     */
    public boolean selectArgs(SelectArgs args, FinishCallback finishCallback) {
        this.shareItem(args.contentType, args.bookType, args.title, args.mediaId, finishCallback);
        return false;
    }

    @Override
    public boolean isSingleSelect() {
        return false;
    }

    @Override
    public boolean onSelectAgcShare(SShare share, FinishCallback finishCallback) {
        return selectArgs(SelectArgs.fromShare(share), finishCallback);
    }

    @Override
    public boolean isAutoFinish() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    private void shareItem(eContentType contentType, eBookType bookType, String resourceTitle, String mediaId, final FinishCallback finishCallback) {

        // Agc content is refused with an info toast, and finishCallback is never called in that
        // branch.
        if (contentType != eContentType.Agc) {

            // The option uses the group share type and targets parameter.groupId.
            ShareOption shareOption = ShareOption.createShareOptionNotToReadingArea(mediaId, ShareOption.eShareType.group,
                    contentType, parameter.groupId);
            ApiRequests.shareApi.addShare(shareOption, (r, e) -> {
                // finishCallback is invoked only when the response check passes. On failure the
                // caller receives no completion call.
                if (ResponseChecker.checkResponseWith(activity, r, e, ResourceUtil.getString(R.string.message_tst_share), false, true)) {
                    // 成功
                    finishCallback.onFinish(true);
                    app.common.ToastUtils.showSuccess(activity, R.string.message_tst_add_success);
                    // Posts event 66 with no payload to the app event bus, only after a successful
                    // share.
                    AppContext.instance.eventBus.post(66, null);
                }
            });
        } else {
            ToastUtils.showInfo(activity, R.string.message_tst_creation_not_support_add_to_book);
        }
    }


    /**
     * Dispatches on the runtime type. An object that is neither an SShare nor an SSimpleLesson is
     * ignored, and its finishCallback is never called.
     */
    private void shareObject(Object o, FinishCallback finishCallback) {
        if (o instanceof SShare) {
            SShare share = (SShare) o;
            BookShareHelper.shareToGroup(activity, share, parameter.groupId, parameter.groupName, finishCallback);
        } else if (o instanceof SSimpleLesson) {
            SSimpleLesson lesson = (SSimpleLesson) o;
            BookShareHelper.shareLessonToGroup(activity, lesson, parameter.groupId, parameter.groupName, finishCallback);
        }
    }

}
