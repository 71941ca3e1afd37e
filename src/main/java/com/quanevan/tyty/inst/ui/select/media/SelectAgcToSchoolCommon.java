/*
 * Multi-choice listener that only accumulates toggled papers in its Parameter, with no follow-up
 * screen: opening any paper just reports success and picking does nothing. The Parameter also
 * carries agcType, isMine and canAddFolder, the same options
 * SelectAgcGroupsActivity.launchWithOptions accepts, and fillResult writes it whole into the
 * result Intent.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import selection.PaperSelectListener;

import callback.FinishCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectAgcToSchoolCommon implements PaperSelectListener {
    private BaseActivity activity;
    private Parameter parameter;

    public SelectAgcToSchoolCommon(BaseActivity activity, Parameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    @Override
    public void onPickPaper(Paper player, FinishCallback callback) {
    }

    @Override
    public void onOpenPaper(Paper paper, FinishCallback callback) {
        callback.onFinish(true);
    }

    @Override
    public void onTogglePaper(Paper paper) {
        // Unlike SelectAgc2CoursewareStore, this ignores the toggle when the Parameter or its list
        // is null.
        if (parameter != null) {
            if (parameter.mPaperList != null) {

                boolean exist = false;
                for (Paper p : parameter.mPaperList) {
                    // Presence needs both contentId and contentType to match; a stored paper with
                    // a null contentId would throw from equals.
                    if (p.contentId.equals(paper.contentId) && p.contentType == paper.contentType)
                        exist = true;
                }
                // A match removes the toggled object; no match appends it.
                if (exist) {
                    parameter.mPaperList.remove(paper);
                } else {
                    parameter.mPaperList.add(paper);
                }
            }
        }
    }

    @Override
    public boolean isMultiChoose() {
        return true;
    }

    public static SelectAgcToSchoolCommon.Parameter createParameter(eAgcType agcType, boolean isMine,boolean canAddFolder) {
        return new Parameter(agcType,isMine,canAddFolder);
    }

    @Override
    public void fillResult(Intent data) {
        CommonUtils.putParameter(data, parameter);
    }

    public static class Parameter implements iActivityListenerCreator {

        public List<Paper> mPaperList;
        public eAgcType mAgcType;
        public boolean isMine;
        public boolean canAddFolder;

        /**
         * The list starts empty and non-null, so onTogglePaper's null checks pass for Parameters
         * built here.
         */
        public Parameter(eAgcType agcType, boolean isMine, boolean canAddFolder) {
            mPaperList = new ArrayList<>();
            this.mAgcType = agcType;
            this.isMine = isMine;
            this.canAddFolder = canAddFolder;
        }

        @Override
        public Object create(ActivityHost host) {
            return new SelectAgcToSchoolCommon((BaseActivity) host.getActivity(), this);
        }
    }

}
