/*
 * Shows one student's info screen from the userId extra. onCreate wraps the id in an SIntendUser,
 * which other code reads back through getUserInfo. It fills the content with a TraceListPanel of
 * that student's notes, and the header's add-note button forwards clicks to that panel. onRelease
 * frees the panel.
 */
package com.quanevan.tyty.inst.ui.user.info;

import android.content.Context;
import android.os.Bundle;

import com.quanevan.service.social.model.SIntendUser;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.intention.TraceListPanel;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 一位学员的资料：打开时停在课程或备注（EXTRA_OPEN_TYPE）；这里放他的备注记录（TraceListPanel）。
 */
public class ShowUserInfoActivity extends ViewBaseActivity {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_OPEN_TYPE = "openType";

    /** 打开时停在哪一页。 */
    public enum eOpenType {
        COURSE,
        NOTE
    }

    private SIntendUser userInfo;
    private TraceListPanel notePanel;

    /**
     * Both extras go into the intent that ScreenLauncher builds: the id as a string and the open
     * type as the enum value.
     */
    public static void start(Context context, String userId, eOpenType openType) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, ShowUserInfoActivity.class, EXTRA_USER_ID, userId, EXTRA_OPEN_TYPE, openType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        userInfo = new SIntendUser();
        // Only the student id is set, so every other SIntendUser field keeps its default value.
        userInfo.formastudentId = userId;
        HeaderTitleBar header = new HeaderTitleBar(ResourceUtil.getString(R.string.g1_user_info_title));
        setHeaderBar(header);
        notePanel = new TraceListPanel(this, userId, null, null, userId, true);
        // The lambda reads notePanel when the button is clicked, so the panel created on the line
        // above is already assigned by then.
        header.addTextButton(R.string.class_add_note).setOnClickListener(v -> notePanel.onAddTraceClick());
        notePanel.attachTo(getContentContainer());
    }

    /** 这位学员（作为跟进对象）。 */
    public SIntendUser getUserInfo() {
        return userInfo;
    }

    @Override
    protected void onRelease() {
        // The null check covers onRelease running on an instance whose onCreate never reached the
        // panel's creation.
        if (notePanel != null) {
            notePanel.release();
        }
    }
}
