package com.quanevan.tyty.inst.ui.LearnWord;

import android.content.Context;

import com.quanevan.service.media.model.ChineseWord;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.List;

/**
 * 听写生词的界面（打开时带着要听写的词）。
 */
public class LwordListenActivity extends ExtrasActivity {
    public static final String EXTRA_WORDS = "words";

    public static void start(Context context, List<ChineseWord> words) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, LwordListenActivity.class, EXTRA_WORDS, words));
    }
}
