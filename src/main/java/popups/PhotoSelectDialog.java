/*
 * Builds in code a vertical layout of a title and three full-width buttons, then pins the window
 * to the bottom of the screen at full width. Only the cancel button has an action of its own,
 * dismiss. The take and pick buttons get their text and listeners from the caller through the
 * setters; until those are called they show no text and do nothing.
 */
package popups;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks where a picture comes from: taken with the camera or picked from the album. It sits at
 * the bottom of the screen; cancel closes it.
 */
public class PhotoSelectDialog extends Dialog {
    private final TextView titleView;
    private final Button takePhotoButton;
    private final Button pickPhotoButton;
    private final Button cancelButton;

    public PhotoSelectDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 12 dp truncated to whole pixels; for example, density 2.75 gives 33 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // The bottom padding sets the title apart from the buttons below it.
        titleView.setPadding(0, 0, 0, pad);
        layout.addView(titleView);
        // Buttons stack from top to bottom in the order they are added: take, pick, cancel.
        takePhotoButton = addButton(layout);
        pickPhotoButton = addButton(layout);
        cancelButton = addButton(layout);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> dismiss());
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width at the bottom overrides the centred, narrower size of the default dialog
            // window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static Button addButton(LinearLayout layout) {
        Button button = new Button(layout.getContext());
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTakePhotoText(int textId) {
        takePhotoButton.setText(textId);
    }

    public void setPickPhotoText(int textId) {
        pickPhotoButton.setText(textId);
    }

    /** The size of the buttons' text, in pixels. */
    public void setButtonTextSize(int sizePx) {
        takePhotoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        pickPhotoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void setTakePhotoListener(android.view.View.OnClickListener listener) {
        takePhotoButton.setOnClickListener(listener);
    }

    public void setPickPhotoListener(android.view.View.OnClickListener listener) {
        pickPhotoButton.setOnClickListener(listener);
    }
}
