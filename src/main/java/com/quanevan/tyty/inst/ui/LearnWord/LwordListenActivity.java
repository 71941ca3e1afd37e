/*
 * Runs a dictation over words passed as JSON. The layout is built in code: a progress line, an
 * Again button and a Next button. index points at the current word; play shows its number and
 * plays its audioUrl through one shared player. Next advances, and after the last word it lists
 * every word and removes both buttons. The player is released when the screen is destroyed.
 */
package com.quanevan.tyty.inst.ui.LearnWord;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.ChineseWord;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayHelper;

import java.util.List;

import app.common.JsonUtils;

/**
 * 听写生词的界面（打开时带着要听写的词）：一个一个放词的读音，可以重听；听完列出全部的词对答案。
 */
public class LwordListenActivity extends BaseActivity {
    public static final String EXTRA_WORDS = "words";

    public static void start(Context context, List<ChineseWord> words) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, LwordListenActivity.class, EXTRA_WORDS, words));
    }

    private final AudioPlayHelper player = new AudioPlayHelper();
    private ChineseWord[] words;
    private int index;
    private TextView progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty list shows only a message and adds no buttons, so play never runs with
        // nothing to read.
        words = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_WORDS), ChineseWord[].class);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progress = new TextView(this);
        root.addView(progress);
        setContentView(root);
        if (words == null || words.length == 0) {
            progress.setText(R.string.dictation_no_words);
            return;
        }
        Button again = new Button(this);
        again.setText(R.string.dictation_again);
        again.setOnClickListener(v -> play());
        root.addView(again);
        Button next = new Button(this);
        next.setText(R.string.dictation_next);
        next.setOnClickListener(v -> {
            // Pre-increment: with 3 words the first two clicks play words 2 and 3, and the third
            // makes index 3 and shows the list.
            if (++index < words.length) {
                play();
                return;
            }
            StringBuilder all = new StringBuilder();
            // One word per line; trim drops the final newline.
            for (ChineseWord word : words) all.append(word.word).append('\n');
            progress.setText(all.toString().trim());
            root.removeView(again);
            root.removeView(next);
        });
        root.addView(next);
        play();
    }

    private void play() {
        // index + 1 gives 1-based numbering, so the first of 5 words is shown as 1 of 5.
        progress.setText(getString(R.string.dictation_progress, index + 1, words.length));
        player.setSource(words[index].audioUrl);
        player.play();
    }

    @Override
    protected void onDestroy() {
        // Releasing the player before super stops any playback still running when the screen
        // closes.
        player.release();
        super.onDestroy();
    }
}
