/*
 * Shows a shareable poster for one piece of content. onCreate reads a PosterUtils.Paramter,
 * finishing at once if none is found, then looks up the views, wires the back and share buttons,
 * fills the static parts and sends the server requests. Every loading and display step goes
 * through the PosterUtils singleton, which receives the view fields set by findViews, so findViews
 * must run before anything that uses those fields. Up to three requests are sent one after another
 * without waiting: the content itself, only for the Agc or CustomAnswer types, the achievement
 * counts and the study clock record. Each callback fills its own views when it arrives.
 */
package com.quanevan.tyty.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost.ActivityResultCallback;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.AcResponse;
import com.quanevan.service.social.model.AgcResponse;
import com.quanevan.service.social.model.GetAchievementResponse;
import com.quanevan.service.social.model.StudyClockRecordResponse;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.CircleImageView;
import com.quanevan.tyty.common.tools.PosterUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import tracking.ClickTracker;

import resources.ResourceUtil;

import net.NetworkGuard;

public class CreatePosterActivity extends BaseActivity {

    /**
     * Root of the poster layout; onShareClick hands this view to PosterUtils.sharePoster.
     */
    private AutoLinearLayout posterContainer;

    private AutoRelativeLayout backBtn;
    private ImageView shareBtn;
    private ImageView contentPicSnapshot;
    private ImageView contentVideoSnapshot;
    private AutoLinearLayout contentVideoSnapshotContainer;

    private TextView contentTitle;
    private TextView contentAuthor;
    private TextView userDesc;
    private TextView progressDesc;

    private TextView starNum;
    private TextView flowerNum;
    private TextView medalNum;

    private CircleImageView authorHeader;
    private ImageView instLogo;
    private TextView instName;
    private ImageView contentDetailQcode;

    /**
     * Set once in onCreate from PosterUtils.readParamter and never null past that check. It
     * supplies the content type and id, the user id and the QR code URL used by fillPosterInfo and
     * loadContent.
     */
    private PosterUtils.Paramter paramter;

    /**
     * Stores the parameter under the key kParamter and starts this activity through the caller's
     * activity host, so callback receives the result when this screen finishes.
     */
    public static void launch(BaseActivity activity, PosterUtils.Paramter paramter, ActivityResultCallback callback) {
        Intent intent = new Intent(activity, CreatePosterActivity.class);
        intent.putExtra("kParamter", paramter);
        activity.getActivityHost().startForResult(intent, callback);
    }

    /**
     * Binds every view field from activity_create_poster. It must run after setContentView, since
     * the ids come from that layout, and before the click binding, filling and loading steps that
     * use these fields.
     */
    public void findViews() {
        posterContainer = (AutoLinearLayout) findView(R.id.poster_container);
        backBtn = (AutoRelativeLayout) findView(R.id.back_btn);
        shareBtn = (ImageView) findView(R.id.share_btn);
        contentPicSnapshot = (ImageView) findView(R.id.content_pic_snapshot);
        contentVideoSnapshot = (ImageView) findView(R.id.content_video_snapshot);
        contentVideoSnapshotContainer = (AutoLinearLayout) findView(R.id.content_video_snapshot_container);
        contentTitle = (TextView) findView(R.id.content_title);
        contentAuthor = (TextView) findView(R.id.content_author);
        userDesc = (TextView) findView(R.id.user_desc);
        progressDesc = (TextView) findView(R.id.progress_desc);
        starNum = (TextView) findView(R.id.star_num);
        flowerNum = (TextView) findView(R.id.flower_num);
        medalNum = (TextView) findView(R.id.medal_num);

        authorHeader = (CircleImageView) findView(R.id.author_header);
        instLogo = (ImageView) findView(R.id.inst_logo);
        instName = (TextView) findView(R.id.inst_name);
        contentDetailQcode = (ImageView) findView(R.id.content_detail_qcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_poster);

        // get parameter and check
        paramter = PosterUtils.getInstance().readParamter(getActivity());
        // Without a parameter nothing can be loaded, so the screen closes before any view is
        // looked up or any request is sent.
        if (paramter == null) {
            finish();
            return;
        }

        // find views
        findViews();
        // bind click listeners
        bindClickListeners();
        // fill poster info
        fillPosterInfo();
        // load from server
        loadContent();
    }

    /**
     * Each handler logs the click through ClickTracker before acting.
     */
    private void bindClickListeners() {
        backBtn.setOnClickListener(view -> onBackClick(view));
        shareBtn.setOnClickListener(view -> onShareClick(view));
    }

    /**
     * Fills the parts that need no content request: institution logo and name, the three count
     * views handed to initAchievement before loadAchievement fills them, and the QR code from
     * paramter.qcodeUrl.
     */
    private void fillPosterInfo() {
        PosterUtils.getInstance().showInstitution(instLogo, instName);
        PosterUtils.getInstance().initAchievement(starNum, flowerNum, medalNum);
        PosterUtils.getInstance().showQrCode(contentDetailQcode, paramter.qcodeUrl);
    }

    /**
     * Chooses the content request by paramter.contentType. Agc goes through loadAgc and shows
     * resp.content, CustomAnswer goes through loadCustomAnswer and shows resp.answer, and any
     * other type sends no content request. The achievement and study clock requests below are sent
     * for every type and do not depend on the content result.
     */
    private void loadContent() {
        eContentType type = paramter.contentType;

        if (type == eContentType.Agc) {
            PosterUtils.getInstance().loadAgc(paramter.contentType, paramter.contentId,
                    new ResponseCallback<AgcResponse>() {
                        @Override
                        public void onResponse(AgcResponse resp, Exception e) {
                            // The progress indicator is dismissed before the check, so it closes
                            // on success and failure alike; resp.content is read only after
                            // ResponseChecker.check passes.
                            dismissProgress();
                            if (ResponseChecker.check(getActivity(), resp, e, ResourceUtil.getString(R.string.message_tst_get_content))) {
                                PosterUtils.getInstance().showContent(resp.content, contentPicSnapshot,
                                        contentVideoSnapshotContainer, contentVideoSnapshot,
                                        contentTitle, contentAuthor,
                                        authorHeader, userDesc);
                            }
                        }
                    });
        } else if (type == eContentType.CustomAnswer) {
            PosterUtils.getInstance().loadCustomAnswer(paramter.contentId, new ResponseCallback<AcResponse>() {
                @Override
                public void onResponse(AcResponse resp, Exception e) {
                    // Shows resp.answer in the same views as the Agc branch, only when
                    // ResponseChecker.check passes.
                    if (ResponseChecker.check(getActivity(), resp, e, ResourceUtil.getString(R.string.description_hqzy))) {
                        PosterUtils.getInstance().showContent(resp.answer, contentPicSnapshot,
                                contentVideoSnapshotContainer, contentVideoSnapshot,
                                contentTitle, contentAuthor,
                                authorHeader, userDesc);
                    }
                }
            });
        }

        PosterUtils.getInstance().loadAchievement(paramter.userId, new ResponseCallback<GetAchievementResponse>() {
            @Override
            public void onResponse(GetAchievementResponse resp, Exception e) {
                // A failed achievement request is ignored without a message, leaving the views as
                // initAchievement set them. On success, the star, flower and thumb counts go into
                // the star, flower and medal views in that order.
                if (resp != null && e == null) {
                    PosterUtils.getInstance().showAchievement(starNum, flowerNum, medalNum,
                            resp.star, resp.flower, resp.thumb);
                }
            }
        });

        // study clock record
        PosterUtils.getInstance().loadStudyClockRecord(paramter.userId, new ResponseCallback<StudyClockRecordResponse>() {
            @Override
            public void onResponse(StudyClockRecordResponse resp, Exception e) {
                // The shared loading dialog on AppContext is dismissed as soon as this response
                // arrives, before the check, whatever the outcome.
                AppContext.instance.loadingDialog.dismiss();
                // checkWithOptions is called with the extra flags false and true; the study
                // progress text is filled only when it passes.
                if (ResponseChecker.checkWithOptions(getActivity(), resp, e, ResourceUtil.getString(R.string.message_tst_get_study_clock_record), false, true)) {
                    PosterUtils.getInstance().showStudyProgress(progressDesc, resp);
                }
            }
        });
    }

    private void onBackClick(View view) {
        ClickTracker.onClick(view);
        finish();
    }

    private void onShareClick(View view) {
        ClickTracker.onClick(view);
        // The click is always tracked, but when NetworkGuard reports no network the share is
        // skipped and nothing else happens here.
        if (NetworkGuard.isAvailable()) {
            PosterUtils.getInstance().sharePoster(getActivity(), posterContainer);
        }
    }
}
