/*
 * Shows a batch of words from LearnWordsPresenter and lets the user collect or mark each one. The
 * static starters differ only in the mode string and extras. onCreate reads those extras, attaches
 * itself to the presenter and asks for either the plan words or the paged study words. The
 * presenter answers through WordsView: showWords rebuilds all rows, while updateCollected and
 * updateWordState change a local set and relabel just the matching row. Both sets start empty on
 * each new screen, so every button first offers collect or mark.
 */
package com.quanevan.tyty.inst.ui.memorizeWords;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.JsonUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.Word;
import com.quanevan.service.user.model.DataStartAndEnd;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 背单词的学习界面（各种专项训练和按计划学习）：LearnWordsPresenter 取来的单词，每个单词一行，
 * 带它的干扰词，可收藏、标熟。
 */
public class LearnWordsActivity extends BaseActivity implements WordsView {
    /**
     * Created with the activity and attached in onCreate, before any load call.
     */
    private final LearnWordsPresenter presenter = new LearnWordsPresenter();
    /**
     * Word texts confirmed collected through updateCollected. The collect button reads this set,
     * not the Word, to pick its label and the next request.
     */
    private final Set<String> collected = new HashSet<>();
    /**
     * Word texts confirmed understood through updateWordState; the mark button uses it the same
     * way.
     */
    private final Set<String> understood = new HashSet<>();
    private LinearLayout list;

    // 各种专项训练：按训练方式（mode）、所选的一组单词（tabIndex、range）从 startIndex 开始
    public static void startTjxyLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "tjxy", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startKcxyLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "kcxy", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startTyxyLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "tyxy", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startXcpxLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "xcpx", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startTkpxLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "tkpx", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startDcqhLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range) {
        // dcqh takes no start index, so it always starts at 0.
        open(activity, "dcqh", studyPlanId, tabIndex, range, 0, 0);
    }

    /** 按学习计划学单词 */
    public static void startWordsLearning(BaseActivity activity, String studyPlanId, int startIndex, int count) {
        // Mode "words" with no tab or range; startIndex and count go into the intent.
        open(activity, "words", studyPlanId, 0, null, startIndex, count);
    }

    public static void startWordsLearningWithType(BaseActivity activity, String studyPlanId, int studyType, int startIndex, int count) {
        // Builds its own intent because it carries studyType in place of tabIndex and range.
        activity.startActivity(ScreenLauncher.intent(activity, LearnWordsActivity.class, "mode", "words",
                "studyPlanId", studyPlanId, "studyType", studyType, "startIndex", startIndex, "count", count));
    }

    private static void open(BaseActivity activity, String mode, String studyPlanId, int tabIndex, DataStartAndEnd range,
                             int startIndex, int count) {
        // Every starter except startWordsLearningWithType comes here. range goes in as an extra
        // and onCreate reads it back as JSON.
        activity.startActivity(ScreenLauncher.intent(activity, LearnWordsActivity.class, "mode", mode,
                "studyPlanId", studyPlanId, "tabIndex", tabIndex, "range", range, "startIndex", startIndex, "count", count));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);
        // Attached before the load calls below, so the presenter can answer through showWords.
        presenter.attachView(this);
        String studyPlanId = getIntent().getStringExtra("studyPlanId");
        int startIndex = getIntent().getIntExtra("startIndex", 0);
        // Only the exact mode "words" takes the plan path; any other mode, or none, goes to paged
        // loading.
        if ("words".equals(getIntent().getStringExtra("mode"))) {
            // 单词书：SpecialTrainingActivity 先取来的整本书的单词
            presenter.loadSpecialTrainingWords(startIndex, studyPlanId);
        } else {
            // 五个单词本：选中的那一类（tabIndex）按 range 分页取
            presenter.setPageInfo(JsonUtils.fromJson(getIntent().getStringExtra("range"), DataStartAndEnd.class));
            // setPageInfo has already received the range before this call; tabIndex is 0 when the
            // extra is absent.
            presenter.loadStudyPages(studyPlanId, getIntent().getIntExtra("tabIndex", 0));
        }
    }

    @Override
    public void showWords(List<Word> words, Map<String, List<Word>> noiseWords) {
        // Every call replaces all rows, so the screen matches the latest list.
        list.removeAllViews();
        // The placeholder shows only for an empty list; the loop below then adds nothing.
        if (words.isEmpty()) {
            TextView none = new TextView(this);
            none.setText(R.string.words_none);
            list.addView(none);
        }
        for (Word word : words) {
            LinearLayout row = new LinearLayout(this);
            TextView text = new TextView(this);
            StringBuilder noise = new StringBuilder();
            // Distractors are looked up by word text; a word with no entry is shown on its own.
            List<Word> others = noiseWords.get(word.word);
            if (others != null) {
                for (Word other : others) {
                    // Example: others "cat" and "cap" give "  (cat / cap)".
                    noise.append(noise.length() == 0 ? "  (" : " / ").append(other.word);
                }
                // The bracket is closed only if something was appended, so an empty distractor
                // list adds no text.
                noise.append(noise.length() == 0 ? "" : ")");
            }
            text.setText(word.word + noise);
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button collect = new Button(this);
            // Labels come from the local set, so rows rebuilt after a change show the confirmed
            // state.
            collect.setText(collected.contains(word.word) ? R.string.words_do_uncollect : R.string.words_do_collect);
            // Requests the opposite of the current state. The set and the label change only when
            // updateCollected is called, not here.
            collect.setOnClickListener(v -> presenter.setCollected(word, !collected.contains(word.word)));
            row.addView(collect);
            Button mark = new Button(this);
            mark.setText(understood.contains(word.word) ? R.string.words_do_unmark : R.string.words_do_mark);
            // Same pattern for marking: the set picks unmark or mark, and only updateWordState
            // changes it.
            mark.setOnClickListener(v -> {
                if (understood.contains(word.word)) {
                    presenter.unmarkUnderstood(word);
                } else {
                    presenter.markUnderstood(word);
                }
            });
            row.addView(mark);
            // The Word object itself is the tag, so refresh can find the row.
            row.setTag(word);
            list.addView(row);
        }
    }

    @Override
    public void updateCollected(Word word, boolean isCollected) {
        if (isCollected) {
            collected.add(word.word);
        } else {
            collected.remove(word.word);
        }
        // Only this word's row is relabelled; the list is not rebuilt.
        refresh(word);
    }

    @Override
    public void updateWordState(Word word, boolean isUnderstood, boolean marked) {
        // A null word changes nothing.
        if (word == null) {
            return;
        }
        if (isUnderstood) {
            understood.add(word.word);
        } else {
            understood.remove(word.word);
        }
        refresh(word);
    }

    /** The word's row shows its new state. */
    private void refresh(Word word) {
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) list.getChildAt(i);
            // Matches by reference, so only the same Word object given to showWords is found.
            // Child 1 is the collect button and child 2 the mark button, in the order showWords
            // adds them.
            if (row.getTag() == word) {
                ((Button) row.getChildAt(1)).setText(collected.contains(word.word) ? R.string.words_do_uncollect : R.string.words_do_collect);
                ((Button) row.getChildAt(2)).setText(understood.contains(word.word) ? R.string.words_do_unmark : R.string.words_do_mark);
            }
        }
    }

    @Override
    protected void onRelease() {
        // Pairs with attachView in onCreate.
        presenter.detachView();
    }
}
