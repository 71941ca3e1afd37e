/*
 * Builds an androidx AlertDialog whose two buttons pass the tapped Button view to a
 * View.OnClickListener in place of the usual DialogInterface callback. show creates and shows the
 * dialog through Builder and returns it. The Builder wraps AlertDialog.Builder, and each button
 * setter routes its clicks through click.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A tip: title, message, and a negative and a positive button; either button closes it and then
 * runs its listener (which gets the button).
 */
public class TipDialog {

    /**
     * The dialog is shown before it is returned, so the caller can dismiss it or read its buttons.
     */
    public static AlertDialog show(Context context, String title, String message,
                                   String negativeText, View.OnClickListener onNegative,
                                   String positiveText, View.OnClickListener onPositive) {
        AlertDialog dialog = new Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, onNegative)
                .setPositiveButton(positiveText, onPositive)
                .create();
        dialog.show();
        return dialog;
    }

    /** Sets up a tip step by step; create() makes the dialog. */
    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            builder.setNegativeButton(text, (dialog, which) -> click(dialog, which, listener));
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            builder.setPositiveButton(text, (dialog, which) -> click(dialog, which, listener));
            return this;
        }

        public AlertDialog create() {
            return builder.create();
        }

        /**
         * which is the button constant the AlertDialog passes to the click, and getButton(which)
         * turns it into that Button view for the listener. The cast holds because the dialog comes
         * from the androidx AlertDialog.Builder. A null listener does nothing, and the AlertDialog
         * still closes on the click.
         */
        private static void click(DialogInterface dialog, int which, View.OnClickListener listener) {
            if (listener != null) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        }
    }
}
