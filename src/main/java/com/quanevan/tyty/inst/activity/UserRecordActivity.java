package com.quanevan.tyty.inst.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quanevan.service.social.model.SShare;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.activity.CreatePosterActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.common.tools.PosterUtils;
import com.quanevan.tyty.inst.R;

/**
 * 用户的一条作品记录（extras "SShare", "SUser", "CanAddFlower"）。Opened with a plain Intent; the
 * first commit has nothing of it: plain form that shows what it was opened with, and the work's
 * poster (CreatePosterActivity).
 */
public class UserRecordActivity extends ExtrasActivity {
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
    }
}
