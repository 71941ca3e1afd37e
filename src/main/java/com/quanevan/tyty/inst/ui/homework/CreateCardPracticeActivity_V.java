package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 给打卡（作业）按天排练习任务（竖屏）。
 */
public class CreateCardPracticeActivity_V extends ExtrasActivity {

    /**
     * @param fromAssign 从布置流程来
     * @param custom     自定义的打卡
     * @param isNew      还没有任何任务设置
     */
    public static void start(BaseActivity activity, boolean fromAssign, SDorredex dorredex, boolean custom, boolean isNew,
                             ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, CreateCardPracticeActivity_V.class,
                "fromAssign", fromAssign, "dorredex", dorredex, "custom", custom, "isNew", isNew), callback);
    }
}
