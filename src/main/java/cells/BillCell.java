package cells;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the bill list: start date, end date, amount, status and pay date, in columns whose
 * widths (weights) the list's column titles share. The row keeps the cell in its tag.
 */
public class BillCell {
    private static final float[] LABELS = {3f, 3f, 2f, 2f, 3f};

    public TextView startDate;
    public TextView endDate;
    public TextView money;
    public TextView statusText;
    public TextView payDate;

    /** The weights of the five columns, in the order above. */
    public static float[] getLabels() {
        return LABELS.clone();
    }

    public static View createView(LayoutInflater inflater, ViewGroup parent) {
        Context context = inflater.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        BillCell cell = new BillCell();
        cell.startDate = column(row, LABELS[0]);
        cell.endDate = column(row, LABELS[1]);
        cell.money = column(row, LABELS[2]);
        cell.statusText = column(row, LABELS[3]);
        cell.payDate = column(row, LABELS[4]);
        row.setTag(cell);
        return row;
    }

    private static TextView column(LinearLayout row, float weight) {
        TextView text = new TextView(row.getContext());
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return text;
    }
}
