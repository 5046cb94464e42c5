/*
 * Shows a non-cancelable print dialog in one of two modes, chosen by the constructor that runs: an
 * order-details mode and a send mode. Each mode inflates its own layout, looks up its views and
 * then wires listeners. The box and bottle buttons read a copy count from their text field, set
 * Type, and ask the calling activity to print. Send mode adds a close-order button that runs the
 * supplied task and finishes the activity. It also adds a free-item picker: a background task
 * loads the item list into the spinner, a selection maps the shown description back to an item
 * code, and save starts an insert task.
 */
package com.ralvovan.synecticswmslite.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvovan.synecticswmslite.OrderDetailsActivity;
import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusCartJson;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.models.FreeItemCodeJSON;
import com.ralvovan.synecticswmslite.network.ServicesSend;
import com.ralvovan.synecticswmslite.others.UtilFuncs;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrderDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class PrintDialog {

    public Dialog dialog;
    public ImageView BoxBtn;
    public Button cancel;
    public ImageView bottleBtn;
    public EditText bottlesTextView;
    public EditText boxesTextView;
    /**
     * Copy counts start at 1 and are replaced by StringToInt on each print click, so invalid input
     * can leave them at 0.
     */
    public int BoxesToPrint = 1;
    public int BootlesToPrint = 1;
    private OrderDetailsActivity callActivity;
    private SendOrderDetailsActivity callActivitySend;
    public FinalOrderLineItem item;
    /**
     * Print kind passed to PrintItemVolley: 1 after a box click, 0 after a bottle click.
     */
    public int Type;

    //Free Items controls
    public Spinner spinner;
    public List<String> spinnerArray;
    public EditText QtyFreeItem;
    public ImageView saveBtn;
    public ArrayList<FreeItemCodeJSON> FreeItemsArray;
    /**
     * "ERROR" marks that no item is chosen; save inserts nothing while it holds this value.
     */
    public String ItemCodeDropDown = "ERROR";
    /**
     * Starts at 1 in send mode and is overwritten by the parsed text on each save click.
     */
    public float QtyFreeItemNum;

    //Used In Send
    private String newOrderCode;
    private String OrderCode;
    public Button okBtn;
    /**
     * Close-order task handed in by the send-mode activity; the OK button gets a listener only
     * when it is non-null.
     */
    private SendOrderDetailsActivity.CloseOrderTask cot;


    /**
     * Accepted copy counts run from 1 to 100000: the minimum is exclusive and the maximum
     * inclusive.
     */
    private int minNumberOfCopies = 0;
    private int maxNumberOfCopies = 100000;

    /**
     * In order-details mode, item must be assigned before a print click, because the print
     * handlers read item.ScanID.
     */
    public PrintDialog(OrderDetailsActivity activity)
    {
        callActivity = activity;
        callActivitySend = null;


        // ShowDialog must come first because it creates the dialog and sets the layout that the
        // findViewById calls depend on. setListeners then needs the fields that grabControls
        // fills.
        ShowDialog();
        grabControls();
        setListeners();
    }


    /**
     * In send mode the print buttons send OrderCode instead of a line item's scan id, and
     * CodeOfNewOrd is kept in newOrderCode.
     */
    public PrintDialog(SendOrderDetailsActivity activity,String CodeOfNewOrd,String CodeOfSentOrd,SendOrderDetailsActivity.CloseOrderTask cott)
    {
        callActivitySend = activity;
        newOrderCode = CodeOfNewOrd;
        OrderCode =  CodeOfSentOrd;
        cot = cott;
        callActivity = null;

        ShowDialog();
        grabControlsSend();
        setListeners();
    }

    /**
     * Does the same lookups as grabControls plus the close-order button and the free-item
     * controls. PopulateSpinner starts the background load here, so the spinner has no adapter
     * until that task finishes.
     */
    private void grabControlsSend() {
        BoxBtn = dialog.findViewById(R.id.toPrintBoxCopies);
        okBtn = dialog.findViewById(R.id.printDialogCloseOrder);
        bottleBtn = dialog.findViewById(R.id.toPrintBottleCopies);
        cancel = dialog.findViewById(R.id.printDialogCancel);

        bottlesTextView = dialog.findViewById(R.id.textFieldBottle);
        DeviceHandler.hideKeyboardforEditText(bottlesTextView);
        boxesTextView = dialog.findViewById(R.id.textFieldBox);
        DeviceHandler.hideKeyboardforEditText(boxesTextView);

        bottlesTextView.setSelected(false);
        boxesTextView.setSelected(false);


        //FREE ITEMS
        spinner = dialog.findViewById(R.id.Spinner);
        QtyFreeItem = dialog.findViewById(R.id.QtyBox);
        DeviceHandler.hideKeyboardforEditText(QtyFreeItem);
        QtyFreeItemNum =  1;
        saveBtn = dialog.findViewById(R.id.saveBtn);

        PopulateSpinner();

        SpinnerListener();

        saveBtnListener();
    }


    private void saveBtnListener() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String numberFree = QtyFreeItem.getText().toString();

                    try{
                        // Examples: "2.5" gives 2.5, "" throws and becomes 1 in the branch below,
                        // and "abc" becomes 0.
                        QtyFreeItemNum = Float.parseFloat(numberFree);
                    }catch (Exception ee)
                    {
                        // An empty field counts as one item, anything else unparsable as none
                        if(QtyFreeItem.getText().toString().trim().isEmpty())
                        {
                            QtyFreeItemNum = 1;
                        }
                        else
                        {
                            QtyFreeItemNum = 0;
                        }
                    }


                    // A zero or negative quantity, or no chosen code, leaves the dialog open and
                    // sends nothing.
                    if(QtyFreeItemNum>0)
                    {
                        if(ItemCodeDropDown!="ERROR")
                        {
                            // The task captures quantity, code and order code now. The dialog is
                            // dismissed right after execute; the task recreates the activity once
                            // the insert has answered.
                            InsertFreeItemsTask insertFreeItem = new InsertFreeItemsTask(QtyFreeItemNum,ItemCodeDropDown,OrderCode);
                            insertFreeItem.execute();

                            dialog.dismiss();
                        }
                    }

            }
        });
    }

    private void SpinnerListener() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Choosing "Select" at position 0 yields "ERROR" unless an item's description is
                // literally "Select"; a real item moves focus to the quantity field.
                ItemCodeDropDown = SearchForCode(position);

                if(!ItemCodeDropDown.equals("ERROR"))
                {
                    QtyFreeItem.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }


    /**
     * Maps a spinner position back to an item code by comparing descriptions, since spinnerArray
     * holds only text. The first item with a matching description wins, and any exception in the
     * loop is swallowed and also gives "ERROR".
     */
    private String SearchForCode(int position){

        String ret = "ERROR";

        try {
            for(int i =0;i<FreeItemsArray.size();i++)
            {
                if(FreeItemsArray.get(i).ItemDesc.equals(spinnerArray.get(position)))
                {
                    return FreeItemsArray.get(i).ItemCode;
                }
            }
        }catch (Exception e){}

        return ret;
    }

    private void grabControls() {
        BoxBtn = dialog.findViewById(R.id.toPrintBoxCopies);
        bottleBtn = dialog.findViewById(R.id.toPrintBottleCopies);
        cancel = dialog.findViewById(R.id.printDialogCancel);

        bottlesTextView = dialog.findViewById(R.id.textFieldBottle);
        DeviceHandler.hideKeyboardforEditText(bottlesTextView);
        boxesTextView = dialog.findViewById(R.id.textFieldBox);
        DeviceHandler.hideKeyboardforEditText(boxesTextView);

        bottlesTextView.setSelected(false);
        boxesTextView.setSelected(false);
    }



    private void setListeners() {

        BoxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(">>>>>CLiCKED: ", "Code for print Box");

                // Runs before the print call so Type and BoxesToPrint reflect this click; an
                // out-of-range entry makes the count 0, and that 0 is what gets sent.
                PrintDialog.this.setBoxesToPrint(PrintDialog.this.boxesTextView);
                if (PrintDialog.this.callActivity != null) {
                    PrintDialog.this.callActivity.PrintItemVolley(PrintDialog.this.item.ScanID, PrintDialog.this.Type, PrintDialog.this.BoxesToPrint);
                    // The keyboard is hidden only in this branch, where callActivity is non-null,
                    // which hideKeyboard needs.
                    hideKeyboard();
                }else{
                    PrintDialog.this.callActivitySend.PrintItemVolley(PrintDialog.this.OrderCode, PrintDialog.this.Type, PrintDialog.this.BoxesToPrint);
                }
            }
        });

        bottleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(">>>>>CLiCKED: ", "Code for print Bottle");
                // This is the bottle counterpart of the box handler, using Type 0 and
                // BootlesToPrint.
                PrintDialog.this.setBottlesToPrint(PrintDialog.this.bottlesTextView);

                if (callActivity != null) {
                    callActivity.PrintItemVolley(item.ScanID, Type, BootlesToPrint);
                    hideKeyboard();
                }else{
                    callActivitySend.PrintItemVolley(OrderCode, Type, BootlesToPrint);
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(">>>>>CLiCKED: ", "Code for Cancel");
                dialog.dismiss();

            }
        });


        // okBtn is looked up only in send mode, so this block is skipped in order-details mode.
        if(okBtn!=null)
        {
            if(cot!=null)
            {
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog is dismissed in the same click, so this button cannot execute
                        // the one-shot task a second time.
                        cot.execute();

                        dialog.dismiss();
                        if(callActivitySend!=null)
                        {
                            callActivitySend.finish();
                        }

                    }
                });
            }
        }

    }


    /**
     * Parses a copy count. A value inside 1..100000 is returned as is, a value outside shows an
     * "Invalid value!" toast and returns 0, and unparsable text returns 1. Examples: "5" gives 5,
     * "0" or "100001" give 0 with a toast, and "" gives 1 with no toast.
     */
    private int StringToInt(String num)
    {
        int ret;
        try{

            ret = Integer.parseInt(num);
            if(ret<=minNumberOfCopies || ret>maxNumberOfCopies)
            {
                // The toast needs a Context, which comes from whichever activity this mode holds.
                if(callActivity!=null)
                {
                    Toast.makeText(callActivity,"Invalid value!",Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(callActivitySend,"Invalid value!",Toast.LENGTH_LONG).show();
                }

                ret = 0;
            }

        }catch (Exception e){

            ret = 1;
        }

        return ret;
    }

    private void setBoxesToPrint(EditText EditTextForBoxes) {
        if(EditTextForBoxes.getText()!=null)
        {
            // Set here, so Type always follows the last print button pressed.
            Type = 1;
            BoxesToPrint = StringToInt(EditTextForBoxes.getText().toString().trim());
            Log.d(">>>>>CLiCKED: ", "Boxes: "+BoxesToPrint);
        }

    }

    private void setBottlesToPrint(EditText EditTextBottles) {

        if(EditTextBottles.getText()!=null)
        {
            Type = 0;
            BootlesToPrint = StringToInt(EditTextBottles.getText().toString().trim());
            Log.d(">>>>>CLiCKED: ", "Bottles+: "+BootlesToPrint);
        }

    }


    private void hideKeyboard() {
        // Reads callActivity, so it only works in order-details mode. The token comes from the
        // dialog's window because the focused fields belong to the dialog.
        InputMethodManager imm = (InputMethodManager) callActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
    }


    public void ShowDialog()
    {

        // An existing dialog is reused, but the content view is set again on each call, which
        // replaces the views looked up earlier.
        if(dialog==null)
        {
            if(callActivity!=null)
            {
                dialog = new Dialog(callActivity, R.style.CustomDialogTheme);

            }else{

                dialog = new Dialog(callActivitySend, R.style.CustomDialogTheme);

            }

        }

        if(callActivity!=null)
        {
            dialog.setContentView(R.layout.dialog_print_order);

        }else{

            dialog.setContentView(R.layout.dialog_print_order_send);

        }

        // Non-cancelable, so back presses and outside taps do nothing; only the dialog's own
        // buttons close it.
        dialog.setCancelable(false);
        dialog.show();

    }


    public void DismissDialog()
    {
        dialog.dismiss();
    }




    //TASK FOR GETTING FREE ITEMS DDL
    public class GetFreeItemsTask extends AsyncTask<Void, Void, ArrayList<FreeItemCodeJSON> > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<FreeItemCodeJSON> data) {
            super.onPostExecute(data);



            //BIND DATA
            FreeItemsArray.clear();
            // The list is cleared first, so it holds only the latest server result and not an
            // appended copy.
            FreeItemsArray.addAll(data);

            // onPostExecute runs on the UI thread, so the spinner adapter can be set here.
            BindDataSpinner();

        }



        @Override
        protected ArrayList<FreeItemCodeJSON>  doInBackground(Void... unused) {
            // Runs the network call off the UI thread and hands the list to onPostExecute.
            return ServicesSend.GET_FreeItems();
        }
    }


    public void PopulateSpinner(){

        FreeItemsArray = new ArrayList<>();

        GetFreeItemsTask freeItems = new GetFreeItemsTask();
        freeItems.execute();
    }


    /**
     * Rebuilds the display list with "Select" at index 0, so spinner position p lines up with
     * FreeItemsArray index p-1. SearchForCode matches by text instead of by that offset.
     */
    private void BindDataSpinner(){

        spinnerArray =  new ArrayList<String>();
        spinnerArray.add("Select");
        for(int i =0;i<FreeItemsArray.size();i++)
        {
            spinnerArray.add(FreeItemsArray.get(i).ItemDesc);
        }

        // Uses callActivitySend as the context; this is reached only in send mode, because only
        // grabControlsSend calls PopulateSpinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.callActivitySend,
                android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


    }



    /**
     * Inserts one free item line, then reloads the activity; a failed insert shows an error toast.
     */
    public class InsertFreeItemsTask extends AsyncTask<Void, Void, OpStatusCartJson > {

        /**
         * The values are captured at construction, so later edits to the dialog fields do not
         * change the request.
         */
        private float Qty;
        private String ItemCode;
        private String OrderCode;

        public InsertFreeItemsTask(float qty,String ItemC,String OrdC) {
            Qty = qty;
            ItemCode = ItemC;
            OrderCode = OrdC;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(OpStatusCartJson data) {
            super.onPostExecute(data);
            if (data == null || !"OK".equals(data.Status))
                UtilFuncs.PrintErrorToast(callActivitySend, "Υπήρξε πρόβλημα κατα την εισαγωγή του προϊόντος!", false);
            // Runs on both outcomes, so the activity reloads even after a failed insert.
            callActivitySend.recreate();
        }

        @Override
        protected OpStatusCartJson  doInBackground(Void... unused) {
            // Server call made with the captured quantity, code and order code.
            return ServicesSend.GET_InsertFreeItems(Qty,ItemCode,OrderCode);
        }
    }//ADDER ITEM

}
