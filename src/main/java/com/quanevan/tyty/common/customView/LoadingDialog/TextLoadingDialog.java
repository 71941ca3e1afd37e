package com.quanevan.tyty.common.customView.LoadingDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.quanevan.tyty.common.R;

/**
 * A loading box laid out by the caller's layout, with a message that can change while it is
 * shown. The layout's TextView loading_dialog_message holds the message. Modal; a touch outside
 * does not close it.
 */
public class TextLoadingDialog extends Dialog {

    public TextLoadingDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /** Shows text as the message; nothing happens when the layout has no message view. */
    public void setMessage(String text) {
        TextView message = findViewById(R.id.loading_dialog_message);
        if (message != null) {
            message.setText(text);
        }
    }
}
