package dialogs;

import android.content.Context;

/**
 * Edits a shared serial homework: title, start and end time and whether late work is allowed, with
 * its place in the series shown. When only the title may change, the rest is shown but locked. The
 * page may push a corrected start back while it is open.
 */
public class SkinManager extends edit.SkinManager implements SelectLessonListener {
    private OnEditListener editListener;

    public SkinManager(Context context) {
        super(context);
    }

    /**
     * heading over the form; the homework's title (editable or not), its index in the series, its
     * times and late-work option; onlyTitle locks all but the title. The index is only shown: the
     * homework's update takes none.
     */
    public void open(String heading, String title, boolean titleEditable, Integer index, String startTime, String endTime,
                     boolean allowLate, boolean onlyTitle, OnEditListener listener) {
        this.heading = heading;
        this.title = title;
        this.titleEditable = titleEditable;
        this.index = index;
        this.indexEditable = false;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allowLate = allowLate;
        this.onlyTitle = onlyTitle;
        this.editListener = listener;
        show();
    }

    @Override
    protected void deliver(String newTitle, String newIndex, String start, String end, boolean late) {
        if (editListener != null) {
            editListener.onEdited(newTitle, start, end, late);
        }
    }

    /** The new title, start and end time, and late-work option. */
    public interface OnEditListener {
        void onEdited(String title, String startTime, String endTime, boolean allowLate);
    }
}
