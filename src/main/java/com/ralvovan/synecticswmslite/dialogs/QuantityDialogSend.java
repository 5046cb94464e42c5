/*
 * Shows a non-cancelable dialog for one line item of an order being sent, with the item code as
 * its header and the current quantity filled in. The constructor shows the dialog, then looks up
 * views, then wires the buttons, in that order because the lookups need the layout. Delete asks
 * for confirmation before the activity deletes the line by scan id, and cancel closes the dialog.
 * OK, when a close-order task is set, parses the quantity and passes it to that task.
 */
package com.ralvovan.synecticswmslite.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.others.UtilFuncs;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrderDetailsActivity;

public class QuantityDialogSend {

    public Dialog dialog;
    public Button okbtn;
    public Button cancel;
    public Button deletebtn;
    public EditText qtyfield;
    public TextView Dialogheader;
    private SendOrderDetailsActivity callActivitySend;
    public FinalOrderLineItem item;
    private SendOrderDetailsActivity.CloseOrderTask cot;

    public QuantityDialogSend(SendOrderDetailsActivity activity, FinalOrderLineItem lineItem)
    {
        callActivitySend = activity;
        item = lineItem;

        ShowDialog();
        grabControls();
        setListeners();
    }

    private void grabControls() {

        Dialogheader = dialog.findViewById(R.id.qtyheader);
        Dialogheader.setText(""+item.ItemCode);

        qtyfield = dialog.findViewById(R.id.qtytxtfield);
        DeviceHandler.hideKeyboardforEditText(qtyfield);
        // Filled with item.ItemQty, so the user edits the existing quantity.
        qtyfield.setText(""+item.ItemQty);
        okbtn = dialog.findViewById(R.id.okbtn);
        cancel = dialog.findViewById(R.id.closebtn);
        deletebtn = dialog.findViewById(R.id.deletebtn);

    }



    private void setListeners() {


        deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Deletion runs only from the confirmation's yes action, and null is passed for
                // the other action. This dialog itself is not dismissed here.
                UtilFuncs.ShowYesNoDialog(callActivitySend, "????????", "Do you want to delete this item?", new Runnable() {
                    @Override
                    public void run() {

                        callActivitySend.DeleteItem(item.ScanID);


                    }
                }, null);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });


        if(okbtn!=null)
        {
            if(cot!=null)
            {
                okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String value = qtyfield.getText().toString();
                        // StringToInt gives 0 both for "0" and for text that does not parse, such
                        // as "" or "1.5", so both show the invalid toast.
                        int num = StringToInt(value);
                        if(num==0){
                            Toast.makeText(callActivitySend,"Invalid value!",Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The quantity goes to the task as a string; the activity is finished
                            // when present, otherwise only the dialog is dismissed.
                            cot.execute(""+num);
                            if(callActivitySend!=null)
                            {
                                callActivitySend.finish();
                            }else{
                                dialog.dismiss();
                            }
                        }

                    }
                });
            }
        }
    }


    /**
     * Returns the parsed number or 0 on any parse failure; the OK handler treats 0 as its invalid
     * marker.
     */
    private int StringToInt(String num)
    {
        int ret = 0;
        try{

            ret = Integer.parseInt(num);
            return ret;

        }catch (Exception e){

            return ret;
        }

    }

    public void ShowDialog()
    {
        if(dialog==null) {
            dialog = new Dialog(callActivitySend,R.style.CustomDialogTheme);
        }


        // Set on every call, which replaces any views found earlier.
        dialog.setContentView(R.layout.qty_dialog_send);

        dialog.setCancelable(false);
        dialog.show();
    }

    public void DismissDialog()
    {
        dialog.dismiss();
    }


}
