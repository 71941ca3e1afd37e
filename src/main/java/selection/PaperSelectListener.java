package selection;

import android.content.Intent;

import com.quanevan.service.social.model.Paper;

import callback.FinishCallback;

/**
 * What a list of papers asks of the screen that picks from it.
 */
public interface PaperSelectListener {
    void onPickPaper(Paper paper, FinishCallback callback);

    void onOpenPaper(Paper paper, FinishCallback callback);

    void onTogglePaper(Paper paper);

    boolean isMultiChoose();

    /** Puts the picks into the result Intent. */
    void fillResult(Intent data);
}
