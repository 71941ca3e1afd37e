package com.quanevan.tyty.inst.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanevan.service.social.model.SShare;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.activity.CreatePosterActivity;
import com.quanevan.tyty.common.tools.PosterUtils;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evaluation.download.EvaluateDownloader;
import evaluation.download.PageRecord;
import evaluation.download.PointRecord;
import result.EvaluateResult;

/**
 * 用户的一条作品记录（extras "SShare", "SUser", "CanAddFlower"）。Opened with a plain Intent; the
 * first commit has nothing of it: the work played as ExamTaskActivity plays it, and the work's
 * poster (CreatePosterActivity). An evaluated recording also shows its evaluation: the result files
 * are fetched (EvaluateDownloader) and the text of each result is listed.
 */
public class UserRecordActivity extends ExamTaskActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SShare share = (SShare) getIntent().getSerializableExtra("SShare");
        SUser user = (SUser) getIntent().getSerializableExtra("SUser");
        Button poster = new Button(this);
        poster.setText(R.string.user_record_poster);
        poster.setOnClickListener(v -> {
            PosterUtils.Paramter paramter = new PosterUtils.Paramter();
            paramter.contentType = share.contentType;
            paramter.contentId = share.contentId;
            paramter.userId = user.userId;
            CreatePosterActivity.launch(this, paramter, null);
        });
        addContentView(poster, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        if (share != null && share.evaluateRecord != null) {
            TextView evaluation = new TextView(this);
            addContentView(evaluation, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            EvaluateDownloader downloader = new EvaluateDownloader(share.evaluateRecord);
            downloader.download(success -> evaluation.setText(evaluationText(downloader)));
        }
    }

    /** The text of each result read, whole reading first, then by page and by point. */
    private static String evaluationText(EvaluateDownloader downloader) {
        List<EvaluateResult> results = new ArrayList<>();
        if (downloader.getResults() != null) {
            results.addAll(Arrays.asList(downloader.getResults()));
        }
        for (PageRecord page : downloader.getPageRecords()) {
            results.addAll(Arrays.asList(page.getResults()));
            if (page.getPointRecords() != null) {
                for (PointRecord point : page.getPointRecords()) {
                    results.addAll(Arrays.asList(point.getResults()));
                }
            }
        }
        StringBuilder text = new StringBuilder();
        for (EvaluateResult result : results) {
            if (result != null && result.context != null) {
                text.append(result.context).append('\n');
            }
        }
        return text.toString().trim();
    }
}
