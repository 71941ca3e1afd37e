package com.quanevan.tyty.inst.ui.books;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 内容管理界面（由 SessionManager 按名字找到并打开）。
 */
public class ContentManagerActivity extends ExtrasActivity {
}
