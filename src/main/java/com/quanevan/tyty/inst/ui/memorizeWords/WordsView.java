package com.quanevan.tyty.inst.ui.memorizeWords;

import android.content.Context;

import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.media.model.Word;

import java.util.List;
import java.util.Map;

/**
 * The word-learning screen as LearnWordsPresenter sees it.
 */
public interface WordsView extends BaseView {
    Context getContext();

    void showLoading();

    void hideLoading();

    /** The words to learn, and for each word (by its text) the noise words shown with it. */
    void showWords(List<Word> words, Map<String, List<Word>> noiseWords);

    /** word was added to (collected true) or removed from the collection. */
    void updateCollected(Word word, boolean collected);

    /**
     * word is now marked as understood (understood and marked true) or no longer (both false);
     * word is null when the request failed.
     */
    void updateWordState(Word word, boolean understood, boolean marked);
}
