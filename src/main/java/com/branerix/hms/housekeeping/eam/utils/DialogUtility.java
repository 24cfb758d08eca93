/*
 * Builds and shows Android dialogs: a one-button alert, a location-settings prompt and two kinds
 * of progress dialog. The Context and View overloads of showAlertDialog only wrap their argument
 * in a new AlertDialog.Builder and hand it to the builder version, so every alert gets the same
 * alert icon and the same dismiss behaviour.
 */
package com.branerix.hms.housekeeping.eam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

public class DialogUtility
{
    /**
     * Yes/no callbacks a dialog owner can implement to learn which choice was made.
     */
    public interface RecordChangeAlertDialogListener
    {
        void onDialogYESClick();

        void onDialogNOClick();
    }

    public static void showAlertDialog(AlertDialog.Builder builder, String message, String buttonName, String title)
    {
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage(message);
        alertDialog.setTitle(title);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // The single positive button only cancels the dialog, so no callback reaches the caller.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonName,
                (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    public static void showAlertDialog(Context context, String message, String buttonName, String title)
    {
        DialogUtility.showAlertDialog(new AlertDialog.Builder(context), message, buttonName, title);
    }

    public static void showAlertDialog(View view, String message, String buttonName, String title)
    {
        DialogUtility.showAlertDialog(new AlertDialog.Builder(view.getContext()), message, buttonName, title);
    }

    /**
     * Cancelable is false, so back and outside taps do nothing and the user must press one of the
     * two buttons.
     */
    public static void showGpsAlertDialog(final Activity activity, AlertDialog.Builder builder, String message, String positiveButtonText, String negativeButtonText)
    {
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, (dialog, id) -> {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 1 is the value the activity's onActivityResult receives when
                    // the user returns from location settings.
                    activity.startActivityForResult(intent, 1);
                    dialog.dismiss();
                })
                .setNegativeButton(negativeButtonText, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static ProgressDialog showProgressDialog(Activity activity, String msg)
    {
        // Shows an indeterminate spinner with an empty title; the caller keeps the returned dialog
        // and must dismiss it.
        return ProgressDialog.show(activity, "", msg, true);
    }

    public static ProgressDialog showDataPopulationDialog(Activity activity, String msg)
    {
        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        // A horizontal, determinate bar, so the caller drives its progress through the returned
        // dialog.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        // Set after show(), it still stops back presses from closing the dialog, leaving dismissal
        // to the caller.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
