/*
 * Sends a book, lesson or share to one group, whose id and name travel in Parameter. Parameter is
 * passed as an intent extra and rebuilds this listener, through create, inside whichever activity
 * hosts the picker. Non-book media and shares go straight to ApiRequests. Books open
 * SelectLessonsActivity, which rebuilds the listener from the same Parameter and then sends the
 * lesson chosen there. The caller's callback hears whether that activity closed with RESULT_OK.
 * Selection is single-choice, without deduplication, and search is allowed.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.model.bookview.ApiRequests;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import selection.SelectArgs;
import selection.LessonSelectListener;
import selection.MediaShareSelectListener;
import selection.SelectionListener;

import callback.FinishCallback;

import java.util.List;
import java.util.Map;

/**
 * 把教材、课文或分享发送到指定群
 */
public class SelectLessonShareToGroup implements SelectionListener, LessonSelectListener, MediaShareSelectListener {

    /**
     * Holds only the target group, so the group survives being passed through an intent; create
     * binds a fresh listener to the given host's activity.
     */
    private static class Parameter implements iActivityListenerCreator<SelectionListener> {
        public String groupId;
        public String groupName;


        public Parameter(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public SelectionListener create(ActivityHost host) {
            // The cast requires the host's activity to be a BaseActivity; any other activity type
            // throws ClassCastException here.
            return new SelectLessonShareToGroup((BaseActivity) host.getActivity(), this);
        }
    }

    private Parameter parameter;

    BaseActivity activity;

    private SelectLessonShareToGroup(BaseActivity activity, Parameter parameter) {
        this.parameter = parameter;
        this.activity = activity;
    }


    @Override
    public boolean onMediaSelected(SMedia media, FinishCallback callback) {
        return selectBookOrLesson(SelectArgs.fromMedia(media), callback);
    }


    /**
     * Returns false on every path; the real outcome reaches the caller only through callback,
     * either from the send request or when the picker activity closes.
     */
    public boolean selectBookOrLesson(SelectArgs args, FinishCallback callback) {
        if (args.bookType != eBookType.book) {// 非教材直接发送到群，并立即返回
            ApiRequests.sendMediaToGroup(activity, args.mediaId, args.bookType, args.title, args.contentType, parameter.groupId, parameter.groupName, callback);
        } else {
            Intent intent = new Intent(activity, SelectLessonsActivity.class);
            intent.putExtra("mediaId", args.mediaId);
            if (args.voiceAssessType != null)
                intent.putExtra("kVoiceAssessType", args.voiceAssessType.toString());
            // This key spelling must match the one SelectLessonsActivity reads, since that screen
            // rebuilds the listener from parameter.
            intent.putExtra("kActivityLisstenerCreator", parameter);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            activity.launchForResult(intent, new ActivityHost.ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // Any result other than RESULT_OK, including the user simply leaving the
                    // picker, reports failure.
                    callback.onFinish(resultCode == Activity.RESULT_OK);
                }
            });
        }
        return false;
    }

    @Override
    public boolean onShareSelected(SShare share, FinishCallback callback) {
        shareOrLessonToGroup(share, callback);
        return false;
    }

    @Override
    public boolean onShareChosen(SShare share, FinishCallback callback) {
        return selectBookOrLesson(SelectArgs.fromShare(share), callback);
    }

    @Override
    public void onLessonClick(SSimpleLesson lesson, SelectType type, int position, int pageIndex, FinishCallback callback) {
        shareOrLessonToGroup(lesson, callback);
    }

    @Override
    public void onLessonIndexSelected(SSimpleLesson lesson, int position, FinishCallback callback) {
        // Accepts every lesson without checks; the send itself happens in onLessonClick.
        callback.onFinish(true);
    }

    @Override
    public void onLessonIndexChanged(SSimpleLesson lesson, int position) {

    }

    @Override
    public void updateLessonSelection(SSimpleLesson lesson, int position) {

    }

    /**
     * Takes Object so shares and lessons share one entry point; an object of any other type is
     * ignored and callback is never called.
     */
    private void shareOrLessonToGroup(Object object, FinishCallback callback) {
        if (object instanceof SShare) {
            SShare share = (SShare) object;
            ApiRequests.sendShareToGroup(activity, share, parameter.groupId, parameter.groupName, callback);
        } else if (object instanceof SSimpleLesson) {
            SSimpleLesson lesson = (SSimpleLesson) object;
            ApiRequests.sendLessonToGroup(activity, lesson, parameter.groupId, parameter.groupName, callback);
        }
    }


    @Override
    public void saveCheckedPages(Map<String, List<LessonAssets>> pages) {

    }

    @Override
    public boolean isMultipleChoice() {
        return false;
    }

    @Override
    public void writeToIntent(Intent intent) {
        // Stores the group Parameter in the intent so a later screen can rebuild an equivalent
        // listener.
        CommonUtils.putObjectExtra(intent, parameter);
    }

    @Override
    public boolean isDeduplicationOn() {
        return false;
    }

    @Override
    public eShowSelectType getShowSelectType() {
        return null;
    }

    @Override
    public boolean isAutoSerial() {
        return false;
    }

    @Override
    public boolean isSearchAllowed() {
        return true;
    }

    /**
     * The returned creator is what callers put in an intent, or call create on, to get a listener
     * bound to that group.
     */
    public static iActivityListenerCreator<SelectionListener> creatorFor(String groupId, String groupName) {
        return new Parameter(groupId, groupName);
    }

}
