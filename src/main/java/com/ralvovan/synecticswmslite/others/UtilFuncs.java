/*
 * Wraps the platform's toasts, a single blocking progress dialog, yes/no and OK alert dialogs, and
 * string reads and writes on the default shared preferences. Dialog buttons run caller-supplied
 * Runnables through one shared listener factory. The progress dialog lives in one static field, so
 * a new show replaces any dialog still up and a hide from any screen closes it.
 */
package com.ralvovan.synecticswmslite.others;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ralvovan.synecticswmslite.R;

/**
 * Toasts, dialogs and the app's shared preferences, used by every screen.
 */
public class UtilFuncs {

    /**
     * The one progress dialog the app shows at a time.
     */
    private static ProgressDialog progressDialog = null;

    public static void PrintToast(Context cxt, String text, boolean isLong) {
        Toast.makeText(cxt, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void PrintErrorToast(Context cxt, String text, boolean isLong) {
        PrintToast(cxt, text, isLong);
    }

    public static void showProgressDialog(Context cxt, String text) {
        // Closing the old dialog first keeps the static field from losing track of a dialog that
        // is still showing.
        hideProgressDialog();
        progressDialog = new ProgressDialog(cxt);
        progressDialog.setMessage(text);
        // Not cancelable, so back or an outside tap can't close it; only hideProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            // A failing dismiss is logged rather than thrown, and the field is still cleared so a
            // later call is a no-op.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * Yes/No dialog, No on the left and Yes on the right; a null Runnable does nothing.
     */
    public static void ShowYesNoDialog(Context cxt, String title, String message, final Runnable yes, final Runnable no) {
        new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(cxt.getString(R.string.label_yes), listener(yes))
                .setNegativeButton(cxt.getString(R.string.label_no), listener(no))
                .show();
    }

    /**
     * Yes/No dialog with Yes first, on the left; a null Runnable does nothing.
     */
    public static void ShowYesNoDialog_Yes_first(Context cxt, String title, String message, final Runnable yes, final Runnable no) {
        // The labels are swapped across the button roles, so Yes sits on the negative button and
        // No on the positive.
        new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cxt.getString(R.string.label_yes), listener(yes))
                .setPositiveButton(cxt.getString(R.string.label_no), listener(no))
                .show();
    }

    public static void showMessageWithOkButton(Context cxt, String title, String message) {
        // Shows right away, with no action on OK.
        showMessageWithOkButton(cxt, title, message, null).show();
    }

    /**
     * Builds the message dialog; the caller shows it.
     */
    public static AlertDialog showMessageWithOkButton(Context cxt, String title, String message, final Runnable ok) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener(ok))
                .create();
    }

    private static DialogInterface.OnClickListener listener(final Runnable r) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (r != null)
                    r.run();
            }
        };
    }

    public static String getPref(String key, Context cxt, String defaultValue) {
        // Every read and write goes to the app's default preferences file, so keys are shared by
        // all callers.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        return prefs.getString(key, defaultValue);
    }

    public static void putPref(String key, String value, Context cxt) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cxt).edit();
        editor.putString(key, value);
        // apply commits to memory at once, so an immediate getPref sees the value, and writes to
        // disk in the background.
        editor.apply();
    }
}
