package selection;

import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import callback.FinishCallback;

/**
 * What the lesson pages of a picking screen ask of the screen about shares: whether several are
 * picked (share mode: the pages show check boxes), how shares are shown, and what is done with a
 * share or a courseware picked (true when it was taken at once; the callback hears how it ended).
 */
public interface ShareListener {
    boolean isMultiSelect();

    eShowSelectType getSelectType();

    boolean selectShare(SShare share, FinishCallback callback);

    boolean selectCourseware(SShare share, FinishCallback callback);

    /** Several shares are picked, with check boxes. */
    default boolean isShareMode() {
        return isMultiSelect();
    }
}
