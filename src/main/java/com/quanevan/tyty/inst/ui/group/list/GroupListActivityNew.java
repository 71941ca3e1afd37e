package com.quanevan.tyty.inst.ui.group.list;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 班级列表（选班时带 extra "kSelectClassConfig"）。
 */
public class GroupListActivityNew extends ExtrasActivity {
}
