package com.quanevan.tyty.inst.customView.Assign;

/**
 * 布置作业时记住的设置（SharedPreferences "setting" 里的键）。
 */
public class AssignPrefs {
    /** The start mode last chosen: 0 today, 1 tomorrow, 6 seven days. */
    public static final String KEY_START_MODE = "assign_start_mode";
}
