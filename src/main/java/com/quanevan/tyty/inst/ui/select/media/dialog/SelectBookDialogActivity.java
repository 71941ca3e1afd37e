package com.quanevan.tyty.inst.ui.select.media.dialog;

import com.quanevan.tyty.inst.ui.select.media.SelectBookActivity_H;

/**
 * 以弹框样式打开的选书界面；从这里选课打开 SelectLessonsDialogActivity。
 */
public class SelectBookDialogActivity extends SelectBookActivity_H {
}
