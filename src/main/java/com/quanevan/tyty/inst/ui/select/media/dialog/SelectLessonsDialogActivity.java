package com.quanevan.tyty.inst.ui.select.media.dialog;

import com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity;

/**
 * 以弹框样式打开的选课界面，内容与 SelectLessonsActivity 相同。
 */
public class SelectLessonsDialogActivity extends SelectLessonsActivity {
}
