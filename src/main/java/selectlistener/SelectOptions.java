package selectlistener;

import selection.SharesSelectListener;

/**
 * What a selection screen offers while picking: editing the pick, previewing, select-all, and
 * taking several shares picked at once.
 */
public interface SelectOptions extends SharesSelectListener {
    /** The pick edits an earlier one. */
    boolean isEditMode();

    boolean showPreview();

    boolean canSelectAll();
}
