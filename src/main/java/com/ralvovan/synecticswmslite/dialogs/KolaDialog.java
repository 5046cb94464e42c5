/*
 * Modal dialog on the send-order details screen that closes an order. It reads a number and
 * comments, rejects 0 or unparsable input, and otherwise runs the given CloseOrderTask with both
 * values. It then asks whether to print: "yes" starts PrintOrderTask, and "no" finishes the
 * activity. Printing has two stages. PrintOrderTask calls Services.Print_CloseOrder(code, 0, 0),
 * and its response's details and copies go through SetToPrinter into SendPrinterTask, which calls
 * Print_CloseOrder again with 1 and that copies count. The constructor must show the dialog before
 * it grabs controls and sets listeners, because the views exist only after setContentView.
 */
package com.ralvovan.synecticswmslite.dialogs;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusJson;
import com.ralvovan.synecticswmslite.network.Services;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.UtilFuncs;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrderDetailsActivity;

import java.net.Socket;

public class KolaDialog {
    private String newOrderCode;
    private String OrderCode;
    private Socket socket;

    private static final int SERVERPORT = 9100;
    private static final String SERVER_IP = "192.168.2.129";

    /**
     * Activity that supplies the dialog context, the toasts, the order code read at print time,
     * and finish() when printing is declined.
     */
    private SendOrderDetailsActivity callActivitySend;

    /**
     * Close task run once with the number and comments; if it is null, the OK button gets no
     * listener.
     */
    private SendOrderDetailsActivity.CloseOrderTask cot;
    public  Dialog dialog;

    public EditText kolanumbertext;
    public EditText Commentstextbox;

    public Button  okBtn, cancel;


    private int minNumberOfCopies = 0;
    private int maxNumberOfCopies = 100000;



    public KolaDialog(SendOrderDetailsActivity activity, String newOrderCode,String OrderCode,  SendOrderDetailsActivity.CloseOrderTask cot) {


        callActivitySend = activity;

        this.newOrderCode = newOrderCode;
        this.OrderCode = OrderCode;
        this.cot = cot;

        // ShowDialog creates the dialog and sets its content view; calling grabControlsSend first
        // would use a null dialog.
        ShowDialog();

        grabControlsSend();
        setListeners();


    }

    private void grabControlsSend() {

        kolanumbertext = dialog.findViewById(R.id.kolatextfield);
        DeviceHandler.hideKeyboardforEditText(kolanumbertext);
        Commentstextbox = dialog.findViewById(R.id.Commetextfield);

        okBtn = dialog.findViewById(R.id.kolaDialogCloseOrder);
        cancel = dialog.findViewById(R.id.kolaDialogCancel);


    }


    private void setListeners() {

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The cancel button is always wired, but OK does nothing unless both the button and the
        // task exist.
        if (okBtn != null && cot != null) {
        okBtn.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        String value = kolanumbertext.getText().toString();
                        String comments = "";
                        try { comments = Commentstextbox.getText().toString(); }
                        catch (Exception ex){}

                        // StringToInt returns 0 for empty or non-numeric text, so "", "abc" and
                        // "0" all show the invalid-value toast; other integers, including negative
                        // ones, go through.
                        int num = StringToInt(value);

                        if(num == 0){
                            Toast.makeText(callActivitySend, "Invalid value!", Toast.LENGTH_LONG).show();
                        }
                        else{
                            // The task gets the number as a string and the comments as its two
                            // parameters; comments stay "" if reading the comment box fails.
                            cot.execute (new String[] { num+"" , comments});

                            if(callActivitySend != null){
                                dialog.dismiss();
                                // Reads the order code from the activity's data when "yes" is
                                // chosen, not the code passed to the constructor.
                                Runnable printAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        KolaDialog.PrintOrderTask cot = new KolaDialog.PrintOrderTask(AppSession._config.getUserCode(), callActivitySend.data.OrderCode, 0);
                                        cot.execute();
                                    }
                                };

                                // Declining to print closes the activity; choosing to print leaves
                                // it open so the print toasts can show on it.
                                Runnable cancelAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        callActivitySend.finish();
                                    }
                                };

                                UtilFuncs.ShowYesNoDialog_Yes_first(callActivitySend, "Ειδοποίηση", "Θέλετε να εκτυπώσετε την  παραγγελία;", printAction ,cancelAction );
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }

           }); }

        }



    /**
     * Parse failures of any kind, including null, give 0, which the caller treats as invalid.
     */
    private int StringToInt(String value){
        int val = 0;
        try{   val = Integer.parseInt(value); }
        catch (Exception ex){ }
        return val;
    }


    /**
     * The dialog is created once and reused; the content view is reset on each call. Because it is
     * not cancelable, back presses and outside taps are ignored, so it closes only through its
     * buttons.
     */
    public void ShowDialog(){
        if(dialog == null) {
            dialog = new Dialog(callActivitySend, R.style.CustomDialogTheme);
        }

        dialog.setContentView(R.layout.kola_number_dialog);

        dialog.setCancelable(false);
        dialog.show();
    }

    public void DismissDialog(){
        dialog.dismiss();
    }

    ////////////////////////////////////////////////////
    ////////////////////////////////////////////////////
    //PRINT SECTION
    ///////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////


    public void SetToPrinter(String OrderCode, int Type, int Copies) {
        // Starts the second print stage under the current user's code.
        SendPrinterTask cot = new SendPrinterTask(AppSession._config.getUserCode(),
                OrderCode, Type, Copies);
        cot.execute();
    }

    /**
     * Second print stage: it sends the code received from the first stage with 1 and the copies
     * count, then reports the outcome in a toast.
     */
    private class SendPrinterTask extends AsyncTask<Void, Void, OpStatusJson> {

        private String OrderCode;

        private String ScanUser;

        private Integer Type;
        private Integer Copies;

        private String newOrderCode;

        public SendPrinterTask(String ScanUser, String OrderCode, Integer Type, Integer Copies) {
            this.ScanUser = ScanUser;
            this.OrderCode = OrderCode;
            this.Type = Type;
            this.Copies = Copies;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(OpStatusJson opStatus) {
            super.onPostExecute(opStatus);
            UtilFuncs.hideProgressDialog();


            if (opStatus != null) {
                // Only a status of exactly "OK" counts as success; any other or null status shows
                // the failure toast, and a null response shows a separate error.
                if (opStatus.Status != null && opStatus.Status.equals("OK")) {
                    UtilFuncs.PrintToast(callActivitySend, "Η παραγγελία εκτυπώθηκε με επιτυχία!", true);
                } else {
                    UtilFuncs.PrintErrorToast(callActivitySend, "Υπήρξε Πρόβλημα κατα την εκτύπωσης της παραγγελίας", false);
                }
            } else {
                UtilFuncs.PrintErrorToast(callActivitySend, "Υπήρξε Πρόβλημα κατα την εκτύπωση!", false);
            }
        }

        @Override
        protected OpStatusJson doInBackground(Void... args) {
            OpStatusJson res = Services.Print_CloseOrder(OrderCode, 1, Copies);

                            return res;
        }
    }

    /**
     * First print stage: it asks the service about the order and hands on the returned details and
     * copies.
     */
    private class PrintOrderTask extends AsyncTask<Void, Void, OpStatusJson> {

        private String OrderCode;

        private String ScanUser;

        private Integer Type;

        private String newOrderCode;

        public PrintOrderTask(String ScanUser, String OrderCode, int Type) {
            this.ScanUser = ScanUser;
            this.OrderCode = OrderCode;
            this.Type = Type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is hidden again in onPostExecute whatever the
            // outcome.
            UtilFuncs.showProgressDialog(callActivitySend, "Εκτύπωση παραγγελίας...");
        }

        @Override
        protected void onPostExecute(OpStatusJson opStatus) {
            super.onPostExecute(opStatus);
            UtilFuncs.hideProgressDialog();


            if (opStatus != null) {
                if (opStatus != null) {
                    // The returned details become the order code for the second stage. Copies are
                    // used only when they are positive: a copies value of 3 gives
                    // SetToPrinter(details, 1, 3), while null or 0 gives 0 copies. Empty or null
                    // details stop printing with an error toast.
                    if (opStatus.details != null && !opStatus.details.isEmpty()) {
                        if (opStatus.copies != null && opStatus.copies > 0) {

                            SetToPrinter(opStatus.details, 1, opStatus.copies);
                        } else {
                            SetToPrinter(opStatus.details, 1, 0);
                        }
                    } else {
                        UtilFuncs.PrintErrorToast(callActivitySend, "Πρόβλημα κατα την εκτύπωση της παραγγελίας", false);
                    }

                } else {
                    UtilFuncs.PrintErrorToast(callActivitySend, "Πρόβλημα κατά την εκτύπωσης της παραγγελίας", false);
                }
            } else {
                UtilFuncs.PrintErrorToast(callActivitySend, "Υπήρξε πρόβλημα με το αίτημα!", false);
            }
        }

        @Override
        protected OpStatusJson doInBackground(Void... args) {
            OpStatusJson res = Services.Print_CloseOrder(OrderCode, 0, 0);

            return res;
        }
    }
}
