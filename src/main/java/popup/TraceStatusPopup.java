package popup;

import android.content.Intent;
import android.view.View;

import com.quanevan.service.media.model.WordBook;
import com.quanevan.service.media.model.WordItem;

import java.util.HashMap;

import callback.FinishCallback;

/**
 * What the word-book screens do with the user's picks: a word book chosen, then its words
 * (keyed by word id); the pick is put back into the screens' result Intent.
 */
public interface TraceStatusPopup {
    void onWordBookSelected(WordBook book, FinishCallback callback);

    void onWordsSelected(HashMap<String, WordItem> selectedWords, FinishCallback callback);

    /** Puts the pick into the result Intent. */
    void saveToIntent(Intent intent);

    /** Hears a tap on one of the cells of a row of cells. */
    interface Listener {
        void onItemClick(View view, int index);
    }
}
