/*
 * Opens the serial-template editor for an existing dorredex, with fromAssign and isNew both false.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;

/**
 * 打卡练习的设置：在连续作业（打卡）模板的编辑页里（CreateCardPracticeActivity_V）。
 */
public class CreateCardPracticeSettingActivity {

    public static void start(BaseActivity activity, SDorredex dorredex, boolean editable, boolean fromCollection,
                             ActivityHost.ActivityResultCallback callback) {
        // The dorredex must not be null, because checkIsCustom is called on it. The editable and
        // fromCollection arguments are not forwarded.
        CreateCardPracticeActivity_V.start(activity, false, dorredex, dorredex.checkIsCustom(), false, callback);
    }
}
