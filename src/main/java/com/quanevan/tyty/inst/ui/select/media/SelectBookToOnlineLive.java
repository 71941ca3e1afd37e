/*
 * Records the lesson or share picked for an online live session instead of sharing it. The choice
 * is stored in the Parameter's share and lesson fields and confirmed through finishCallback. When
 * lessons must be picked, selectLessons opens SelectLessonsDialogActivity and passes this
 * Parameter as the listener creator. On RESULT_OK, the Parameter returned in the result intent
 * replaces the current one. A share with at most one lesson that is not TEACH_MATERIAL skips the
 * dialog: its chapters are loaded, then the first chapter's lessons, and the first lesson is
 * taken. Unsupported content types only show a toast.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.common.ToastUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiRequests;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.ChaptersResponse;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.SimpleLessonResponse;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.dialog.SelectLessonsDialogActivity;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.SelectArgs;
import selection.SelectionListener;
import listener.ShareListSelectListener;

import callback.FinishCallback;

import java.util.List;
import java.util.Map;

import resources.ResourceUtil;

public class SelectBookToOnlineLive implements LessonSelectListener, MediaShareSelectListener, SelectionListener, ShareListSelectListener {

    /**
     * batchSubmit is what isBatchMode later reports.
     */
    public static iActivityListenerCreator<SelectionListener> create(boolean batchSubmit) {
        return new Parameter(batchSubmit);
    }

    private final ActivityHost activityHost;
    private final BaseActivity activity;
    private Parameter parameter;

    private SelectBookToOnlineLive(ActivityHost host, Parameter parameter) {
        this.parameter = parameter;
        this.activityHost = host;
        // The host's activity must be a BaseActivity, or this cast throws.
        this.activity = (BaseActivity) host.getActivity();
    }


    /**
     * Mutable holder of the current selection. It is sent to the lesson dialog and replaced by the
     * copy returned on RESULT_OK.
     */
    public static class Parameter implements iActivityListenerCreator<SelectionListener> {
        boolean batchSubmit;
        public SShare share;
        public SSimpleLesson lesson;
        public CourseBookListResponse.Units.CourseLesson courseLesson;

        public Parameter(boolean batchSubmit) {
            this.batchSubmit = batchSubmit;
        }

        @Override
        public SelectionListener create(ActivityHost host) {
            return new SelectBookToOnlineLive(host, this);
        }
    }

    @Override
    public eShowSelectType getSelectShowType() {
        return null;
    }

    @Override
    public void onSelectLessons(SSimpleLesson lesson, int courseId) {
        Log.i(getClass().getName(), "selectLessons");
    }

    @Override
    public boolean onSelectMedia(SMedia media, FinishCallback finishCallback) {
        // Media always goes through the lesson dialog, and the result is reported asynchronously.
        selectLessons(SelectArgs.fromMedia(media), finishCallback);
        return false;
    }

    @Override
    public void onSelectLessonAssets(Map<String, List<LessonAssets>> lessonTypeAssets) {

    }

    @Override
    public void onSelectLesson(SSimpleLesson lesson, int courseId) {
        Log.i(getClass().getName(), "selectLesson");
    }

    @Override
    public void onSelectLessonWithType(SSimpleLesson lesson, SelectType type, int number, int v2, FinishCallback finishCallback) {
        Log.i(getClass().getName(), "onSelectLesson");
        // Records only the lesson and reports success. On the Agc path, the share was stored
        // before this call.
        parameter.lesson = lesson;
        finishCallback.onFinish(true);
    }

    @Override
    public void canSelectLesson(SSimpleLesson lesson, int courseId, FinishCallback finishCallback) {
        // isLessonSelectable returns true, so every lesson is accepted.
        finishCallback.onFinish(isLessonSelectable(lesson));
    }

    private boolean isLessonSelectable(SSimpleLesson lesson) {
        return true;
    }

    @Override
    public boolean isBatchMode() {
        return parameter.batchSubmit;
    }

    @Override
    public void putArguments(Intent intent) {
        CommonUtils.putArgs(intent, this.parameter);
    }

    //分享选中事件
    @Override
    public boolean onSelectShare(SShare share, FinishCallback finishCallback) {
        // An unsupported share reports false and leaves parameter untouched. A supported share
        // clears lesson so that an earlier lesson is not paired with the new share.
        boolean supported = isShareSupported(share);
        if (supported) {
            parameter.lesson = null;
            parameter.share = share;
        }
        finishCallback.onFinish(supported);
        return false;
    }


    @Override
    public boolean onSelectAgcShare(SShare share, FinishCallback finishCallback) {
        // Example: a share with lessonCount 1 that is not TEACH_MATERIAL is loaded directly; one
        // with lessonCount 5 opens the dialog. The toast branches and an unsupported Agc share
        // never call finishCallback.
        if (share.contentType == eContentType.Agc) {
            if (isShareSupported(share)) {
                parameter.share = share;
                // The Agc share is turned into a single lesson and recorded without opening the
                // dialog.
                this.onSelectLessonWithType(share.toAgcSimpleLesson(), SelectType.Def, 0, 1, finishCallback);
            }
        } else if (share.contentType == eContentType.EduShow || share.contentType == eContentType.AgcShow || share.contentType == eContentType.EduStory) {
            ToastUtils.showInfo(activityHost.getActivity(), R.string.message_tst_not_support_this_type);
        } else if (share.contentType == eContentType.Dubbing) {
            ToastUtils.showInfo(activityHost.getActivity(), R.string.message_tst_not_support_this_type);
        } else if (share.lessonCount <= 1 && share.contentType != eContentType.TEACH_MATERIAL) {
            loadShareLessons(share, finishCallback);
            return false;
        } else {
            // The share is stored before the dialog opens, so the Parameter sent to it already
            // carries this share.
            parameter.share = share;
            return selectLessons(SelectArgs.fromShare(share), finishCallback);
        }
        return false;
    }

    public boolean selectLessons(SelectArgs args, FinishCallback finishCallback) {
        //在跳转到选择课程模块时需要暂存一下在等待返回之前的resultCallback

        Intent intent = new Intent(activity, SelectLessonsDialogActivity.class);

        // With a non-empty from_live_type, the result callback is also registered in
        // SelectBookActivity_H.pendingResultCallbacks under this activity's class name, and that
        // name is passed on. The type extra itself is put even when it is null.
        String type = activity.getIntent().getStringExtra("from_live_type");
        if (!TextUtils.isEmpty(type)) {
            SelectBookActivity_H.pendingResultCallbacks.put(activity.getClass().getName(), resultCallbackFor(finishCallback));
            intent.putExtra("from_activity_name", activity.getClass().getName());
        }
        intent.putExtra("from_live_type", type);

        intent.putExtra("mediaId", args.mediaId);

        if (args.voiceAssessType != null) {
            intent.putExtra("kVoiceAssessType", String.valueOf(args.voiceAssessType));
        }

        // The dialog receives this Parameter as its listener creator, so it builds its own
        // SelectBookToOnlineLive with the same selection state.
        iActivityListenerCreator<SelectionListener> activityListenerCreator = this.parameter;
        intent.putExtra("kActivityLisstenerCreator", activityListenerCreator);
        // The exam page requester is attached only when teaching materials are present and
        // non-empty.
        if (args.teachingMaterials != null && args.teachingMaterials.size() > 0) {
            intent.putExtra("kPageDataRequesterCreator", SelectLessonPageDataRequesterForExam.of(args.mediaId, args.teachingMaterials, args.materialInfo));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        this.activity.startActivityForCallback(intent, resultCallbackFor(finishCallback));
        return false;
    }


    @Override
    public boolean isSingleSelect() {
        return false;
    }

    @Override
    public boolean isAutoFinish() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    private void loadShareLessons(SShare share, FinishCallback finishCallback) {
        // Passes the fixed arguments 0 and 100, then continues in onChaptersLoaded.
        ApiRequests.lessonApi.loadChapters(share.mediaId, 0, 100, (response, e) -> onChaptersLoaded(share, finishCallback, response, e));
    }

    private void onChaptersLoaded(SShare share, FinishCallback finishCallback, ChaptersResponse response, Exception e) {
        if (ResponseChecker.checkResponse(activity, response, e, ResourceUtil.getString(R.string.message_tst_hqnrzjlb))) {
            // With no chapters the flow stops without calling finishCallback.
            if (response.chapters == null || response.chapters.size() == 0) {
                return;
            }
            // Only the first chapter is used.
            String chapterId = response.chapters.get(0).chapterId;
            ApiRequests.lessonApi.loadLessonsOfChapter(chapterId, null, 0, 100, (res, error) -> onLessonsLoaded(share, finishCallback, res, error));
        }
    }


    private void onLessonsLoaded(SShare share, FinishCallback finishCallback, SimpleLessonResponse response, Exception e) {
        if (ResponseChecker.checkResponse(activity, response, e, ResourceUtil.getString(R.string.message_tst_get_content))) {
            // Only the first lesson is taken. An empty list ends without calling finishCallback.
            if (response.simpleLessons.size() > 0) {
                SSimpleLesson lesson = response.simpleLessons.get(0);
                parameter.lesson = lesson;
                parameter.share = share;

                finishCallback.onFinish(true);
            }
        } else {
            // On a failed check, only a log entry is written and finishCallback is not called.
            LSLogUtils.dLiveTag("LS_API_ERROR", "服务器异常");
        }
    }



    /**
     * Cache for resultCallbackFor: the last callback built and the finishCallback it is bound to.
     */
    private ActivityHost.ActivityResultCallback resultCallback;
    private FinishCallback resultFinishCallback;
    /**
     * The callback built is cached for the finishCallback it was built with. Calls with a
     * different finishCallback build a new one bound to that finishCallback.
     */
    private ActivityHost.ActivityResultCallback resultCallbackFor(FinishCallback finishCallback) {
        // Compares by reference, so only the identical finishCallback object reuses the cached
        // callback.
        if (resultCallback != null && resultFinishCallback == finishCallback) {
            return resultCallback;
        }
        resultFinishCallback = finishCallback;
        return resultCallback = (resultCode, data) -> onActivityResult(finishCallback, resultCode, data);
    }

    private void onActivityResult(FinishCallback finishCallback, int resultCode, Intent data) {
        LSLogUtils.e("SelectBookToOnlineLive resultListener");
        LSLogUtils.e("resultCode ： "+resultCode);
        // Any result code other than RESULT_OK keeps the current parameter.
        if (resultCode == Activity.RESULT_OK) {
            // take over the parameter returned with the result
            this.parameter = CommonUtils.getArgs(data, Parameter.class);
        }
        // Reports true only for RESULT_OK; cancelling reports false.
        finishCallback.onFinish(resultCode == Activity.RESULT_OK);
    }


    private boolean isShareSupported(SShare share){
        // A null share counts as supported. AgcShow content, or any share with dubbing, is refused
        // with a toast.
        if (share!=null&&(share.contentType == eContentType.AgcShow || share.hasDubbing)) {
            ToastUtils.showInfo(activityHost.getActivity(), R.string.message_tst_not_support_this_type);
            return false;
        }
        return true;
    }

    @Override
    public void onSelectShares(List<SShare> shares, FinishCallback finishCallback) {
        // Batch share selection is only logged, and finishCallback is never called.
        Log.i(getClass().getName(),"onSelectShares");
    }
}
