/*
 * A confirmation dialog built on a DialogFrame. A vertical body under the title holds, in order,
 * the message, the sub-message, a list of single-choice options and a small tip. Each text stays
 * hidden until it is given a non-empty value. The static show/showConfirm/showChoice methods make,
 * fill and show a new dialog in one call through open. The instance setters return the dialog so
 * calls can be chained, and several names for each setter lead to one implementation. onStart sets
 * the window width and reapplies any button text size once the window exists.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.schedule.DialogFrame;

/**
 * 确认框：标题、正文、副文、小字提示，可选的单选项，底部按钮（点完即关闭）。
 * 各个 setXxx 都返回自己，便于连写；几组同义的方法名都指向同一个实现。
 */
public class ConfirmDialog extends Dialog {

    /** 按钮点击；以下几个名字是同一种回调。 */
    public interface OnClickListener extends View.OnClickListener {
    }

    /**
     * Like OnClickListener above, these add nothing to View.OnClickListener. Any of them can be
     * passed where the button setters take a View.OnClickListener.
     */
    public interface OnButtonClickListener extends View.OnClickListener {
    }

    public interface ConfirmListener extends View.OnClickListener {
    }

    public interface OnConfirmClickListener extends View.OnClickListener {
    }

    /** 选中了第 index 个选项。 */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int index);
    }

    /**
     * COLOR_SELECTED marks the chosen option's label. COLOR_HINT is used both for the tip and for
     * the hint under each option.
     */
    private static final int COLOR_SELECTED = 0xFF1565C0;
    private static final int COLOR_HINT = 0xFF999999;

    /**
     * Protected, so subclasses can reach the frame's views (title bar, buttons, content) directly.
     */
    protected final DialogFrame frame;
    private final LinearLayout body;
    private final TextView messageView;
    private final TextView subMessageView;
    private final TextView tipView;
    private final LinearLayout optionsView;
    /**
     * Labels and hints are matched by position: optionHints.get(i) is shown under options.get(i)
     * when it exists and is not empty.
     */
    private final List<String> options = new ArrayList<>();
    private final List<String> optionHints = new ArrayList<>();
    /**
     * -1 means nothing is chosen. setOptions moves it to 0 only while it is still negative.
     */
    private int selectedIndex = -1;
    private OnOptionSelectedListener optionListener;
    /**
     * Kept in pixels, so onStart can apply it again. Zero means it was never set.
     */
    private float buttonTextSize;
    /**
     * Zero or less means the width is worked out from the screen in onStart.
     */
    private int dialogWidth;

    /**
     * The child order set here (message, sub-message, options, tip) is the order on screen. The
     * three texts start GONE, and showText makes one visible only once it has text.
     */
    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        frame = new DialogFrame(context, true);
        // The frame's close view dismisses without running any button listener.
        frame.closeView.setOnClickListener(v -> dismiss());
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        messageView = frame.newText(15, 0xFF333333);
        subMessageView = frame.newText(13, 0xFF666666);
        tipView = frame.newText(12, COLOR_HINT);
        optionsView = new LinearLayout(context);
        optionsView.setOrientation(LinearLayout.VERTICAL);
        body.addView(messageView, matchWrap());
        body.addView(subMessageView, matchWrap());
        body.addView(optionsView, matchWrap());
        body.addView(tipView, matchWrap());
        // The top padding spaces the sub-message and tip 8dp below whatever is above them. The
        // message gets none, since it comes first.
        subMessageView.setPadding(0, frame.dp(8), 0, 0);
        tipView.setPadding(0, frame.dp(8), 0, 0);
        messageView.setVisibility(View.GONE);
        subMessageView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        frame.content.addView(body);
        setContentView(frame.root);
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    public static ConfirmDialog build(Context context) {
        return create(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            int screen = getContext().getResources().getDisplayMetrics().widthPixels;
            boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Unless setDialogWidth was given a positive value, the width is a fraction of the
            // current screen width. A 1080px portrait screen gives 1080 * 0.8 = 864px, and a
            // 2400px landscape screen gives 2400 * 0.45 = 1080px. The height wraps the content.
            int width = dialogWidth > 0 ? dialogWidth : (int) (screen * (landscape ? 0.45f : 0.8f));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A size set through setButtonTextSize before the dialog starts is applied again here.
        if (buttonTextSize > 0) {
            frame.setButtonTextSize(buttonTextSize);
        }
    }

    // ---------- 一步弹出 ----------

    /** 标题、正文、一个按钮。 */
    public static void show(Context context, String title, String message, String buttonText, View.OnClickListener listener) {
        // A null cancel text leaves the negative button unset, so the dialog has only the confirm
        // button.
        open(context, title, message, null, null, buttonText, listener, Gravity.CENTER);
    }

    /** 左边只关闭，右边确认。 */
    public static void show(Context context, String title, String message, String cancelText, String confirmText, View.OnClickListener listener) {
        // A null cancel listener means the left button only closes the dialog.
        open(context, title, message, cancelText, null, confirmText, listener, Gravity.CENTER);
    }

    public static void show(Context context, String title, String message, String cancelText, View.OnClickListener cancelListener,
                            String confirmText, View.OnClickListener confirmListener) {
        open(context, title, message, cancelText, cancelListener, confirmText, confirmListener, Gravity.CENTER);
    }

    public static void showConfirm(Context context, String title, String message, String buttonText, View.OnClickListener listener) {
        show(context, title, message, buttonText, listener);
    }

    /** 一个按钮，正文按 gravity 对齐。 */
    public static void showConfirm(Context context, String title, String message, String buttonText, View.OnClickListener listener, int gravity) {
        open(context, title, message, null, null, buttonText, listener, gravity);
    }

    public static void showConfirm(Context context, String title, String message, String cancelText, String confirmText, View.OnClickListener listener) {
        show(context, title, message, cancelText, confirmText, listener);
    }

    public static void showConfirm(Context context, String title, String message, String cancelText, View.OnClickListener cancelListener,
                                   String confirmText, View.OnClickListener confirmListener) {
        show(context, title, message, cancelText, cancelListener, confirmText, confirmListener);
    }

    public static void showChoice(Context context, String title, String message, String leftText, View.OnClickListener leftListener,
                                  String rightText, View.OnClickListener rightListener) {
        show(context, title, message, leftText, leftListener, rightText, rightListener);
    }

    public static void showDialog(Context context, String title, String message, String buttonText, View.OnClickListener listener) {
        show(context, title, message, buttonText, listener);
    }

    /**
     * Each call makes and shows a new dialog and does not return it. The message is centred unless
     * a gravity is given. The negative button is bound only when cancelText is non-null, and the
     * positive button is always bound, even with null text.
     */
    private static void open(Context context, String title, CharSequence message, String cancelText, View.OnClickListener cancelListener,
                             String confirmText, View.OnClickListener confirmListener, int gravity) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setMessageGravity(gravity);
        if (cancelText != null) {
            dialog.setNegativeButton(cancelText, cancelListener);
        }
        dialog.setPositiveButton(confirmText, confirmListener);
        dialog.show();
    }

    // ---------- 标题 ----------

    public ConfirmDialog setTitle(String title) {
        frame.setTitle(title);
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        return setTitle(title);
    }

    public ConfirmDialog withTitle(String title) {
        return setTitle(title);
    }

    /**
     * Only View.VISIBLE shows the title bar. INVISIBLE and GONE both hide it.
     */
    public ConfirmDialog setTitleVisibility(int visibility) {
        frame.setTitleBarVisible(visibility == View.VISIBLE);
        return this;
    }

    /**
     * Shows or hides the frame's close view, which dismisses the dialog.
     */
    public ConfirmDialog setShowClose(boolean show) {
        frame.setCloseVisible(show);
        return this;
    }

    // ---------- 正文 ----------

    public ConfirmDialog setMessage(CharSequence message) {
        showText(messageView, message);
        return this;
    }

    public ConfirmDialog setMessageText(CharSequence message) {
        return setMessage(message);
    }

    public ConfirmDialog withMessage(CharSequence message) {
        return setMessage(message);
    }

    public ConfirmDialog setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    /**
     * colorRes is a colour resource id resolved through the context, not an ARGB value.
     * setSubMessageColor works the same way.
     */
    public ConfirmDialog setMessageColor(int colorRes) {
        messageView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public ConfirmDialog setSubMessage(CharSequence message) {
        showText(subMessageView, message);
        return this;
    }

    public ConfirmDialog setSubMessageGravity(int gravity) {
        subMessageView.setGravity(gravity);
        return this;
    }

    public ConfirmDialog setSubMessageColor(int colorRes) {
        subMessageView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    /**
     * The size is in raw pixels, not sp, so it does not follow the user's font scale.
     */
    public ConfirmDialog setSubMessageTextSize(float px) {
        subMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        return this;
    }

    /** 按钮上方的小字提示。 */
    public ConfirmDialog setTip(CharSequence tip) {
        showText(tipView, tip);
        return this;
    }

    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text hides the view, so setting "" removes a line that was shown before.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    // ---------- 按钮（点完关闭） ----------

    public ConfirmDialog setNegativeButton(String text) {
        return setNegativeButton(text, null);
    }

    public ConfirmDialog setNegativeButton(String text, View.OnClickListener listener) {
        // The listener and this dialog's dismiss are both handed to the frame's bindButton. The
        // class contract is that the dialog closes once the button is clicked.
        frame.bindButton(frame.negativeButton, text, listener, this::dismiss);
        return this;
    }

    /**
     * setNegativeText, setCancelText and withNegativeButton all bind the negative button with no
     * listener.
     */
    public ConfirmDialog setNegativeText(String text) {
        return setNegativeButton(text, null);
    }

    public ConfirmDialog setCancelText(String text) {
        return setNegativeButton(text, null);
    }

    public ConfirmDialog setCancelButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public ConfirmDialog withNegativeButton(String text) {
        return setNegativeButton(text, null);
    }

    public ConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        frame.bindButton(frame.positiveButton, text, listener, this::dismiss);
        return this;
    }

    /**
     * textRes is a string resource id, looked up in this dialog's context before binding.
     */
    public ConfirmDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textRes), listener);
    }

    public ConfirmDialog setConfirmButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public ConfirmDialog withPositiveButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    /** 只留确认键。 */
    public ConfirmDialog setSingleButton(boolean single) {
        // This reads the negative button's current text, so call it after setNegativeButton.
        // single=true always hides the button. single=false shows it only when it already has
        // text.
        boolean hasText = !TextUtils.isEmpty(frame.negativeButton.getText());
        frame.negativeButton.setVisibility(single || !hasText ? View.GONE : View.VISIBLE);
        return this;
    }

    /** 在按钮栏末尾再加一个按钮。 */
    public ConfirmDialog addButton(String text, View.OnClickListener listener) {
        // The extra button is handed dismiss in the same way as the two standard buttons.
        frame.addButton(text, listener, this::dismiss);
        return this;
    }

    /** 按钮改为上下排列。 */
    public void arrangeButtons() {
        // Returns void, unlike the other setters, so it cannot be chained.
        frame.stackButtons();
    }

    public ConfirmDialog setButtonTextSize(int dimenRes) {
        // getDimension gives pixels for the current density. The value is applied now and stored
        // for onStart.
        buttonTextSize = getContext().getResources().getDimension(dimenRes);
        frame.setButtonTextSize(buttonTextSize);
        return this;
    }

    /** 窗口宽度（像素）。 */
    public ConfirmDialog setDialogWidth(int px) {
        // A positive value replaces the screen-based width in onStart. The window is resized only
        // there, so setting it after the dialog has started has no effect until it starts again.
        dialogWidth = px;
        return this;
    }

    // ---------- 单选项 ----------

    public ConfirmDialog setOptions(String... labels) {
        // Replaces the whole option list. The first option becomes selected only if no index was
        // set before. An index chosen earlier is kept as it is.
        options.clear();
        for (String label : labels) {
            options.add(label);
        }
        if (selectedIndex < 0 && !options.isEmpty()) {
            selectedIndex = 0;
        }
        refreshOptions();
        return this;
    }

    public ConfirmDialog setChoices(String... labels) {
        return setOptions(labels);
    }

    /** 每个选项下面的说明，与选项一一对应。 */
    public ConfirmDialog setOptionHints(String... hints) {
        // Replaces all hints. Options past the end of this list, or whose hint is empty, show no
        // hint, and hints past the end of the options are never shown.
        optionHints.clear();
        for (String hint : hints) {
            optionHints.add(hint);
        }
        refreshOptions();
        return this;
    }

    public ConfirmDialog setChoiceLabels(String... hints) {
        return setOptionHints(hints);
    }

    public ConfirmDialog setSelectedIndex(int index) {
        // The index is stored without a range check, and the option listener is not called. Only a
        // tap on a row calls it.
        selectedIndex = index;
        refreshOptions();
        return this;
    }

    public ConfirmDialog setSelected(int index) {
        return setSelectedIndex(index);
    }

    /** The first option until another is chosen; -1 without options. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ConfirmDialog setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        optionListener = listener;
        return this;
    }

    private void refreshOptions() {
        // The rows are rebuilt from scratch on each change, so the selection mark and colour
        // always match selectedIndex.
        optionsView.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, frame.dp(10), 0, frame.dp(10));
            TextView label = frame.newText(16, index == selectedIndex ? COLOR_SELECTED : 0xFF333333);
            label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The chosen row gets a filled-circle prefix and the others an empty circle, each
            // followed by two spaces before the label.
            label.setText((index == selectedIndex ? "\u25C9  " : "\u25CB  ") + options.get(i));
            row.addView(label, matchWrap());
            if (i < optionHints.size() && !TextUtils.isEmpty(optionHints.get(i))) {
                TextView hint = frame.newText(12, COLOR_HINT);
                hint.setGravity(Gravity.START);
                hint.setText(optionHints.get(i));
                // The 26dp left padding lines the hint up under the label text, past the circle
                // marker.
                hint.setPadding(frame.dp(26), frame.dp(2), 0, 0);
                row.addView(hint, matchWrap());
            }
            // A tap stores the index and rebuilds the rows before calling the listener, so the
            // listener already sees the new selection. The dialog stays open.
            row.setOnClickListener(v -> {
                selectedIndex = index;
                refreshOptions();
                if (optionListener != null) {
                    optionListener.onOptionSelected(index);
                }
            });
            optionsView.addView(row, matchWrap());
        }
    }
}
