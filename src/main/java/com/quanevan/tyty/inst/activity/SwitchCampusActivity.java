/*
 * Sets the orientation from the "landscape" extra, then loads the profile with getMyProfile and
 * adds one row per entry of schoolsAndCourses. A tapped campus goes to instService.switchCampus
 * with its domain, serverId and instId. A passing response is handed to
 * SessionManager.showSwitchDialog together with the "autoClose" extra.
 */
package com.quanevan.tyty.inst.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.SCampus;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 登录后选校区：列出账号所在的校区，选中一个后以 RESULT_OK 返回（返回前已切到该校区）。
 * "authResponse" 是登录的结果，"autoClose" 是登录流程的 autoClose，"landscape" 为真时用横屏的样子。
 */
public class SwitchCampusActivity extends BaseActivity {

    public static void startForResult(BaseActivity activity, AuthResponse response, boolean autoClose, boolean landscape,
                                      ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, SwitchCampusActivity.class,
                "authResponse", response, "autoClose", autoClose, "landscape", landscape), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, which means portrait.
        setRequestedOrientation(getIntent().getBooleanExtra("landscape", false)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_pick_list);
        LinearLayout list = findViewById(R.id.pick_list);
        // Rows appear only when this callback arrives; a failed check or a null list leaves the
        // list empty.
        ServiceHub.userService.getMyProfile((profile, e) -> {
            if (ResponseChecker.check(this, profile, e) && profile.schoolsAndCourses != null) {
                for (SCampus campus : profile.schoolsAndCourses) {
                    TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_pick_row, list, false);
                    row.setText(campus.title);
                    row.setOnClickListener(v -> switchTo(campus));
                    list.addView(row);
                }
            }
        });
    }

    /** Switches to the campus, and the login goes on there; the login flow finishes this screen with RESULT_OK. */
    private void switchTo(SCampus campus) {
        ServiceHub.instService.switchCampus(campus.domain, campus.serverId, campus.instId, (response, e) -> {
            if (ResponseChecker.check(this, response, e)) {
                // "autoClose" defaults to true here, but startForResult always puts it.
                new SessionManager(this).showSwitchDialog(response, getIntent().getBooleanExtra("autoClose", true), null);
            }
        });
    }
}
