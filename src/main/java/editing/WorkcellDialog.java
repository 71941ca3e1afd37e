/*
 * Shows a form built entirely in code for editing a template before it is saved. The form holds a
 * header, a cover image, title, remark and description fields, and up to two buttons. Setters fill
 * the fields and switch parts on or off: the cover shows only once a URL is given, the description
 * shows when either of two flags is on, and the right button shows only when it has text. Either
 * button passes the trimmed title to the callback, and the caller decides whether to dismiss.
 */
package editing;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

/**
 * Edits what a homework template (a workcell) shows before it is saved: its title, the remark
 * only teachers see and, for check-ins, its description, with its cover above. The left button
 * saves and closes, the right one saves and goes on (the right button is the anchor of what
 * follows). Neither closes the dialog by itself.
 */
public class WorkcellDialog extends Dialog {

    /** A save was asked for, with the title as typed. */
    public interface Callback {
        void onSave(String newTitle);

        void onSaveAndClose(String newTitle);
    }

    private final TextView headerText;
    private final ImageView coverImage;
    private final EditText titleEdit;
    private final EditText remarkEdit;
    private final EditText descEdit;
    private final Button leftButton;
    private final Button rightButton;
    private String coverUrl;
    private boolean descEnabled;
    private boolean daysEnabled;
    private Callback callback;

    /**
     * One flag covers both the back key and a touch outside the dialog, so both close it or
     * neither does.
     */
    public WorkcellDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        // 16dp in pixels, used as the padding and as the unit of the cover's height (pad * 8, i.e.
        // 128dp); at density 2.0 that is 32px of padding and a 256px cover.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        headerText = new TextView(context);
        headerText.setTextSize(18);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText(R.string.title_stzy);
        layout.addView(headerText);

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setVisibility(View.GONE);
        layout.addView(coverImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 8));

        // Only the title is single-line; the remark and description fields can wrap over several
        // lines.
        titleEdit = addEdit(layout, R.string.description_hint_card_title_edit, true);
        remarkEdit = addEdit(layout, R.string.description_can_see_only_teacher, false);
        descEdit = addEdit(layout, R.string.description_hint_card_explain_edit, false);
        descEdit.setVisibility(View.GONE);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        leftButton = new Button(context);
        leftButton.setText(android.R.string.ok);
        // With no callback set a click does nothing, and neither button ever dismisses the dialog
        // itself.
        leftButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onSaveAndClose(getTitleText());
            }
        });
        rightButton = new Button(context);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onSave(getTitleText());
            }
        });
        buttons.addView(leftButton);
        buttons.addView(rightButton);
        layout.addView(buttons);
        setContentView(layout);
    }

    private static EditText addEdit(LinearLayout layout, int hintId, boolean singleLine) {
        EditText edit = new EditText(layout.getContext());
        edit.setHint(hintId);
        edit.setSingleLine(singleLine);
        layout.addView(edit);
        return edit;
    }

    /**
     * Leading and trailing spaces are dropped, so "  Day 1 " reaches the callback as "Day 1" and a
     * title of only spaces arrives as "".
     */
    private String getTitleText() {
        return titleEdit.getText().toString().trim();
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
        // Null or empty text hides the button. Since it starts hidden, the right button appears
        // only after it gets non-empty text.
        rightButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(String title) {
        titleEdit.setText(title);
    }

    /** A check-in (serial template) rather than a one-time homework. */
    public void setSerialMode(boolean serial) {
        headerText.setText(serial ? R.string.button_title_clockin : R.string.title_stzy);
    }

    public void setDescEnabled(boolean enabled) {
        descEnabled = enabled;
        showDesc();
    }

    /** The description also tells the plan of the days: it is shown. */
    public void setDaysEnabled(boolean enabled) {
        daysEnabled = enabled;
        showDesc();
    }

    private void showDesc() {
        // The field stays visible while either flag is on, so clearing one flag hides it only if
        // the other is also off.
        descEdit.setVisibility(descEnabled || daysEnabled ? View.VISIBLE : View.GONE);
    }

    public void setDesc(String desc) {
        descEdit.setText(desc);
    }

    public String getDesc() {
        return descEdit.getText().toString().trim();
    }

    public void setRemark(String remark) {
        remarkEdit.setText(remark);
    }

    public String getRemark() {
        return remarkEdit.getText().toString().trim();
    }

    public void setCoverUrl(String url) {
        coverUrl = url;
        // An empty or null URL hides the cover and skips loading, but the value is still stored,
        // so getCoverUrl returns exactly what was passed.
        coverImage.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            AppContext.imageLoader.display(url, coverImage);
        }
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The right button: what is opened after a save is shown next to it. */
    public View getAnchorView() {
        return rightButton;
    }
}
