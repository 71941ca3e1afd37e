package com.quanevan.tyty.inst.ui.course;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 选择教室布局（点读模式）的界面。
 */
public class SelectRoomLayoutActivity extends ExtrasActivity {
    /** 返回结果里放所选模式的 extra 名。 */
    public static final String I = "kSelectRoomLayout";
}
