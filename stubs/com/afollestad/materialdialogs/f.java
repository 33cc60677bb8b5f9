/*
 * Stand-in for the material dialogs library's MaterialDialog (shrunk name
 * com.afollestad.materialdialogs.f): a framework AlertDialog, made by the builder f.a.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class f extends AlertDialog {

    f(Context context) {
        super(context);
    }

    public static class a {
        private final f dialog;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener onPositive;

        public a(Context context) {
            dialog = new f(context);
        }

        /** Title. */
        public a a(int title) {
            dialog.setTitle(title);
            return this;
        }

        /** Content text. */
        public a c(int content) {
            dialog.setMessage(dialog.getContext().getText(content));
            return this;
        }

        /** Positive button text. */
        public a d(int positiveText) {
            this.positiveText = dialog.getContext().getText(positiveText);
            return this;
        }

        /** What the positive button does before the dialog closes. */
        public a a(DialogInterface.OnClickListener onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        /** Builds the dialog. */
        public f b() {
            if (positiveText != null) dialog.setButton(BUTTON_POSITIVE, positiveText, onPositive);
            return dialog;
        }

        /** Builds the dialog and shows it. */
        public f c() {
            f built = b();
            built.show();
            return built;
        }
    }
}
