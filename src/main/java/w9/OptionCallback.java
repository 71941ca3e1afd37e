package w9;

import com.quanevan.service.media.model.ShareOption;

/**
 * Hears a run of shares made one after another: how each one went, then the end of the run.
 */
public interface OptionCallback {
    /** One share (option) was answered. */
    void onOption(boolean success, ShareOption option);

    /** Every share was made. */
    void onFinish(boolean success);
}
