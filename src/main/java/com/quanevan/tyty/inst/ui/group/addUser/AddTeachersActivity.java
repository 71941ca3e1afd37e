package com.quanevan.tyty.inst.ui.group.addUser;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 选几位老师（extras：groupId、show_all_teacher、title_name）。
 */
public class AddTeachersActivity extends ExtrasActivity {
}
