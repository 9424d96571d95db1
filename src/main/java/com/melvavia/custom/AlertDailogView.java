package com.melvavia.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builds a message dialog whose buttons report to a listener. The dialog is returned unshown;
 * callers call show() on it.
 */
public class AlertDailogView {

    /**
     * buttonIndex is 1 for the positive button and 0 for the negative one. tag is the value given
     * to showAlert.
     */
    public interface OnCustomPopUpDialogButtonClickListener {
        void OnButtonClick(int tag, int buttonIndex);
    }

    /**
     * isNegativeButton true adds the negativeText button next to the positive one; false gives a
     * dialog with the positive button only.
     */
    public static AlertDialog showAlert(Context context, String message, String positiveText, boolean isNegativeButton,
                                        String negativeText, final OnCustomPopUpDialogButtonClickListener listener, final int tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.OnButtonClick(tag, 1);
            }
        });
        if (isNegativeButton) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.OnButtonClick(tag, 0);
                }
            });
        }
        return builder.create();
    }
}
