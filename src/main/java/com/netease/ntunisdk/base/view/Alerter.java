package com.netease.ntunisdk.base.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the platform's alert dialog on the given Activity.
 */
public class Alerter {
    private final Activity activity;

    public Alerter(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(String title, String message,
                           String positiveText, DialogInterface.OnClickListener positiveListener,
                           String negativeText, DialogInterface.OnClickListener negativeListener,
                           DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(cancelListener)
                .show();
    }
}
