package app.decor;

import android.view.View;

import com.quanevan.tyty.inst.R;

/**
 * Gives list rows their card look: the rounded white background with a little inner space.
 */
public class CellDecorator {

    public void decorate(View cellView) {
        if (cellView == null) {
            return;
        }
        cellView.setBackgroundResource(R.drawable.list_item_r20_white);
        int pad = Math.round(4 * cellView.getResources().getDisplayMetrics().density);
        cellView.setPadding(pad, pad, pad, pad);
    }
}
