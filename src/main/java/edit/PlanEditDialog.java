/*
 * Builds on app.schedule.PlanEditDialog, using its frame, body, addInput and addPickerRow to lay
 * out a title input, an optional hint, start and end date rows and a hidden error line. Confirm
 * reads the rows' current texts rather than the passed times. It compares all three values with
 * those given and reports modified when any differ. showError writes to the error line while the
 * dialog is showing, or falls back to a toast once it is closed.
 */
package edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanevan.tyty.common.R;

import app.common.ToastUtils;

/**
 * 修改一份计划作业：标题（可选可改）、开始和结束日期。确定后关闭并回调新值和是否有改动；
 * 提交失败的原因由 showError 提示。
 */
public class PlanEditDialog extends app.schedule.PlanEditDialog implements ShareDialog {

    /** 确定时的标题、开始、结束日期，以及与原值相比是否有改动。 */
    public interface OnAssignmentEditListener {
        void onAssignmentEdited(String title, String startTime, String endTime, boolean modified);
    }

    private TextView errorView;

    public PlanEditDialog(Context context) {
        super(context);
    }

    /**
     * hint 显示在日期上方；titleEditable 为 false 时只显示标题不让改。
     */
    public void showPlanEdit(String title, String hint, String text, boolean titleEditable, String startTime, String endTime,
                             OnAssignmentEditListener listener) {
        Context context = getContext();
        setTitle(title);
        EditText titleEdit = addInput(context.getString(R.string.area_b_edit_title_hint), text);
        titleEdit.setEnabled(titleEditable);
        if (!TextUtils.isEmpty(hint)) {
            TextView hintView = frame.newText(14, 0xFF666666);
            hintView.setGravity(Gravity.START);
            hintView.setText(hint);
            hintView.setPadding(0, frame.dp(10), 0, 0);
            body.addView(hintView, matchWrap());
        }
        TextView startView = addPickerRow(context.getString(R.string.area_b_start_date), startTime, false);
        TextView endView = addPickerRow(context.getString(R.string.area_b_end_date), endTime, false);
        errorView = frame.newText(13, 0xFFE53935);
        errorView.setVisibility(View.GONE);
        body.addView(errorView, matchWrap());
        setLeftButton(context.getString(R.string.button_q_xiao), null);
        setRightButton(context.getString(R.string.button_q_ding), v -> {
            String newTitle = titleEdit.getText().toString().trim();
            String newStart = startView.getText().toString();
            String newEnd = endView.getText().toString();
            // Only an editable title must be non-empty; a locked title passes even when empty. The
            // error reuses the title hint string.
            if (titleEditable && TextUtils.isEmpty(newTitle)) {
                showError(context.getString(R.string.area_b_edit_title_hint));
                return;
            }
            // The trimmed title is compared with the original as passed, so an original of " A"
            // left untouched gives "A" and counts as modified.
            boolean modified = !TextUtils.equals(newTitle, text) || !TextUtils.equals(newStart, startTime)
                    || !TextUtils.equals(newEnd, endTime);
            // Dismissed before the callback, so a save failure reported later through showError
            // takes the toast path.
            dismiss();
            if (listener != null) {
                listener.onAssignmentEdited(newTitle, newStart, newEnd, modified);
            }
        });
        show();
    }

    /** 提交失败的原因：框还开着就显示在按钮上方，已关闭则弹出提示。 */
    public void showError(String message) {
        if (!isShowing()) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(getContext(), message);
            }
        } else if (errorView != null) {
            errorView.setText(message);
            // An empty message hides the line again rather than leaving a blank gap.
            errorView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
