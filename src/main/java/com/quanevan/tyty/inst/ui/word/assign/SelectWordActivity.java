package com.quanevan.tyty.inst.ui.word.assign;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 从一本词书里选单词布置作业（extras：word_book_id、word_book_name、选择参数）。
 */
public class SelectWordActivity extends ExtrasActivity {
}
