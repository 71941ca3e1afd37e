/*
 * Lets the user tick words from one word book and passes them to a listener rebuilt from a
 * serializable creator extra. The screen is a scroll view holding the book name, a confirm button
 * and one CheckBox per word; the boxes are added when fetchMemorizeWords answers. On confirm, the
 * checked words go to the listener. Its callback either shows a toast and keeps the screen open,
 * or has the listener write its result into an intent that is returned with RESULT_OK.
 */
package com.quanevan.tyty.inst.ui.word.assign;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.Word;
import com.quanevan.service.media.model.WordItem;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.ToastUtils;
import popup.TraceStatusPopup;

/**
 * 从一本词书里选单词布置作业（extras：word_book_id、word_book_name、选择参数）：勾选的词交给选择参数
 * 做成的监听，确定后把参数带回去。
 */
public class SelectWordActivity extends BaseActivity {
    /**
     * Holds the boxes in fetch order. The confirm handler reads their text and checked state, so
     * it only sees words that have already loaded.
     */
    private final List<CheckBox> boxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creator extra must be present. create(this) builds a listener bound to this screen,
        // and its result is cast to TraceStatusPopup.
        TraceStatusPopup listener = (TraceStatusPopup) ((iActivityListenerCreator<?>)
                getIntent().getSerializableExtra("kActivityLisstenerCreator")).create(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("word_book_name"));
        list.addView(title);
        Button ok = new Button(this);
        ok.setText(R.string.select_words_ok);
        ok.setOnClickListener(v -> {
            // The map is keyed by word text, so two checked boxes with the same word give one
            // entry, and no checked boxes give an empty map.
            HashMap<String, WordItem> selected = new HashMap<>();
            for (CheckBox box : boxes) {
                if (box.isChecked()) {
                    WordItem item = new WordItem();
                    item.word = box.getText().toString();
                    selected.put(item.word, item);
                }
            }
            listener.onWordsSelected(selected, success -> {
                // A false result means the selection was refused. The toast explains this and the
                // screen stays open for another try.
                if (!success) {
                    ToastUtils.showTextRes(this, R.string.select_words_none);
                    return;
                }
                Intent result = new Intent();
                // The listener fills the result intent itself, so whatever it saved is what the
                // opener receives.
                listener.saveToIntent(result);
                setResult(RESULT_OK, result);
                finish();
            });
        });
        list.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        // A missing word_book_id is sent as the string "0". If the response check fails, no boxes
        // are added.
        ServiceHub.wordService.fetchMemorizeWords(String.valueOf(getIntent().getIntExtra("word_book_id", 0)), (response, e) -> {
            if (!ResponseChecker.check(this, response, e)) return;
            for (Word word : response.words) {
                CheckBox box = new CheckBox(this);
                box.setText(word.word);
                list.addView(box);
                boxes.add(box);
            }
        });
    }
}
