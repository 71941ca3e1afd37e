/*
 * Single-choice listener that returns papers. A direct pick appends the paper and reports success.
 * Opening a courseware group launches SelectMyAgcActivity with the Parameter's mAgcType. When that
 * screen returns 1001 with data, each chosen courseware is converted with toPaper and added to
 * mPaperList, and the whole Parameter is sent back as this activity's result before it finishes.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import selection.PaperSelectListener;

import callback.FinishCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectAgcToBgm implements PaperSelectListener {
    private BaseActivity activity;
    private Parameter parameter;

    public SelectAgcToBgm(BaseActivity activity, Parameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    @Override
    public void onPickPaper(Paper player, FinishCallback callback) {
        parameter.mPaperList.add(player);
        callback.onFinish(true);
    }

    @Override
    public void onOpenPaper(Paper paper, FinishCallback callback) {
        if (paper.isCoursewareGroup()) {

            // createParameter(false) makes the inner screen's listener report isMultiChoose as
            // false.
            SelectMyAgcActivity.launchWithType(activity.getActivityHost(), paper.contentId, parameter.mAgcType, paper.title, SelectAgcCourseware.createParameter(false), new ActivityHost.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, Intent data) {
                    if (requestCode == 1001 && data != null) {
                        SelectAgcCourseware.Parameter mChoose = CommonUtils.getParameter(data, SelectAgcCourseware.Parameter.class);
                        Intent intent = new Intent();

                        // Converted coursewares are appended after any papers already picked, so
                        // the result can hold both.
                        for (SCoursewares coursewares : mChoose.mCoursewaresList) {
                            parameter.mPaperList.add(coursewares.toPaper());
                        }

                        // A fresh Intent carries the result, unlike the share flow in
                        // SelectAgc2CoursewareStore, which sets only a code.
                        fillResult(intent);
                        activity.setResult(1001, intent);
                        activity.finish();
                    }
                }
            });

        } else {
            callback.onFinish(true);
        }
    }

    @Override
    public void onTogglePaper(Paper paper) {

    }

    @Override
    public boolean isMultiChoose() {
        return false;
    }

    public static SelectAgcToBgm.Parameter createParameter(eAgcType agcType) {
        return new Parameter(agcType);
    }

    @Override
    public void fillResult(Intent data) {
        CommonUtils.putParameter(data, parameter);
    }

    public static class Parameter implements iActivityListenerCreator {

        public List<Paper> mPaperList;
        /**
         * Forwarded to SelectMyAgcActivity.launchWithType when a group is opened.
         */
        public eAgcType mAgcType;

        public Parameter(eAgcType agcType) {
            mPaperList = new ArrayList<>();
            this.mAgcType = agcType;
        }

        @Override
        public Object create(ActivityHost host) {
            return new SelectAgcToBgm((BaseActivity) host.getActivity(), this);
        }
    }
}
