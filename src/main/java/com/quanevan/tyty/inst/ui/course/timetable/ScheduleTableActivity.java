package com.quanevan.tyty.inst.ui.course.timetable;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 课表（由 SessionManager 按名字找到并打开）。
 */
public class ScheduleTableActivity extends ExtrasActivity {
}
