/*
 * Builds an AlertDialog from a message and up to three button labels and routes every click
 * through one listener. The listener gets back the request code the caller chose, so one
 * AlertDialogListener can tell several dialogs apart.
 */
package com.ixtadex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows alert dialogs whose clicks go to an AlertDialogListener.
 */
public class UtilAlertDialog {

    /**
     * Shows the message with one button for each label that is not null.
     */
    public static void showConfirmDialog(Activity activity,
            final AlertDialogListener listener, String msg, String positive,
            String negative, String neutral, final int requestcode) {
        // One click listener serves every button: which is the DialogInterface.BUTTON_* constant
        // of the clicked button, for example BUTTON_POSITIVE (-1) for the positive label.
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirmDialog(requestcode, which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(msg);
        if (positive != null) {
            builder.setPositiveButton(positive, onClick);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, onClick);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, onClick);
        }
        // show creates and displays the dialog at once, so this needs a live activity on the main
        // thread; the dialog closes itself after a button click, as the sound tests check.
        builder.show();
    }
}
