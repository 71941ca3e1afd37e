package com.quanevan.tyty.inst.ui.select.group;

import com.quanevan.tyty.inst.ui.group.list.GroupListActivityNew;

/**
 * 从自己的班级里选一个（extra "kSelectClassConfig"）：即带配置的班级列表（GroupListActivityNew）。
 */
public class SelectMyClassActivity extends GroupListActivityNew {
}
