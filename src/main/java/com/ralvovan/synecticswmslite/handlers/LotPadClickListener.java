/*
 * Forwards each click to LotDialog.UpdateLotInput with the TextView and string fixed at
 * construction, so each view needs its own instance carrying its own string.
 */
package com.ralvovan.synecticswmslite.handlers;

import android.view.View;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.dialogs.LotDialog;

public class LotPadClickListener implements View.OnClickListener {

    TextView updateText;
    String appendString;

    public LotPadClickListener(TextView t, String v) {
        this.updateText = t;
        this.appendString = v;
    }

    public void onClick(View v) {
        LotDialog.UpdateLotInput(updateText, appendString);
    }
}
