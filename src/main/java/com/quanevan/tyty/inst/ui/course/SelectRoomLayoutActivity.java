package com.quanevan.tyty.inst.ui.course;

import com.quanevan.tyty.inst.activity.main.ReadPointModeSettingActivity;

/**
 * 选择教室布局（点读模式）的界面：即点读设置页（ReadPointModeSettingActivity），所选模式放在 I 下返回。
 */
public class SelectRoomLayoutActivity extends ReadPointModeSettingActivity {
    /** 返回结果里放所选模式的 extra 名。 */
    public static final String I = "kSelectRoomLayout";
}
