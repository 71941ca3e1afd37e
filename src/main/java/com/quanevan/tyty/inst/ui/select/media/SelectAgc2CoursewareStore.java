/*
 * Acts as the paper-selection listener that turns picked coursewares and toggled papers into a
 * courseware_inst share. Its Parameter travels with the launching screen and rebuilds this
 * listener through create. Both objects hold one mPaperList, which onTogglePaper fills and
 * fillResult writes back. Opening a courseware group starts SelectMyAgcActivity with a
 * multi-choice SelectAgcCourseware.Parameter. When that screen returns code 1001 with data, the
 * chosen coursewares and every toggled paper are shared through CoursewareShareHelper, and the
 * hosting activity then ends with result 1001.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import selection.PaperSelectListener;

import callback.FinishCallback;

import courseware.CoursewareShareHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectAgc2CoursewareStore implements PaperSelectListener {

    private BaseActivity activity;
    /**
     * The same object whose create built this listener, so the papers toggled here are what
     * fillResult writes out and what onOpenPaper adds to the share.
     */
    private SelectAgc2CoursewareStore.Parameter parameter;

    public SelectAgc2CoursewareStore(BaseActivity activity, SelectAgc2CoursewareStore.Parameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    /**
     * Has no effect; picks arrive through onTogglePaper, since isMultiChoose reports true.
     */
    @Override
    public void onPickPaper(Paper player, FinishCallback callback) {
    }

    @Override
    public void onOpenPaper(Paper paper, FinishCallback callback) {
        if (paper.isCoursewareGroup()) {
            SelectMyAgcActivity.launch(activity.getActivityHost(), paper.contentId, paper.title, SelectAgcCourseware.createParameter(), new ActivityHost.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, Intent data) {
                    // Any other code, or a result without data, leaves this screen open and shares
                    // nothing.
                    if (requestCode == 1001 && data != null) {
                        SelectAgcCourseware.Parameter mChoose = CommonUtils.getParameter(data, SelectAgcCourseware.Parameter.class);
                        List<ShareOption> shareOptions = new ArrayList<>();
                        if (mChoose != null) {

                            // Sharing happens only when at least one courseware came back; with an
                            // empty list, even papers toggled earlier are not shared and the
                            // activity stays open.
                            if (mChoose.mCoursewaresList != null && mChoose.mCoursewaresList.size() > 0) {

                                for (SCoursewares sCoursewares : mChoose.mCoursewaresList) {
                                    ShareOption shareOption = sCoursewares.toShareOption(ShareOption.eShareType.courseware_inst, "0");
                                    shareOptions.add(shareOption);
                                }

                                // Toggled papers follow the coursewares in the list, so with 2
                                // coursewares and 3 toggled papers the helper receives 5 options
                                // in that order.
                                if (parameter != null) {
                                    if (parameter.mPaperList != null && parameter.mPaperList.size() > 0) {
                                        for (Paper sCoursewares : parameter.mPaperList) {
                                            ShareOption shareOption = sCoursewares.toShareOption(ShareOption.eShareType.courseware_inst, "0");
                                            shareOptions.add(shareOption);
                                        }
                                    }
                                }
                                new CoursewareShareHelper().share(activity, shareOptions, new FinishCallback() {
                                    @Override
                                    public void onFinish(boolean success) {

                                        // Runs for both outcomes of the share, so the activity
                                        // reports 1001 and closes even when success is false.
                                        activity.setResult(1001);
                                        activity.finish();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } else {
            callback.onFinish(true);
        }
    }

    @Override
    public void onTogglePaper(Paper paper) {
        boolean exist = false;
        // A paper counts as present when both contentId and contentType match; contentId is
        // compared with equals, so each stored paper needs a non-null contentId.
        for (Paper p : parameter.mPaperList) {
            if (p.contentId.equals(paper.contentId) && p.contentType == paper.contentType)
                exist = true;
        }
        if (exist) {
            parameter.mPaperList.remove(paper);
        } else {
            parameter.mPaperList.add(paper);
        }
    }

    @Override
    public boolean isMultiChoose() {
        return true;
    }

    public static SelectAgc2CoursewareStore.Parameter createParameter() {
        return new SelectAgc2CoursewareStore.Parameter();
    }

    @Override
    public void fillResult(Intent data) {
        // Writes the whole Parameter, including mPaperList, into the Intent in the same form that
        // onOpenPaper reads with CommonUtils.getParameter.
        CommonUtils.putParameter(data, parameter);
    }


    public static class Parameter implements iActivityListenerCreator {

        public List<Paper> mPaperList;

        public Parameter() {
            mPaperList = new ArrayList<>();
        }

        @Override
        public Object create(ActivityHost host) {
            return new SelectAgc2CoursewareStore((BaseActivity) host.getActivity(), this);
        }
    }
}
