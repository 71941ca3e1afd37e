/*
 * Opens for one prospective student whose id comes as an Intent extra. It builds a bare
 * SIntendUser holding only that id and gives it to a TraceListPanel attached to the content
 * container; onRelease releases that panel.
 */
package com.quanevan.tyty.inst.ui.intention;

import android.content.Context;
import android.os.Bundle;

import com.quanevan.service.social.model.SIntendUser;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 一位意向学员的详情：他的跟进记录（TraceListPanel）。
 */
public class IntentionDetailActivity extends ViewBaseActivity {
    public static final String EXTRA_USER_ID = "userId";

    private SIntendUser intendUser;
    private TraceListPanel tracePanel;

    public static void start(Context context, String userId) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, IntentionDetailActivity.class, EXTRA_USER_ID, userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intendUser = new SIntendUser();
        // Only the id is filled in, and every other field keeps its default. A missing extra
        // leaves the id null.
        intendUser.id = getIntent().getStringExtra(EXTRA_USER_ID);
        setHeaderBar(new HeaderTitleBar(ResourceUtil.getString(R.string.g1_intention_title)));
        tracePanel = new TraceListPanel(this, intendUser, false);
        tracePanel.attachTo(getContentContainer());
    }

    /** 这位意向学员。 */
    public SIntendUser getIntendUser() {
        return intendUser;
    }

    @Override
    protected void onRelease() {
        // The null check covers a release that comes before onCreate has built the panel.
        if (tracePanel != null) {
            tracePanel.release();
        }
    }
}
