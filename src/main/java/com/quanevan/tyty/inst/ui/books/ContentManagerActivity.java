package com.quanevan.tyty.inst.ui.books;

import com.quanevan.tyty.inst.ui.mine.SchoolMusicActivity;

/**
 * 内容管理界面（由 SessionManager 按名字找到并打开）：学校的曲谱库，可新建、删除、分享、排序。
 */
public class ContentManagerActivity extends SchoolMusicActivity {
}
