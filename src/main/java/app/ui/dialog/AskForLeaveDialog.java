/*
 * Collects a leave reason in a dialog built on DialogActivityBase and hands it to an
 * AskForLeaveListener. Setters called before the dialog is created store the reason, the confirm
 * label, the reminder text and the warning and edit flags, and onCreate applies them when it
 * builds the views. The input limiter reports each change to updateWordCount, which refreshes the
 * counter and lets the confirm button be pressed only while the box holds text.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

import app.schedule.DialogActivityBase;
import app.schedule.InputLimiter;

import resources.ResourceUtil;

import uikit.ResponseChecker;

import tracking.ClickTracker;

public class AskForLeaveDialog extends DialogActivityBase {
    private String remindText;
    private AskForLeaveListener leaveListener;
    /**
     * Set through setWarningVisible and read only in onCreate, so it must be set before the dialog
     * is created.
     */
    private boolean warningHidden;
    /**
     * Read only in onCreate, so changing it after the views exist has no effect on the box.
     */
    private boolean editable = true;
    private EditText reasonEdit;
    /**
     * Holds a reason given before onCreate has found the text box. onCreate copies it in only if
     * it is not empty.
     */
    private String pendingReason;
    private String confirmText;
    public interface AskForLeaveListener{
        void onSubmit(String reason);
        void onCancel();
    }

    public AskForLeaveDialog(BaseActivity context) {
        super(context);
    }


    /**
     * Shows the count as "num/total", for example 12/200 after twelve characters. The null check
     * is needed because the limiter is attached in onCreate before setPositiveButton runs, so a
     * callback can arrive before any button exists.
     */
    private void updateWordCount(TextView textView,int total,int num){
        textView.setText(String.format("%d/%d",num,total));
        if(getPositiveButtonView() != null){
            getPositiveButtonView().setCanClickable(!TextUtils.isEmpty(CommonUtils.getInputText(reasonEdit)));
        }
    }
    /**
     * Sends the current text to the listener but does not dismiss the dialog itself.
     */
    private void onConfirmClick(View view) {
        ClickTracker.onClick(view);
        if(leaveListener != null){
            leaveListener.onSubmit(CommonUtils.getInputText(reasonEdit));
        }
    }
    private void onCancelClick(View view) {
        ClickTracker.onClick(view);
        if(leaveListener != null){
            leaveListener.onCancel();
        }
    }
    /**
     * Writes straight into the box once it exists; until then the value waits in pendingReason.
     */
    public void setReason(String reason) {
        if(reasonEdit == null){
            pendingReason = reason;
        }else{
            reasonEdit.setText(reason);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentScrollable(false);
        setContentLayout(R.layout.dialog_ask_for_leave);
        setDialogTitle(ResourceUtil.getString(R.string.description_q_jia));
        TextView textTitle = findContentView(R.id.tv_label);
        textTitle.setText(ResponseChecker.appendColoredText(ResourceUtil.getString(R.string.title_leavereason),"*", ResourceUtil.getColor(R.color.text_stress_color_red)));
        reasonEdit = findContentView(R.id.ask_leave_reason_et);
        reasonEdit.setHint(ResourceUtil.getString(R.string.description_leavereason_placeholder));
        if(!TextUtils.isEmpty(pendingReason)){
            reasonEdit.setText(pendingReason);
        }
        // Focus and cursor all follow editable, so a read-only box cannot take focus by touch or
        // show a caret.
        reasonEdit.setFocusableInTouchMode(editable);
        reasonEdit.setFocusable(editable);
        reasonEdit.setCursorVisible(editable);
        TextView wordNumTv = findContentView(R.id.ask_leave_desc_num_tv);
        TextView warnTv = findContentView(R.id.tv_warn);
        // The 200-character limit, the counter and the button enabling always follow the input.
        // The warning shows when remindText is set, unless setWarningVisible(false) hid it.
        InputLimiter.with(reasonEdit).setTrimEnabled(false).setMaxLength(200, (total, num) -> AskForLeaveDialog.this.updateWordCount(wordNumTv, total, num));
        if(!TextUtils.isEmpty(remindText)){
            // The reminder text is inserted into the formatted resource string.
            warnTv.setText(String.format(ResourceUtil.getString(R.string.description_remind_usertoleave_time), remindText));
        }
        warnTv.setVisibility(TextUtils.isEmpty(remindText) || warningHidden ? View.GONE : View.VISIBLE);
        setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), view -> AskForLeaveDialog.this.onCancelClick(view));
        // Falls back to the standard confirm label when setConfirmText was not called or got an
        // empty string. It stores that label in confirmText.
        if(TextUtils.isEmpty(confirmText)){
            confirmText = ResourceUtil.getString(R.string.button_q_ding);
        }
        setPositiveButton(confirmText, view -> AskForLeaveDialog.this.onConfirmClick(view));
    }

    public void setConfirmText(String text){
        confirmText = text;
    }

    public void setEditable(boolean b){
        editable = b;
    }

    public void setLeaveListener(AskForLeaveListener leaveListener) {
        this.leaveListener = leaveListener;
    }

    /** The time before class by which leave is to be asked, shown in the warning. */
    public void setRemindText(String text){
        remindText = text;
    }

    public void setWarningVisible(boolean visible){
        warningHidden = !visible;
    }
}
