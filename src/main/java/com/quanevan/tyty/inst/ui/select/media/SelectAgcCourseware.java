/*
 * Collects coursewares chosen on a selection screen into the list held by its Parameter, which
 * recreates this listener through create and is written into the result Intent by fillResult.
 * Picks always append, toggles add or remove by contentId, and isMultiChoose reports the flag
 * stored in the Parameter, which the no-argument constructor sets to true.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import selection.CoursewareSelectListener;

import callback.FinishCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectAgcCourseware implements CoursewareSelectListener {
    private BaseActivity activity;
    private Parameter parameter;

    public SelectAgcCourseware(BaseActivity activity, Parameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    @Override
    public void onPickCourseware(SCoursewares coursewares, FinishCallback callback) {
        // Appends without a duplicate check, so picking the same courseware twice stores it twice.
        parameter.mCoursewaresList.add(coursewares);
        callback.onFinish(true);
    }

    @Override
    public void onOpenCourseware(SCoursewares coursewares, FinishCallback callback) {
        callback.onFinish(true);
    }

    @Override
    public void onToggleCourseware(SCoursewares coursewares) {
        boolean exist = false;
        for (SCoursewares p : parameter.mCoursewaresList) {
            // Unlike the paper listeners in this package, only contentId is compared here, not the
            // content type.
            if (p.contentId.equals(coursewares.contentId)) {
                exist = true;
            }
        }
        if (exist) {
            parameter.mCoursewaresList.remove(coursewares);
        } else {
            parameter.mCoursewaresList.add(coursewares);
        }
    }

    @Override
    public boolean isMultiChoose() {
        // createParameter() gives true; createParameter(false) gives single choice, as
        // SelectAgcToBgm uses.
        return parameter.multiChoose;
    }

    public static SelectAgcCourseware.Parameter createParameter() {
        return new SelectAgcCourseware.Parameter();
    }

    public static SelectAgcCourseware.Parameter createParameter(boolean multiChoose) {
        return new SelectAgcCourseware.Parameter(multiChoose);
    }

    @Override
    public void fillResult(Intent data) {
        // Callers in this code read this back after result 1001 with CommonUtils.getParameter as a
        // SelectAgcCourseware.Parameter.
        CommonUtils.putParameter(data, parameter);
    }

    public static class Parameter implements iActivityListenerCreator {

        public List<SCoursewares> mCoursewaresList;
        public boolean multiChoose;

        public Parameter() {
            mCoursewaresList = new ArrayList<>();
            multiChoose = true;
        }

        public Parameter(boolean multiChoose) {
            mCoursewaresList = new ArrayList<>();
            this.multiChoose = multiChoose;
        }

        @Override
        public Object create(ActivityHost host) {
            return new SelectAgcCourseware((BaseActivity) host.getActivity(), this);
        }
    }
}
