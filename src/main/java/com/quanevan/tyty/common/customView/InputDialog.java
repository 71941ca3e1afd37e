/*
 * One-line text input dialog built in code: a vertical box holds a hidden title, the text box, a
 * tip, an error line and cancel and confirm buttons side by side. Confirm trims the text; a
 * required but empty input shows requiredMessage and stays open. Otherwise a set OnConfirmListener
 * gets the text and the dialog stays open; without one, the dialog closes and then the Callback
 * gets the text. Cancel only closes.
 */
package com.quanevan.tyty.common.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.common.R;

import dorredex.DorredexOperations;

/**
 * A dialog asking for one line of text: a title, the text box (with its starting text and hint),
 * an optional tip under it, and cancel / confirm. Confirming hands the text to the callback and
 * closes; with setOnConfirmListener the listener decides when to close. A required input that is
 * empty shows its message instead of confirming.
 */
public class InputDialog extends Dialog {

    /** Gets the text entered. */
    public interface Callback {
        void onInput(String text);
    }

    /** Gets the confirm button and the text entered; the dialog stays open. */
    public interface OnConfirmListener {
        void onConfirm(View view, String input);
    }

    /** Told of confirm (with the text entered) and of cancel. */
    public interface OnInputListener extends DorredexOperations.DaysCallback {
        void onConfirm(String input);

        void onCancel();
    }

    /** The same as OnInputListener, under the name some dialogs use. */
    public interface InputCallback extends OnInputListener {
    }

    private final TextView titleView;
    private final EditText input;
    private final TextView tipView;
    private final TextView errorView;
    private Callback callback;
    private OnConfirmListener confirmListener;
    private boolean required;
    private String requiredMessage;

    public InputDialog(Context context) {
        super(context);
        // Must be requested before setContentView, or the dialog would add its own title bar above
        // the box.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        box.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        box.setBackground(bg);

        // The title stays hidden until setTitleText gets non-empty text.
        titleView = text(17, Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        box.addView(titleView, matchWrap());

        input = new EditText(context);
        input.setSingleLine(true);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams inputLp = matchWrap();
        inputLp.topMargin = dp(16);
        box.addView(input, inputLp);

        tipView = text(12, Color.parseColor("#999999"));
        tipView.setVisibility(View.GONE);
        box.addView(tipView, matchWrap());

        errorView = text(12, Color.parseColor("#E53935"));
        errorView.setVisibility(View.GONE);
        box.addView(errorView, matchWrap());

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons are plain text views, so the box decides their look.
        TextView cancel = button(R.string.button_q_xiao, Color.parseColor("#666666"));
        cancel.setOnClickListener(v -> onCancelClick());
        TextView ok = button(R.string.button_q_ding, Color.parseColor("#2D8CF0"));
        ok.setOnClickListener(this::onConfirmClick);
        // Width 0 with weight 1 each splits the row into two equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, dp(48), 1f));
        LinearLayout.LayoutParams buttonsLp = matchWrap();
        buttonsLp.topMargin = dp(12);
        box.addView(buttons, buttonsLp);

        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            // The window's own background is replaced with an empty drawable, so only the box's
            // rounded white background shows.
            window.setBackgroundDrawable(new GradientDrawable());
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 320dp or the screen width less 48dp, whichever is smaller; a 360dp-wide
            // screen gives 312dp.
            lp.width = Math.min(dp(320), context.getResources().getDisplayMetrics().widthPixels - dp(48));
            window.setAttributes(lp);
        }
    }

    /** title; content: the starting text; hint: shown in the empty box. */
    public InputDialog(Context context, String title, String content, String hint, Callback callback) {
        // Builds the views first, so input and titleView exist before they are filled in.
        this(context);
        setTitleText(title);
        if (content != null) {
            input.setText(content);
            // The cursor goes to the end of the starting text, so typing adds to it.
            input.setSelection(input.getText().length());
        }
        setHint(hint);
        this.callback = callback;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // An empty or null title hides the line, so no blank space is left above the box.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    /** A tip shown under the box. */
    public InputDialog setTip(String tip) {
        tipView.setText(tip);
        // An empty tip hides the line again, so one dialog can clear a tip set earlier.
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        return this;
    }

    public InputDialog setPlaceholder(String tip) {
        return setTip(tip);
    }

    public InputDialog setHelperText(String tip) {
        return setTip(tip);
    }

    public InputDialog setMaxLength(int maxLength) {
        // Replaces any filters already on the box with this single length limit.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return this;
    }

    /** An InputType value, such as InputType.TYPE_CLASS_TEXT. */
    public InputDialog setInputType(int inputType) {
        // Zero falls back to plain text, so a caller that never chose a type still gets a usable
        // keyboard.
        input.setInputType(inputType == 0 ? InputType.TYPE_CLASS_TEXT : inputType);
        return this;
    }

    /** A required input cannot be confirmed empty; message says so. */
    public void setRequired(boolean required, String message) {
        this.required = required;
        this.requiredMessage = message;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /** Puts the cursor in the box and brings up the keyboard. */
    public void focusInput() {
        // Asking the window to show the keyboard covers the case where the dialog is not shown
        // yet; the posted call runs after the box has been laid out and can take input.
        input.requestFocus();
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        input.post(() -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void onCancelClick() {
        // Cancel closes without calling the callback or the confirm listener.
        dismiss();
    }

    private void onConfirmClick(View view) {
        // Trimmed, so input made only of spaces counts as empty and a required field rejects it.
        String text = input.getText().toString().trim();
        if (required && text.isEmpty()) {
            errorView.setText(requiredMessage);
            // With an empty message the error line stays hidden, yet confirming is still blocked.
            errorView.setVisibility(TextUtils.isEmpty(requiredMessage) ? View.GONE : View.VISIBLE);
            return;
        }
        // Clears an error left from an earlier empty confirm.
        errorView.setVisibility(View.GONE);
        if (confirmListener != null) {
            // The listener path neither closes the dialog nor calls the callback; the listener
            // must dismiss it itself.
            confirmListener.onConfirm(view, text);
            return;
        }
        // The dialog is closed before the callback gets the text.
        dismiss();
        if (callback != null) {
            callback.onInput(text);
        }
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private TextView button(int textRes, int color) {
        TextView view = text(16, color);
        view.setText(textRes);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        // Converts dp to pixels, dropping the fraction: at density 2, dp(20) is 40 and dp(48) is
        // 96.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
