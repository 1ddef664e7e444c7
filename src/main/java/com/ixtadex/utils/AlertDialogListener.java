package com.ixtadex.utils;

/**
 * Told which button of a dialog shown by UtilAlertDialog was clicked.
 */
public interface AlertDialogListener {

    /**
     * @param requestcode the code the dialog was shown with
     * @param resultcode the clicked button, a DialogInterface.BUTTON_* value
     */
    void onConfirmDialog(int requestcode, int resultcode);
}
