/*
 * Selection listener for the book and lesson pickers that records a single chosen share or lesson
 * in a shared Parameter. Parameter is the creator passed through intents; create builds a listener
 * for the host activity that writes into that same Parameter instance. A share of an unsupported
 * type shows a toast. A share with at most one lesson and a non-book book type goes through
 * ChapterLoadCallback, and other shares open a lesson-selection screen. The result of that screen
 * replaces parameter in onActivityResult, and fillResultIntent writes parameter back for the
 * caller.
 */
package com.quanevan.tyty.inst.ui.opw.ui;

import app.common.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import callback.FinishCallback;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.select.media.SelectBookActivity_H;
import com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity;
import com.quanevan.tyty.inst.ui.select.media.dialog.SelectBookDialogActivity;
import com.quanevan.tyty.inst.ui.select.media.dialog.SelectLessonsDialogActivity;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.SelectArgs;
import selectlistener.SelectOptions;
import selection.SelectionListener;

import java.util.List;
import java.util.Map;

public class SelectBookToOPW implements LessonSelectListener, MediaShareSelectListener, SelectionListener, SelectOptions {
    /**
     * Starts as the creating Parameter and is replaced whole when the lesson screen returns
     * RESULT_OK.
     */
    private Parameter parameter;
    /**
     * Cached result callback together with the FinishCallback it was built for; see
     * getResultListener.
     */
    private ActivityHost.ActivityResultCallback listener;
    private FinishCallback listenerCallback;
    private ActivityHost activityHost;
    private BaseActivity activity;


    private SelectBookToOPW(ActivityHost activityHost, Parameter parameter) {
        this.parameter = parameter;
        this.activityHost = activityHost;
        this.activity = (BaseActivity) activityHost.getActivity();
    }

    /**
     * Static accessor used by ChapterLoadCallback to reach the host activity.
     */
    static BaseActivity getActivity(SelectBookToOPW opw) {
        return opw.activity;
    }

    static Parameter getParameter(SelectBookToOPW opw) {
        return opw.parameter;
    }

    public static iActivityListenerCreator<SelectionListener> createParameterCreator() {
        return new Parameter();
    }


    /**
     * A null share counts as supported; AgcShow content or a share with dubbing shows a toast and
     * is rejected.
     */
    private boolean checkShareSupported(SShare share) {
        if (share != null) {
            if (share.contentType == eContentType.AgcShow || share.hasDubbing) {
                ToastUtils.show(activityHost.getActivity(), R.string.message_tst_not_support_this_type);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onShareClicked(SShare share, FinishCallback d_) {
        // An Agc share is selected directly as a lesson, with 0 as the package total and a count
        // of 1.
        if (share.contentType == eContentType.Agc) {
            if (checkShareSupported(share)) {
                onLessonSelected(share.toAgcSimpleLesson(), SelectType.Def, 0, 1, d_);
            }
            return false;
        } else if (share.contentType == eContentType.EduShow || share.contentType == eContentType.AgcShow || share.contentType == eContentType.EduStory) {
            ToastUtils.show(activityHost.getActivity(), R.string.message_tst_not_support_this_type);
            return false;
        } else if (share.contentType == eContentType.Dubbing) {
            ToastUtils.show(activityHost.getActivity(), R.string.message_tst_not_support_this_type);
            return false;
        } else {
            // Shares with more than one lesson, a null book type or the book type open the
            // selection screen instead of loading chapters.
            if (share.lessonCount <= 1 && share.bookType != null && share.bookType != eBookType.book) {
                loadChapters(share, d_);
                return false;
            } else {
                return openLessonSelection(SelectArgs.fromShare(share), d_);
            }
        }
    }

    @Override
    public void onLessonUpdated(SSimpleLesson lesson, int packageTotalLessons) {

    }

    private boolean isLessonValid(SSimpleLesson lesson) {
        return true;
    }

    @Override
    public void checkLesson(SSimpleLesson lesson, int packageTotalLessons, FinishCallback d_) {
        // isLessonValid always returns true, so d_ is always told true.
        boolean isValid = isLessonValid(lesson);
        d_.onFinish(isValid);
    }

    @Override
    public void onLessonClicked(SSimpleLesson lesson, int packageTotalLessons) {
        onLessonSelected(lesson, SelectType.Def, packageTotalLessons, 1, null);
    }

    @Override
    public void onLessonSelected(SSimpleLesson lesson, SelectType selectType, int packageTotalLessons, int lessonCount, FinishCallback d_) {
        // Overwrites any earlier lesson; a null d_ skips the notification.
        parameter.lesson = lesson;
        parameter.selectType = selectType;
        if (d_ != null) {
            d_.onFinish(true);
        }
    }

    @Override
    public void onLessonAssetsLoaded(Map<String, List<LessonAssets>> map) {

    }

    @Override
    public boolean onMediaSelected(SMedia media, FinishCallback d_) {
        // The result of openLessonSelection is ignored, and false is returned.
        openLessonSelection(SelectArgs.fromMedia(media), d_);
        return false;
    }

    @Override
    public boolean onShareSelected(SShare share, FinishCallback finishCallback) {
        // When supported, the share replaces the stored one and any earlier lesson is cleared;
        // finishCallback is told whether it was supported either way.
        boolean supported = checkShareSupported(share);
        if (supported) {
            parameter.share = share;
            if (parameter.lesson != null) {
                parameter.lesson = null;
            }
        }
        finishCallback.onFinish(supported);
        return false;
    }

    @Override
    public void onSharesSelected(List<SShare> list, FinishCallback d_) {

    }

    // 加载第一章的课程
    private void loadChapters(SShare share, FinishCallback d_) {
        // The chapter request uses 0 and 100 as paging arguments; ChapterLoadCallback continues
        // with the first chapter.
        ServiceHub.mediaService.getChapters(share.mediaId, 0, 100, new ChapterLoadCallback(this, share, d_));
    }

    public boolean openLessonSelection(SelectArgs args, FinishCallback d_) {
        Intent intent;
        String clzName = activity.getClass().getName();
        // A host of type SelectBookDialogActivity gets the dialog variant of the lesson screen;
        // any other host gets the full screen.
        if (TextUtils.equals(clzName, SelectBookDialogActivity.class.getName())) {
            intent = new Intent(activity, SelectLessonsDialogActivity.class);
        } else {
            intent = new Intent(activity, SelectLessonsActivity.class);
        }

        intent.putExtra("mediaId", args.mediaId);
        if (args.voiceAssessType != null) {
            intent.putExtra("kVoiceAssessType", String.valueOf(args.voiceAssessType));
        }

        String fromLiveType = activity.getIntent().getStringExtra("from_live_type");
        // With a live type set, the result listener is also registered in
        // SelectBookActivity_H.resultListeners under the host class name, and that name is passed
        // on.
        if (!TextUtils.isEmpty(fromLiveType)) {
            SelectBookActivity_H.resultListeners.put(activity.getClass().getName(), getResultListener(d_));
            intent.putExtra("from_activity_name", activity.getClass().getName());
        }

        // The extra is added even when it is null or empty.
        intent.putExtra("from_live_type", fromLiveType);
        if (args.bookType != null) {
            intent.putExtra("bookType", String.valueOf(args.bookType));
        }
        // Passing parameter lets the next screen create a listener that shares this selection.
        intent.putExtra("kActivityLisstenerCreator", parameter);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // getResultListener returns the same instance that was registered above for the same d_.
        activity.startForResult(intent, getResultListener(d_));
        return false;
    }

    private ActivityHost.ActivityResultCallback getResultListener(FinishCallback d_) {
        // The listener is reused while d_ stays the same and rebuilt when d_ changes, so results
        // always reach the latest d_.
        if (this.listener != null && this.listenerCallback == d_) {
            return listener;
        }
        this.listenerCallback = d_;
        this.listener = (r, i) -> onActivityResult(d_, r, i);
        return listener;
    }

    private void onActivityResult(FinishCallback d_, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK replaces parameter; any other code leaves it unchanged and d_ gets
            // false.
            parameter = CommonUtils.readFromIntent(data, Parameter.class);
        }
        d_.onFinish(resultCode == Activity.RESULT_OK);
    }

    @Override
    public eShowSelectType getShowSelectType() {
        return null;
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public boolean isMultipleChoice() {
        return false;
    }

    @Override
    public boolean showPreview() {
        return false;
    }

    @Override
    public boolean canSelectAll() {
        return false;
    }

    @Override
    public void fillResultIntent(Intent intent) {
        // Counterpart of the readFromIntent call in onActivityResult.
        CommonUtils.writeToIntent(intent, parameter);
    }

    /**
     * Holds the chosen share, lesson and select type; courseLesson is not assigned anywhere in
     * this class. Each create call returns a new listener that writes into this same instance.
     */
    public static class Parameter implements iActivityListenerCreator<SelectionListener> {
        public SShare share;
        public SSimpleLesson lesson;
        public com.quanevan.service.social.model.offlineCourse.CourseBookListResponse.Units.CourseLesson courseLesson;
        public SelectType selectType;

        @Override
        public SelectionListener create(ActivityHost activityHost) {
            return new SelectBookToOPW(activityHost, this);
        }
    }
}
