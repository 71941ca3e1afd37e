package com.quanevan.tyty.inst.ui.select.group;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 从自己的班级里选一个（extra "kSelectClassConfig"）。
 */
public class SelectMyClassActivity extends ExtrasActivity {
}
