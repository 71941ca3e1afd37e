/*
 * Shows the current institution's title and code, with two switches for its extended
 * configuration, each saved to the server separately. A switch change sends the institution id,
 * code and only that one setting. On success the new value is written into the session's
 * instExtendConfig. On failure the activity is recreated, so the switches read the unchanged
 * session values again. The session institution is shared state: read on create and changed only
 * after a save succeeds.
 */
package com.quanevan.tyty.inst.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.AssignmentSpeedAndDragConfigInfo;
import com.quanevan.service.social.model.Gson_ExtendInstConfigInfo;
import com.quanevan.service.social.model.HiddenTaskTypeTagConfigInfo;
import com.quanevan.service.user.model.SInstitution;
import com.quanevan.service.social.model.iConfigInfo;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.user.MyInstitution;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;

/**
 * 机构设置：当前机构的名称和机构码，以及作业相关的机构扩展设置（每项改动即保存到服务器）。
 */
public class InstitutionSettingActivity extends ViewBaseActivity {
    public static void start(Activity activity) {
        activity.startActivity(ScreenLauncher.intent(activity, InstitutionSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.description_setting_jgsz)));
        setContentLayout(R.layout.activity_institution_setting);
        MyInstitution institution = AppContext.session.institution;
        ((TextView) findViewById(R.id.institution_setting_name)).setText(institution.title + "  " + institution.code);
        // Creates an empty config in the session so the field reads and writes below cannot hit
        // null.
        if (institution.instExtendConfig == null) {
            institution.instExtendConfig = new SInstitution.InstExtendConfig();
        }
        SInstitution.InstExtendConfig config = institution.instExtendConfig;
        CompoundButton speed = findViewById(R.id.institution_setting_speed_drag);
        // The state is set before the listener is attached, so showing the stored value does not
        // trigger a save.
        speed.setChecked(config.assignmentNeedSpeedAndDrag);
        // The session field changes only inside onSaved, that is, after the server accepts the
        // value.
        speed.setOnCheckedChangeListener((v, on) -> save(new AssignmentSpeedAndDragConfigInfo(on),
                () -> config.assignmentNeedSpeedAndDrag = on));
        CompoundButton tag = findViewById(R.id.institution_setting_hide_task_tag);
        tag.setChecked(config.isHiddenTaskTypeTag);
        tag.setOnCheckedChangeListener((v, on) -> save(new HiddenTaskTypeTagConfigInfo(on),
                () -> config.isHiddenTaskTypeTag = on));
    }

    /** Stores the one setting; the local value changes on success, else the screen shows it again. */
    private void save(iConfigInfo setting, Runnable onSaved) {
        Gson_ExtendInstConfigInfo info = new Gson_ExtendInstConfigInfo();
        info.ExtendInstConfigInfo = new Gson_ExtendInstConfigInfo.ExtendInstConfigInfo();
        info.ExtendInstConfigInfo.instId = AppContext.session.institution.id;
        info.ExtendInstConfigInfo.code = AppContext.session.institution.code;
        info.ExtendInstConfigInfo.instExtendConfig = setting;
        // The loading indicator stays up until the server answers.
        showLoading();
        ServiceHub.instConfig.updateExtendConfig(info, (status, e) -> {
            hideLoading();
            if (ResponseChecker.check(this, status, e)) {
                onSaved.run();
            } else {
                // Recreating rebuilds the switches from the session config, which still holds the
                // old value, so the switch flips back.
                recreate();
            }
        });
    }
}
