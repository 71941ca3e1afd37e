package ranking;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.inst.R;

/**
 * Moves one workcell in its list: to the top, up, down or to the bottom. The choice goes to the
 * listener as a sort type.
 */
public class RankingDialog extends Dialog {
    public static final int SORT_TOP = 0;
    public static final int SORT_UP = 1;
    public static final int SORT_DOWN = 2;
    public static final int SORT_BOTTOM = 3;

    private final SDorredex dorredex;
    private OnRankingSelectedListener listener;

    public RankingDialog(Context context, SDorredex dorredex) {
        super(context);
        this.dorredex = dorredex;
    }

    public void setOnRankingSelected(OnRankingSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = Math.round(14 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        addOption(root, R.string.e1_sort_top, SORT_TOP, pad);
        addOption(root, R.string.e1_sort_up, SORT_UP, pad);
        addOption(root, R.string.e1_sort_down, SORT_DOWN, pad);
        addOption(root, R.string.e1_sort_bottom, SORT_BOTTOM, pad);
        TextView cancel = option(context, R.string.button_q_xiao, pad);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);
        setContentView(root);
    }

    private void addOption(LinearLayout root, int textRes, int type, int pad) {
        TextView view = option(getContext(), textRes, pad);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRankingSelected(type, dorredex);
            }
            dismiss();
        });
        root.addView(view);
    }

    private static TextView option(Context context, int textRes, int pad) {
        TextView view = new TextView(context);
        view.setText(textRes);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** type: one of the SORT_ values. */
    public interface OnRankingSelectedListener {
        void onRankingSelected(int type, SDorredex dorredex);
    }
}
