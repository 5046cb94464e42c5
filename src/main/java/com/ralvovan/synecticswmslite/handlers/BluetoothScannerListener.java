/*
 * Collects the characters of key-down events on a dialog into txt and, on Enter, shows them in a
 * toast and clears the buffer. It returns false each time, so the dialog still handles every key.
 */
package com.ralvovan.synecticswmslite.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralvovan.synecticswmslite.others.UtilFuncs;

public class BluetoothScannerListener implements DialogInterface.OnKeyListener {

    String txt = "";
    Context cxt;
    public BluetoothScannerListener(Context c)
    {
        this.cxt = c;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            if (txt == null) {
                txt = "";
            }
            UtilFuncs.PrintToast(cxt,txt,true);
            txt = "";
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getUnicodeChar() != 0) {
            // Keys that map to no character, where getUnicodeChar gives 0, are not added.
            txt += (char) event.getUnicodeChar();
        }
        return false;
    }
}
