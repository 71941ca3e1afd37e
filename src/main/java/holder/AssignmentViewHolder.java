/*
 * Builds each row of the assigned-homework list in code and fills it from an SShareAssignment.
 * creator() lays out a horizontal row of three text columns and a more-actions icon, sized by
 * COLUMN_WIDTHS, and stores a holder for it as the row's tag. bind() then writes the title, the
 * joined target names and the status name into that holder's views. The same weights are handed
 * out by columnWidths() so that a header can line up with the rows.
 */
package holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.service.user.model.DorreDexShareUsers;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.eDorredexStatus;

import java.util.LinkedHashSet;
import java.util.Set;

import pullrefresh.PullRefreshController;
import util.NicknameUtils;

/**
 * One row of the list of assigned homework, in four columns (see columnWidths): the title, whom
 * it was given to, its state, and the button of its actions (operateView).
 */
public class AssignmentViewHolder implements PullRefreshController.RowHolder<SShareAssignment> {
    /** The weights of the columns: title, target, state, actions. */
    private static final float[] COLUMN_WIDTHS = {4f, 3f, 2f, 1.5f};

    public final View itemView;
    public final TextView titleView;
    public final TextView targetView;
    public final TextView statusView;
    public final View operateView;

    private AssignmentViewHolder(View itemView, TextView titleView, TextView targetView, TextView statusView, View operateView) {
        this.itemView = itemView;
        this.titleView = titleView;
        this.targetView = targetView;
        this.statusView = statusView;
        this.operateView = operateView;
        // The creator keeps no reference to the new holder, so this tag is the only way back to it
        // from the row; bind depends on it being set here.
        itemView.setTag(this);
    }

    /** The columns' weights, for the header and the rows alike. */
    public static float[] columnWidths() {
        // Returns a copy, so a caller that changes the array cannot change the weights the rows
        // are built with.
        return COLUMN_WIDTHS.clone();
    }

    /** Makes the rows of the list. */
    public static PullRefreshController.HolderFactory<AssignmentViewHolder> creator() {
        return parent -> {
            Context context = parent.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            // Ten density-independent pixels converted to pixels; at density 2 this gives 20 px
            // above and below the row.
            int pad = Math.round(10 * density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad, 0, pad);

            TextView title = column(context, row, COLUMN_WIDTHS[0]);
            title.setMaxLines(2);
            TextView target = column(context, row, COLUMN_WIDTHS[1]);
            target.setSingleLine(true);
            TextView status = column(context, row, COLUMN_WIDTHS[2]);

            ImageView operate = new ImageView(context);
            operate.setImageResource(android.R.drawable.ic_menu_more);
            operate.setScaleType(ImageView.ScaleType.CENTER);
            // A width of 0 with a weight makes the four columns share the row by weight. The
            // weights total 10.5, so the title gets 4 parts (about 38%) and this button 1.5 parts
            // (about 14%).
            row.addView(operate, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, COLUMN_WIDTHS[3]));

            new AssignmentViewHolder(row, title, target, status, operate);
            return row;
        };
    }

    private static TextView column(Context context, LinearLayout row, float weight) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Text longer than the column is cut off with an ellipsis at the end rather than widening
        // the column.
        row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    @Override
    public void bind(int position, SShareAssignment assignment) {
        titleView.setText(assignment.title == null ? "" : assignment.title);
        targetView.setText(targetOf(assignment));
        statusView.setText(eDorredexStatus.getStatusName(assignment.dorredexStatus));
    }

    /** The classes (or students) the homework went to, joined by commas. */
    private static String targetOf(SShareAssignment assignment) {
        if (assignment.dorredexShareUsers == null) {
            return "";
        }
        // A linked set keeps the order in which names are first seen and lists a name shared by
        // several targets only once.
        Set<String> names = new LinkedHashSet<>();
        for (DorreDexShareUsers target : assignment.dorredexShareUsers) {
            if (target == null) {
                continue;
            }
            // A team name takes precedence over a user's name; a target with neither adds nothing
            // to the list.
            if (!TextUtils.isEmpty(target.teamName)) {
                names.add(target.teamName);
            } else if (target.user != null) {
                names.add(NicknameUtils.getName(target.user));
            }
        }
        return TextUtils.join(",", names);
    }
}
