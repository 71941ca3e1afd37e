package selection;

import com.quanevan.service.social.model.SShare;

import java.util.List;

import callback.FinishCallback;

/**
 * Gets several shares picked at once.
 */
public interface SharesSelectListener {
    void onSharesSelected(List<SShare> shares, FinishCallback finishCallback);
}
