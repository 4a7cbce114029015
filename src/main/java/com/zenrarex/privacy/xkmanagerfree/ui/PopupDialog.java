package com.zenrarex.privacy.xkmanagerfree.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Modal message dialog with up to two buttons, in the context's alert dialog theme. Any button
 * closes the dialog after its listener, and a null listener just closes it.
 */
public class PopupDialog extends AlertDialog {

    protected PopupDialog(Context context) {
        super(context);
    }

    public static class PopupDialogBuilder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener dismissListener;

        public PopupDialogBuilder(Context context) {
            this.context = context;
        }

        public PopupDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PopupDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null text leaves the dialog without a positive button.
         */
        public PopupDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * A null text leaves the dialog without a negative button.
         */
        public PopupDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public PopupDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on each call, so one builder can be shown more than once.
         */
        public PopupDialog create() {
            PopupDialog dialog = new PopupDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }
    }
}
