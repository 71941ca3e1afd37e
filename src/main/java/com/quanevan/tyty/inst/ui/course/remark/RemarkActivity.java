/*
 * Hosts a RemarkPresenter for one lecture in the activity's content layout. The static starters
 * either open the screen directly or first ask the service for the lecture's unevaluated remarks
 * (first page, ten rows). openWithAchieve then chooses between this screen on tab 1, the
 * single-student LectureRemarkDetailActivity, or this screen with the requested tab. While the
 * screen is open, event code 190 repeats that query and rebuilds the presenter in the container
 * once nothing unevaluated remains.
 */
package com.quanevan.tyty.inst.ui.course.remark;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.social.model.course.LectureUserAchieve;
import com.quanevan.service.social.model.course.LectureUserAchieveResponse;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.eReadType;
import com.quanevan.service.social.model.course.eRemarkType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import java.util.List;

import util.NicknameUtils;
import util.ActivityTracker;

public class RemarkActivity extends ViewBaseActivity {
    private SLecture lecture;
    private RemarkPresenter remarkPresenter;
    private FrameLayout container;

    private void registerListener() {
        this.registerEvent(190, this::onRemarkEvent);
    }

    /**
     * Handles the reply to the query in onRemarkEvent. Only an empty or missing list in a reply
     * that ResponseChecker accepts triggers the rebuild; otherwise the current presenter stays.
     * kShowRemarkType in this activity's own intent is set to 1 before the new presenter is
     * attached.
     */
    private void onAchieveLoaded(LectureUserAchieveResponse response, Exception error) {
        if (ResponseChecker.check(response, error, "")) {
            if (response != null) {
                List<LectureUserAchieve> list = response.lectureUserAchieves;
                if (list == null || list.isEmpty()) {
                    container.removeAllViews();
                    remarkPresenter = new RemarkPresenter(getActivity(), lecture);
                    getIntent().putExtra("kShowRemarkType", 1);
                    remarkPresenter.attachTo(container);
                }
            }
        }
    }

    /**
     * code and Result are ignored. The query is made only while the presenter shows more than one
     * tab, and it needs the lecture read in onCreate.
     */
    private void onRemarkEvent(int code, Object Result) {
        if (remarkPresenter != null && remarkPresenter.getTabCount() > 1) {
            ServiceHub.requests.listRemarks(String.valueOf(lecture.id), eRemarkType.unevaluate, null, eReadType.all, 0, 10, (response, error) -> {
                onAchieveLoaded(response, error);
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comes from the kLecture extra that every starter puts; onRemarkEvent later needs its id.
        lecture = (SLecture) getIntent().getSerializableExtra("kLecture");
        remarkPresenter = new RemarkPresenter(getActivity(), lecture);
        container = getContentLayout();
        remarkPresenter.attachTo(container);

        ActivityTracker.track(this);

        registerListener();
    }

    public static void startSingle(BaseActivity activity , SLecture lecture) {
        startRemark(activity, lecture, -1, false);
    }

    public static void startAll(BaseActivity activity , SLecture lecture) {
        startRemark(activity, lecture, -1, true);
    }

    /**
     * tabType 1 or 2 opens at once. Any other value, such as the -1 from startSingle and startAll,
     * first queries the first ten unevaluated remarks and leaves the choice to openWithAchieve.
     */
    public static void startRemark(BaseActivity activity , SLecture lecture, int tabType, boolean isAll) {
        Intent intent = new Intent(activity, RemarkActivity.class);
        intent.putExtra("kLecture", lecture);
        intent.putExtra("kShowRemarkType", tabType);
        if (tabType == 1 || tabType == 2) {
            activity.startActivity(intent);
        } else {
            ServiceHub.requests.listRemarks(String.valueOf(lecture.id), eRemarkType.unevaluate, null, eReadType.all, 0, 10, (response, error) -> {
                openWithAchieve(intent, activity, lecture, isAll, response, error);
            });
        }
    }

    /**
     * Opens with the given tab and makes no query; LectureRemarkDetailActivity calls it with tab
     * 0.
     */
    public static void startRemarkDirect(BaseActivity activity , SLecture lecture, int tabType) {
        Intent intent = new Intent(activity, RemarkActivity.class);
        intent.putExtra("kLecture", lecture);
        intent.putExtra("kShowRemarkType", tabType);

        activity.startActivity(intent);
    }

    /**
     * The do/while(false) lets a failed check break out to the plain start at the end, which keeps
     * the caller's tabType; a null response falls through the same way. Example: no unevaluated
     * rows gives tab 1. One row with studentNumber 1 opens that student's detail screen and passes
     * isAll as liveSingleJump, so when started from startAll, leaving that screen returns here on
     * tab 0. Anything else starts with the original intent.
     */
    private static void openWithAchieve(Intent intent, BaseActivity activity, SLecture lecture, boolean isAll, LectureUserAchieveResponse response, Exception error) {
        do {
            if (!ResponseChecker.check(response, error, "")) {
                break;
            }
            if (response != null) {
                List<LectureUserAchieve> list = response.lectureUserAchieves;
                if (list == null || list.isEmpty()) {
                    intent.putExtra("kShowRemarkType", 1);
                    activity.startActivity(intent);
                    return;
                }
                if (response.lectureUserAchieves.size() == 1 && response.studentNumber == 1) {// 单个学员 跳单个学员的Activity
                    SUser user = response.lectureUserAchieves.get(0).user;

                    LectureRemarkDetailActivity.startLiveSingle(activity, lecture, user.userId, NicknameUtils.getDisplayName(user), true, eRemarkFromType.fromClass, isAll);
                    return;
                }
            }
        } while (false);
        activity.startActivity(intent);

    }
}
