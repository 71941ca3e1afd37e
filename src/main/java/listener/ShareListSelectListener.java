package listener;

import com.quanevan.service.social.model.SShare;

import java.util.List;

import callback.FinishCallback;

/**
 * What a list of shares asks of the screen that picks from it.
 */
public interface ShareListSelectListener {
    boolean isSingleSelect();

    /** The list closes as soon as a pick is made. */
    boolean isAutoFinish();

    boolean isSelectable();

    void onSelectShares(List<SShare> shares, FinishCallback callback);
}
