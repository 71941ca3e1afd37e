package listener;

import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import callback.FinishCallback;

/**
 * What a share picking screen asks of the one that wants the shares: how shares are shown, and
 * what is done with a share picked (shared to a group, or passed over). The callbacks tell whether
 * it went through.
 */
public interface ShareSelectListener {
    /** The screen offers "select all". */
    boolean hasSelectAll();

    eShowSelectType getShowSelectType();

    /** The share is passed over; true when the picking screen should close. */
    boolean skipShare(SShare share, FinishCallback callback);

    /** The share goes to the group; true when the picking screen should close. */
    boolean shareToGroup(SShare share, FinishCallback callback);
}
