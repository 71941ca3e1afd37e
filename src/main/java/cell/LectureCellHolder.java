package cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

/**
 * The views of one row of a course's lecture list: the edit-mode checkbox, number, title and time,
 * status, class periods, attendance and the more button. The row keeps the holder in its tag.
 */
public class LectureCellHolder {
    public final View contentView;
    public final CheckBox checkBox;
    public final TextView indexText;
    public final View seriesLayout;
    public final TextView seriesTitle;
    public final TextView timeText;
    public final TextView statusText;
    public final TextView periodText;
    public final TextView attendanceText;
    public final View moreButton;

    private LectureCellHolder(View view) {
        contentView = view.findViewById(R.id.e1_lecture_cell_content);
        checkBox = view.findViewById(R.id.e1_lecture_cell_check);
        indexText = view.findViewById(R.id.e1_lecture_cell_index);
        seriesLayout = view.findViewById(R.id.e1_lecture_cell_series);
        seriesTitle = view.findViewById(R.id.e1_lecture_cell_series_title);
        timeText = view.findViewById(R.id.e1_lecture_cell_time);
        statusText = view.findViewById(R.id.e1_lecture_cell_status);
        periodText = view.findViewById(R.id.e1_lecture_cell_period);
        attendanceText = view.findViewById(R.id.e1_lecture_cell_attendance);
        moreButton = view.findViewById(R.id.e1_lecture_cell_more);
        view.setTag(this);
    }

    /** A new row for parent, its holder in the tag. */
    public static View create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_e1_tools_lecture_cell, parent, false);
        new LectureCellHolder(view);
        return view;
    }
}
