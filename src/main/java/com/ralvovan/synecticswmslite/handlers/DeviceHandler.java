package com.ralvovan.synecticswmslite.handlers;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.ralvovan.synecticswmslite.R;

public class DeviceHandler {

    /**
     * Process-wide static values; every caller reads and writes the same fields.
     */
    public static String Device;
    public static String Orientation;

    /**
     * The method hides the keyboard from a edit text and makes it read only. Usually used with the
     * numpad.
     * @param e1 - The edit text to hide the keyboard
     */
    public static void hideKeyboardforEditText(EditText e1) {
        // TYPE_NULL keeps the soft keyboard from opening when the field gets focus.
        e1.setInputType(InputType.TYPE_NULL);
        // The text can still be selected and copied while input comes from the numpad.
        e1.setTextIsSelectable(true);
    }

    /**
     * Does not change the activity's orientation; the method is empty.
     * @param act - The activity
     */
    public static void setOrientation(Activity act) {
    }

    /**
     * The method checks if the current orientation is portrait or not
     * @param cxt - Current context to fetch the string value of portrait
     * @return - true if is portrait, otherwise false
     */
    public static boolean isPortait(Context cxt) {
        boolean isPortrait = false;
        if (cxt.getResources().getString(R.string.Portrait).equals(Orientation)) {
            isPortrait = true;
        }

        return isPortrait;
    }
}
