/*
 * Asks a yes-or-no question about one SShare and reports the answer exactly once. Confirm gives
 * true, while cancel or any other dismissal gives false. The answered flag lets the first path
 * win.
 */
package com.quanevan.tyty.inst.ui.books;

import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.inst.R;

import app.schedule.DialogActivityBase;
import resources.ResourceUtil;

/**
 * 问是否选用一个分享：选用回调 true，取消或关掉回调 false。
 */
public class ShareActionDialog extends DialogActivityBase {

    public interface OnSelectListener {
        void onSelected(boolean isSelected);
    }

    /**
     * Needed because answer() dismisses the dialog, which fires the dismiss listener, which calls
     * answer() again with false.
     */
    private boolean answered;

    public ShareActionDialog(BaseActivity activity) {
        super(activity);
    }

    public void open(SShare share, OnSelectListener listener) {
        setTitle(ResourceUtil.getString(R.string.g1_share_pick_title));
        TextView text = (TextView) setContentLayout(R.layout.area_g1_dialog_text);
        // A null title is shown as empty; share itself must not be null.
        text.setText(String.format(ResourceUtil.getString(R.string.g1_share_pick_text), share.title == null ? "" : share.title));
        setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), v -> answer(listener, false));
        setPositiveButton(ResourceUtil.getString(R.string.g1_share_pick_confirm), v -> answer(listener, true));
        setOnDismissListener(d -> answer(listener, false));
        show();
    }

    private void answer(OnSelectListener listener, boolean selected) {
        if (answered) {
            return;
        }
        // Set before dismiss() so the re-entrant call from the dismiss listener returns at once.
        answered = true;
        dismiss();
        if (listener != null) {
            listener.onSelected(selected);
        }
    }
}
