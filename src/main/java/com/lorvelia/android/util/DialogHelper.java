/*
 * Builds and shows a non-cancelable AlertDialog. Every overload resolves its string resource ids
 * through context.getString and forwards to the seven-argument version. That version adds a title
 * or a button only when its text is non-empty.
 */
package com.lorvelia.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

public class DialogHelper {

    public static AlertDialog showAlertDialog(Context context, String message, int positiveTextRes) {
        return showAlertDialog(context, null, message, context.getString(positiveTextRes), null, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message) {
        // Passes no button text, so the dialog has no buttons and, being non-cancelable, stays
        // until the caller dismisses the returned dialog.
        return showAlertDialog(context, null, message, null, null, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message, int positiveTextRes, OnClickListener positiveListener) {
        return showAlertDialog(context, null, message, context.getString(positiveTextRes), null, positiveListener, null);
    }

    public static AlertDialog showAlertDialog(Context context, String message, int positiveTextRes, int negativeTextRes, OnClickListener positiveListener, OnClickListener negativeListener) {
        return showAlertDialog(context, null, message, context.getString(positiveTextRes), context.getString(negativeTextRes), positiveListener, negativeListener);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, int positiveTextRes, int negativeTextRes, OnClickListener positiveListener, OnClickListener negativeListener) {
        return showAlertDialog(context, title, message, context.getString(positiveTextRes), context.getString(negativeTextRes), positiveListener, negativeListener);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, String positiveText, String negativeText, OnClickListener positiveListener, OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setCancelable(false) means back presses and outside touches do not close the dialog;
        // only a button or dismiss() on the returned object does.
        builder.setMessage(message).setCancelable(false);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // TextUtils.isEmpty treats null and empty alike, so a listener without text is dropped
        // along with its button.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }

        AlertDialog dialog = builder.create();
        // The dialog is already showing when it is returned.
        dialog.show();

        return dialog;
    }

}
