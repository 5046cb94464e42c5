/*
 * Runs the Android screen for one outbound order, with the order's lines on the left and the
 * scanned lines on the right. From here the user scans or taps items, deletes scanned lines,
 * closes the order and prints it. onCreate registers the screen in AppSession, reads the order
 * from the intent extra "data", finds and wires the views, binds the order, and starts a thread
 * that loads barcode and lot data and the scanned lines, then keeps checking who holds the order.
 * A scan goes from the text watcher through a barcode lookup in barcode_data to an order line
 * position, then to OpenProductByPos. Closing checks completeness and then hands a CloseOrderTask
 * to KolaDialog. Printing chains PrintOrderTask into SendPrinterTask.
 */
package com.ralvovan.synecticswmslite.send_order_activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.splunk.mint.Mint;
import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.StaticMethods.SendOrderClosed;
import com.ralvovan.synecticswmslite.adapters.SendFinalOrderLineAdapter2;
import com.ralvovan.synecticswmslite.adapters.SendInitOrderLineAdapter_send;
import com.ralvovan.synecticswmslite.dialogs.KolaDialog;
import com.ralvovan.synecticswmslite.dialogs.LotDialogSend;
import com.ralvovan.synecticswmslite.dialogs.PrintDialog;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.json.ItemBarcodesJson;
import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.json.OrderLineJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusCartJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusJson;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.models.LotModel;
import com.ralvovan.synecticswmslite.network.Services;
import com.ralvovan.synecticswmslite.network.ServicesSend;
import com.ralvovan.synecticswmslite.network.URLs;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SendOrderDetailsActivity extends Activity {

    /**
     * Adapter over the order lines, created in BindBasicData with fData as well; BindItems
     * notifies it each time the scanned lines change.
     */
    public SendInitOrderLineAdapter_send iola;
    /**
     * Adapter over fData, the scanned lines, created in BindBasicData.
     */
    public SendFinalOrderLineAdapter2 fola;
    ListView listOrderItems;
    ListView listFinalOrderItems;
    /**
     * Scanned lines shared by both adapters; BindItems clears and refills this same list instead
     * of replacing it, so the adapters keep seeing the current contents.
     */
    private ArrayList<FinalOrderLineItem> fData;
    private LinearLayout llFinalOrderHeader;
    /**
     * One of the STATE_ constants; IncreaseLeftMenu and DecreaseLeftMenu read it to pick the next
     * panel layout and then update it.
     */
    private int ActiveState;
    /**
     * Set true in onStart and false in onDestroy; the ownership thread checks it before showing
     * its dialog.
     */
    private boolean isActivityRunning;
    // the ownership poll, interrupted at destroy
    private Thread userCheck;
    /**
     * Gathers the characters of key-down events in dispatchKeyEvent; it starts empty in onCreate.
     */
    private String lastRecText;
    RelativeLayout rlLeftScreen;
    RelativeLayout rlRightScreen;
    private Button showHideBtn;
    private Button showHideButton;
    /**
     * The order being worked on, taken from the intent in onCreate; GrabControls, the ownership
     * thread and most handlers read it without a null check.
     */
    public OrderEntryJson data;
    /**
     * Starts as an empty list and is replaced as a whole by the thread's first pass when the
     * server returns a non-empty list; every barcode lookup walks it in order.
     */
    public ArrayList<ItemBarcodesJson> barcode_data;
    Button btnCloseOrder;
    Button btnPrintOrder;
    KolaDialog kolaDialog;
    PrintDialog printDialog;
    RelativeLayout CommentsHolder;
    TextView KolanumberCommentstxt;
    private static final int SERVERPORT = 9100;
    private static final String SERVER_IP = "192.168.137.11";
    private Socket socket;
    /**
     * Scan input field; its text watcher runs checkForScanBarcode on each non-empty change, and
     * the field is cleared after each lookup.
     */
    EditText txtscanBarCode;

    /**
     * Left and right panel weights for each state: STATE_NO_LEFT is 100 and 0, STATE_LEFT_A is 52
     * and 48, STATE_LEFT_B is 0 and 100.
     */
    private static final int STATE_NO_LEFT = 0;
    private static final int STATE_LEFT_A = 1;
    private static final int STATE_LEFT_B = 2;
    /**
     * Length of each panel weight animation in milliseconds.
     */
    private static final int ANIM_DURATION = 130;

    ImageView rRight;
    ImageView lLeft;
    ImageView lRight;

    TextView txtOrderCode;
    TextView txtClientCode;
    TextView txtQuantity;
    TextView txtFinalQuantity;

    ImageView imgBack;
    RequestQueue requestQueue;

    EditText etxtItem;
    /**
     * True for about 200 ms after OpenProductByPos opens a line; calls that come in during that
     * window are dropped.
     */
    boolean debouncer = false;

    public LotDialogSend ld = null;


    /**
     * Order of setup matters: the views must be found before ConfigureControls sets listeners on
     * them, and fData must exist before BindBasicData hands it to the adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this.getApplication(),"YOUR_MINT_API_KEY");
        barcode_data = new ArrayList<ItemBarcodesJson>();
        DeviceHandler.setOrientation(this);
        isActivityRunning = false;
        // Starting in STATE_LEFT_A means the first IncreaseLeftMenu call moves to STATE_LEFT_B.
        ActiveState = STATE_LEFT_A;
        lastRecText = "";
        // Keeps the soft keyboard hidden when the window takes focus; hideKeyboard applies the
        // same mode again after a print request.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registers this screen as the active send order under the activity's monitor; onDestroy
        // clears it under the same monitor, and GetOrderCode reads the order under it too.
        synchronized (SendOrderDetailsActivity.this) {
            AppSession._active_send_order = SendOrderDetailsActivity.this;
        }
        setContentView(R.layout.activity_order_details_send);
        data = null;
        // Without the extra, data stays null and BindBasicData is skipped.
        if (getIntent().hasExtra("data")) {
            data = (OrderEntryJson) getIntent().getSerializableExtra("data");
        }
        fData = new ArrayList<FinalOrderLineItem>();
        GrabControls();
        ConfigureControls();
        if (data != null) {
            BindBasicData(data);
        }

        // This background thread runs for the life of the order session. Its first pass loads the
        // barcode and lot data and the already scanned lines. After that it loops: it sleeps 15 s,
        // then asks the server whether the current user still holds this order. The loop ends on an
        // INVALID_USER status, or once the screen is destroyed (which interrupts the sleep).
        // isActivityRunning is read only after the loop ends.
        final Thread t = new Thread(new Runnable() {
            // Runs off the UI thread, so every view or dialog change inside goes through
            // runOnUiThread.
            public void run() {
                boolean IsFirst = true;
                boolean UserIsValid;
                do {
                    // The progress dialog opened on the first pass is hidden by the third block
                    // once the scanned lines have been handled.
                    if (IsFirst) {
                        SendOrderDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilFuncs.showProgressDialog(SendOrderDetailsActivity.this, "Παρακαλώ περιμένετε...");
                            }
                        });
                    }
                    if (IsFirst) {
                        // Lots and codes are requested only when both the lot list and the
                        // warehouse list are non-empty; otherwise barcode_data stays empty and no
                        // scan can match until it is filled.
                        ArrayList<String> lot_items = data.GetLotItems();
                        ArrayList<String> fWarehouse_items = data.GetWarehouseItems();
                        if (lot_items != null && lot_items.size() > 0 && fWarehouse_items != null && fWarehouse_items.size() > 0) {
                            ArrayList<ItemBarcodesJson> bar_data = ServicesSend.Post_LotsAndCodesForItems(lot_items, fWarehouse_items);
                            if (bar_data != null && bar_data.size() > 0) {
                                // A null or empty reply leaves barcode_data as it was.
                                barcode_data = bar_data;
                                // If a lot dialog is already held and its input line is
                                // lot-managed (LotMgmt 1), it gets the lots of the matching item,
                                // passed on the UI thread.
                                if (ld != null) {
                                    if (ld.inputData != null && ld.inputData.LotMgmt != null && ld.inputData.LotMgmt == 1 && barcode_data != null) {
                                        String item = ld.GetItemCode();
                                        if (item != null) {
                                            for (ItemBarcodesJson ibj : barcode_data) {
                                                if (ibj != null && ibj.ItemCode != null && ibj.ItemCode.equals(item)) {
                                                    final ArrayList<LotModel> ldata = ibj.ItemAvailabilityLots;
                                                    if (ldata != null) {
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                if (ld != null) {
                                                                    ld.UpdateData(ldata);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (IsFirst) {
                        // Fetched here, on the background thread, and bound on the UI thread; the
                        // progress dialog is hidden even when the fetch returns null.
                        final ArrayList<FinalOrderLineItem> scan_data = ServicesSend.GET_ScannedItemsInOrder(data.OrderCode);
                        SendOrderDetailsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (scan_data != null) {
                                    BindItems(scan_data);
                                }
                                UtilFuncs.hideProgressDialog();
                            }
                        });
                    }
                    // Later passes skip the three loading blocks and only sleep and check
                    // ownership.
                    IsFirst = false;


                    try {
                        // Waits 15000 ms between checks. The interrupt from onDestroy ends the
                        // wait early; the exception is ignored, so one more check runs before the
                        // loop condition sees isDestroyed().
                        Thread.sleep(15000 /* Milliseconds here...*/);
                    } catch (Exception c) {
                    }

                    // Only a reply with status "INVALID_USER" ends the loop; a null reply from a
                    // network failure counts as still valid.
                    OpStatusJson o = ServicesSend.GET_CheckUserInOrder(data.OrderCode, AppSession._config.getUserCode());
                    if (o != null && o.Status != null && o.Status.equals("INVALID_USER")) {
                        UserIsValid = false;
                    } else {
                        UserIsValid = true;
                    }
                }
                while (UserIsValid && !isDestroyed());
                // onDestroy clears isActivityRunning before it interrupts the thread, so ending
                // the loop by destroy never opens this dialog.
                if (isActivityRunning) {
                    SendOrderDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog dialog = UtilFuncs.showMessageWithOkButton(SendOrderDetailsActivity.this, "Ειδοποίηση", "Εγινε ανάληψη παραγγελίας απο άλλο χρήστη!", new Runnable() {
                                @Override
                                public void run() {
                                    SendOrderDetailsActivity.this.finish();
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
        });
        // The reference is stored only after start; onDestroy uses it to interrupt the sleep.
        t.start();
        userCheck = t;
        // The watcher ignores this change because the text is empty.
        txtscanBarCode.setText("");
    }

    /**
     * The flag set here lets the ownership thread show its dialog later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityRunning = true;
    }
    /**
     * Runs a lookup on the field's full current text each time it changes. Text that is only
     * whitespace returns at once without clearing the field.
     */
    private void checkForScanBarcode(){
        if( txtscanBarCode.getText().toString() != ""){
            String str = txtscanBarCode.getText().toString();

            if(str.trim().equals(""))
            {
                return;
            }

            // A match opens the product through OpenProductByItemCode; no match shows an error
            // toast that includes the scanned text.
            boolean isfound = OpenProductByBarcode(txtscanBarCode.getText().toString());
            if(!isfound) {
                UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Ο κωδικός που σκανάρατε (" + str + ") δεν αντιστοιχεί σε παραγγελία!", false);
            }
            // Clearing fires the watcher again with empty text, which it ignores, so the field is
            // ready for the next scan.
            txtscanBarCode.setText("");
        }
    }
    /**
     * isActivityRunning is set false before the interrupt so the woken ownership thread won't show
     * its dialog; the AppSession entry is cleared last, under the monitor used in onCreate.
     */
    @Override
    protected void onDestroy() {
        // Closes any KolaDialog that CloseOrderHandler opened before the window goes away.
        if (kolaDialog != null) {
            kolaDialog.DismissDialog();
        }
        isActivityRunning = false;
        userCheck.interrupt();
        super.onDestroy();
        synchronized (SendOrderDetailsActivity.this) {
            AppSession._active_send_order = null;
        }
    }

    /**
     * A null list keeps the current lines but still refreshes the totals and the comments line
     * through CheckCurrentQuantity.
     */
    public void BindItems(ArrayList<FinalOrderLineItem> newData) {
        if (newData != null) {
            fData.clear();
            fData.addAll(newData);
            fola.notifyDataSetChanged();
            iola.notifyDataSetChanged();
        }
        CheckCurrentQuantity();
    }


    /**
     * Deletion runs on an AsyncTask; on success the returned cart replaces fData through
     * BindItems.
     */
    public void DeleteItem(int ScanID) {
        DeleteItemTask dit = new DeleteItemTask(ScanID);
        dit.execute();
    }


    /**
     * Returns null when there is no order or no order code; it reads under the same monitor as the
     * AppSession registration.
     */
    public String GetOrderCode() {
        synchronized (SendOrderDetailsActivity.this) {
            String res = null;
            if (data != null && data.OrderCode != null) {
                res = data.OrderCode;
            }
            return res;
        }
    }


    /**
     * Clears the AppSession entry without taking the monitor, then shows a message whose OK button
     * finishes the screen; it builds a dialog, so it must run on the UI thread.
     */
    public void IsCancelled() {
        AppSession._active_send_order = null;
        final AlertDialog dialog = UtilFuncs.showMessageWithOkButton(this, "Ειδοποίηση", "Η παραγγελία ακυρώθηκε", new Runnable() {
            @Override
            public void run() {
                SendOrderDetailsActivity.this.finish();
            }
        });
        dialog.show();
    }


    /**
     * Works only while the order is open (OrderStatus 0). maxVal is the ordered quantity of the
     * line less what is already scanned for the same item code and LineRecID. For example, 10
     * ordered and scans of 3 and 2 give hasQty 5 and maxVal 5. When nothing is scanned, maxVal
     * stays 0.
     */
    public void OpenProductByPos(int pos, final ArrayList<LotModel> lotData, float iQty, String LotBarcode, boolean ByOrderLineID, int openDialog) {
        if (data == null || data.OrderStatus == 0) {
            float maxVal = 0;
            float hasQty = 0;
            if (fData != null && fData.size() > 0) {
                OrderLineJson oj = data.OrderData.get(pos);
                if (oj != null && oj.ItemCode != null) {
                    for (FinalOrderLineItem fi : fData) {
                        if (fi != null && fi.ItemCode != null && fi.ItemCode.equals(oj.ItemCode)) {
                            if (fi.LineRecID != null && oj.LineRecID != null && fi.LineRecID.equals(oj.LineRecID)) {
                                hasQty = hasQty + fi.ItemQty;
                            }
                        }
                    }
                }
                if (hasQty > 0) {
                    maxVal = (oj.ItemQty) - hasQty;
                }
            }
            // Drops calls that arrive within the debounce window of the previous one.
            if (!debouncer) {
                String OrderLineID = null;
                // Both branches read the same line's LineRecID; only the else branch guards
                // against nulls.
                if (ByOrderLineID) {
                    OrderLineID = data.OrderData.get(pos).LineRecID;
                } else {
                    if (data != null && data.OrderData != null && data.OrderData.get(pos) != null &&
                            data.OrderData.get(pos).LineRecID != null) {
                        OrderLineID = data.OrderData.get(pos).LineRecID;
                    }
                }
                // A ScannedQuantityException of 0 adds the item at once through
                // AddScannedItemWithQty1; any other value shows the dialog.
                LotDialogSend ld = new LotDialogSend(this, data.OrderData.get(pos), pos, maxVal, lotData, iQty, LotBarcode, OrderLineID);
                if (openDialog == 0) {
                    ld.AddScannedItemWithQty1(true, null);
                } else {
                    ld.ShowDialog();
                }
                // Holds the debounce flag in a short-lived thread that clears it 200 ms later.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        debouncer = true;
                        try {
                            Thread.sleep(200);
                        } catch (Exception c) {
                        }
                        debouncer = false;
                    }
                });
                t.start();
            }
        }
    }

    /**
     * For each item in barcode_data, its product barcodes are checked first. Then each lot is
     * checked against LotBarcode, AlternativeLotCode and LotCode, in that order. The first hit
     * opens the item with the matched lot string, or null for a product barcode, and stops the
     * search. The return value reports a match in barcode_data, not that the item is on the order;
     * OpenProductByItemCode does nothing in that case.
     */
    public boolean OpenProductByBarcode(String barcode) {
        boolean isFound = false;
        if (barcode_data != null && barcode_data.size() > 0 && barcode != null) {
            for (ItemBarcodesJson bitem : barcode_data) {
                if (bitem != null) {
                    if (bitem.ItemBarcodes != null && bitem.ItemBarcodes.size() > 0) {
                        for (String bc : bitem.ItemBarcodes) {
                            if (bc != null && bc.equals(barcode)) {
                                isFound = true;
                                OpenProductByItemCode(bitem.ItemCode, null);
                                break;
                            }
                        }
                    }
                    if (bitem.ItemAvailabilityLots != null && bitem.ItemAvailabilityLots.size() > 0 && !isFound) {    /// lot code or alternative lot code
                        for (LotModel lm : bitem.ItemAvailabilityLots) {
                            // The length check keeps an empty scan from matching lot fields;
                            // product barcodes have no such check.
                            if (lm != null && lm.LotBarcode != null && lm.LotBarcode.equals(barcode) && barcode.length() > 0) {
                                isFound = true;
                                OpenProductByItemCode(bitem.ItemCode, lm.LotBarcode);
                                break;
                            } else if (lm != null && lm.AlternativeLotCode != null && lm.AlternativeLotCode.equals(barcode) && barcode.length() > 0) {
                                isFound = true;
                                OpenProductByItemCode(bitem.ItemCode, lm.AlternativeLotCode);
                                break;
                            } else if (lm != null && lm.LotCode != null && lm.LotCode.equals(barcode) && barcode.length() > 0) {
                                isFound = true;
                                OpenProductByItemCode(bitem.ItemCode, lm.LotCode);
                                break;
                            }
                        }
                    }
                }
                if (isFound) {
                    break;
                }
            }
        }
        return isFound;
    }

    /**
     * Finds the first order line with this item code and sets the starting quantity. A lot-managed
     * line scanned by a lot code gives 1, and a line without lot management scanned by a product
     * barcode gives 1. Other cases give 0, such as a lot-managed item scanned by its product
     * barcode.
     */
    public void OpenProductByItemCode(String icode, String LotBarcode) {
        float iQty = 0;
        if (icode != null && data != null && data.OrderData != null) {
            int ps = -1;
            int tmp = 0;
            for (OrderLineJson ol : data.OrderData) {
                if (ol != null && ol.ItemCode != null && ol.ItemCode.equals(icode)) {
                    ps = tmp;
                    if (ol.LotMgmt != null && ol.LotMgmt == 1 && LotBarcode != null) {
                        iQty = 1;
                    } else if (ol.LotMgmt == null || (ol.LotMgmt != null && ol.LotMgmt != 1)) {
                        if (LotBarcode == null) {
                            iQty = 1;
                        }
                    }
                    break;
                }
                tmp++;
            }
            if (ps > -1) {
                String it_code = data.OrderData.get(ps).ItemCode;
                // The line's ScannedQuantityException decides whether OpenProductByPos adds the
                // item at once (0) or opens the dialog.
                int openDialog = data.OrderData.get(ps).ScannedQuantityException;
                if (it_code != null) {
                    boolean isFound = false;
                    // Uses the lots of the first barcode_data entry for the item; if no entry
                    // exists, nothing opens.
                    for (ItemBarcodesJson ib : barcode_data) {
                        if (ib != null && ib.ItemCode != null && ib.ItemCode.equals(it_code)) {
                            OpenProductByPos(ps, ib.ItemAvailabilityLots, iQty, LotBarcode, false, openDialog);
                            isFound = true;
                        }
                        if (isFound) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * onlyProducts null checks both kinds, true checks product barcodes only, and false checks
     * LotBarcode only. Inside one item the loops don't break, so the last match wins, but the
     * search stops after the first item that matched. A product match skips that item's lots.
     */
    public String GetItemCodeByBarcode(String barcode, Boolean onlyProducts) {
        String itemCode = null;
        boolean isFound = false;
        if (barcode_data != null && barcode_data.size() > 0 && barcode != null) {
            for (ItemBarcodesJson bitem : barcode_data) {
                if (bitem != null) {
                    if (bitem.ItemBarcodes != null && bitem.ItemBarcodes.size() > 0) {
                        if (onlyProducts == null || onlyProducts) {
                            for (String bc : bitem.ItemBarcodes) {
                                if (bc != null && bc.equals(barcode)) {
                                    isFound = true;
                                    itemCode = bitem.ItemCode;
                                }
                            }
                        }
                    }
                    if (bitem.ItemAvailabilityLots != null && bitem.ItemAvailabilityLots.size() > 0 && !isFound) {
                        if (onlyProducts == null || !onlyProducts) {
                            for (LotModel lm : bitem.ItemAvailabilityLots) {
                                if (lm != null && lm.LotBarcode != null && lm.LotBarcode.equals(barcode)) {
                                    isFound = true;
                                    itemCode = bitem.ItemCode;
                                }
                            }
                        }
                    }
                }
                if (isFound) {
                    break;
                }
            }
        }
        return itemCode;
    }

    /**
     * Matches like GetItemCodeByBarcode with both kinds checked, then returns the first order line
     * with that item code; it returns null when nothing matches or the item is not on the order.
     */
    public OrderLineJson GetItemByBarcode(String barcode) {
        OrderLineJson item = null;
        String itemCode = null;
        boolean isFound = false;
        if (barcode_data != null && barcode_data.size() > 0 && barcode != null) {
            for (ItemBarcodesJson bitem : barcode_data) {
                if (bitem != null) {
                    if (bitem.ItemBarcodes != null && bitem.ItemBarcodes.size() > 0) {
                        for (String bc : bitem.ItemBarcodes) {
                            if (bc != null && bc.equals(barcode)) {
                                isFound = true;
                                itemCode = bitem.ItemCode;
                            }
                        }
                    }
                    if (bitem.ItemAvailabilityLots != null && bitem.ItemAvailabilityLots.size() > 0 && !isFound) {
                        for (LotModel lm : bitem.ItemAvailabilityLots) {
                            if (lm != null && lm.LotBarcode != null && lm.LotBarcode.equals(barcode)) {
                                isFound = true;
                                itemCode = bitem.ItemCode;
                            }
                        }
                    }
                }
                if (isFound) {
                    break;
                }
            }
            if (isFound && data != null && data.OrderData != null && data.OrderData.size() > 0) {
                for (OrderLineJson i : data.OrderData) {
                    if (i != null && i.ItemCode != null && i.ItemCode.equals(itemCode)) {
                        item = i;
                        break;
                    }
                }
            }
        }
        return item;
    }

    /**
     * Needs data to be set, since it reads data.OrderStatus to lay out open and closed orders
     * differently.
     */
    public void GrabControls() {
        rlLeftScreen = findViewById(R.id.rlLeft);
        rlRightScreen = findViewById(R.id.rlRight);

        showHideButton = findViewById(R.id.showhideBtn);
        showHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IncreaseLeftMenu();
            }
        });

        lLeft = findViewById(R.id.imgLLeft);
        lRight = findViewById(R.id.imgLRight);
        rRight = findViewById(R.id.imgRRight);
        txtOrderCode = findViewById(R.id.txtOrderCode);
        txtClientCode = findViewById(R.id.txtClientCode);
        txtQuantity = findViewById(R.id.txtTotalQuantity);
        txtFinalQuantity = findViewById(R.id.txtFinalQty);
        listOrderItems = findViewById(R.id.listInitOrders);
        listFinalOrderItems = findViewById(R.id.listFinalOrders);
        imgBack = findViewById(R.id.imgBack);
        etxtItem = findViewById(R.id.etxtItem);
        btnCloseOrder = findViewById(R.id.btnCloseOrder);
        btnPrintOrder = findViewById(R.id.btnPrintOrder);
        btnPrintOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintOrder();
            }
        });
        // A closed order (status not 0) hides close, shows print and gives the scanned list a 100
        // pixel bottom margin; a layout-params type other than margin params is silently skipped.
        if (data.OrderStatus != 0) {
            btnCloseOrder.setVisibility(View.GONE);
            btnPrintOrder.setVisibility(View.VISIBLE);
            try {
                ViewGroup.MarginLayoutParams ml =
                        (ViewGroup.MarginLayoutParams) listFinalOrderItems.getLayoutParams();


                ml.setMargins(0, 0, 0, 100);
            } catch (Exception ex) {
            }

        }
        try {
            CommentsHolder = findViewById(R.id.KolanumberCommentsHolder);
            KolanumberCommentstxt = findViewById(R.id.kollanumberCommentstxt);
            // The box-number and comments line is shown only for closed orders;
            // CheckCurrentQuantity fills it.
            if (data.OrderStatus != 0) {
                CommentsHolder.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
        llFinalOrderHeader = findViewById(R.id.llFinalOrderHeader);
        txtscanBarCode = findViewById(R.id.scanBarcodeTextView);

        // Only onTextChanged acts: any non-empty text starts a lookup.
        txtscanBarCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                    checkForScanBarcode();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both lRight and rRight toggle the panels through IncreaseLeftMenu; lRight starts hidden and
     * IncreaseLeftMenu shows it when moving to STATE_LEFT_A.
     */
    public void ConfigureControls() {
        lLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lRight.setVisibility(View.INVISIBLE);
        lRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IncreaseLeftMenu();
            }
        });

        rRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IncreaseLeftMenu();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etxtItem.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etxtItem.setImeActionLabel("Εισαγωγή", EditorInfo.IME_ACTION_DONE);
        etxtItem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
        btnCloseOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no other order code, so an empty scan list only shows an error toast.
                CloseOrderHandler(null,false);
            }
        });
    }

    /**
     * Adds up ItemQty over fData and compares the sum with data.GetTotalQuantity(); an empty fData
     * skips the comparison.
     */
    public void CheckCloseOrderAll() {
        if (fData != null && fData.size() > 0) {
            float qty = 0;
            for (FinalOrderLineItem fi : fData) {
                qty = qty + fi.ItemQty;
            }
            if (qty >= data.GetTotalQuantity()) {

                Runnable act = new Runnable() {
                    @Override
                    public void run() {
                        CloseOrderTask cot = new CloseOrderTask(AppSession._config.getUserCode(), data.OrderCode);
                        cot.execute();
                    }
                };
            }
        }
    }
    /**
     * Asks for confirmation first; Yes starts PrintOrderTask with type 0.
     */
    public void PrintOrder() {
        Runnable print = new Runnable() {
            @Override
            public void run() {
                PrintOrderTask cot = new PrintOrderTask(AppSession._config.getUserCode(), data.OrderCode, 0);
                cot.execute();
            }
        };
        UtilFuncs.ShowYesNoDialog_Yes_first(this,"Ειδοποίηση","Θέλετε να εκτυπώσετε την  παραγγελία;",print,null);
    }
    /**
     * The text is passed where SendPrinterTask expects an order code, so it reaches
     * Services.Print_CloseOrder along with type and copies.
     */
    public void SetToPrinter(String str,int type,int copies){
        SendPrinterTask cot = new SendPrinterTask(AppSession._config.getUserCode(), str, type,copies);
        cot.execute();
    }


    /**
     * o_code is a scanned barcode of another order, or null when closing this one. With nothing
     * scanned and an o_code, the screen returns RESULT_OK with that code as "order_code" to the
     * activity that started it for a result, and finishes.
     */
    public void CloseOrderHandler(final String o_code,boolean ShowAll) {
        Runnable noActionClose = null;
        if(o_code!=null && !o_code.equals("")){
                 noActionClose = new Runnable() {
                    @Override
                    public void run() {
                        Intent res = new Intent();
                        res.putExtra("order_code", o_code);
                        setResult(RESULT_OK, res);
                        finish();
                    }
                };
            }

        if (fData != null && fData.size() > 0) {
            // The close is not run here. A CloseOrderTask is built and handed to a new KolaDialog.
            // The three-argument form stores o_code and leaves SendOrderClosed.OrderCodeToPrint
            // unchanged. The two-argument form sets it to this order's code.
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if(o_code!=null && !o_code.equals("")){
                        CloseOrderTask cot = new CloseOrderTask(AppSession._config.getUserCode(), data.OrderCode, o_code);
                        kolaDialog = new KolaDialog(SendOrderDetailsActivity.this,o_code,data.OrderCode,cot);
                    }

                    else{
                        CloseOrderTask cot = new CloseOrderTask(AppSession._config.getUserCode(), data.OrderCode);
                        kolaDialog = new KolaDialog(SendOrderDetailsActivity.this,o_code,data.OrderCode,cot);
                    }
                }
            };
            float qty = 0;
            for (FinalOrderLineItem fi : fData) {
                qty = qty + fi.ItemQty;
            }

            // The order counts as complete only if two things hold. There must be at least as many
            // scanned lines as order lines. For each order line, the scanned lines of its item code
            // must add up to at least its quantity: 10 ordered, scanned as 6 + 4, is complete.
            boolean ordershouldClose = true;
            // Copies the order lines; a null OrderData throws in the loop and leaves the copy
            // empty.
            List<OrderLineJson> products = new ArrayList<OrderLineJson>();
            try
            {
                for(OrderLineJson oi : data.OrderData)
                {
                    products.add(oi);
                }
            }
            catch (Exception ex)
            {

            }
            int size = products.size();
            int size1 = fData.size();

            try{
                // Fewer scanned lines than order lines fails the check even when the summed
                // quantities are enough.
                if(size>size1)
                {
                    ordershouldClose = false;
                }
                for(OrderLineJson oi : products){
                    float finalqty= 0;
                    for(FinalOrderLineItem fi : fData){
                        if(fi.ItemCode.equals(oi.ItemCode)){
                            finalqty = finalqty + fi.ItemQty;
                        }
                    }
                    if(finalqty<oi.ItemQty) {
                        ordershouldClose=false;
                        break;
                    }
                }
            }catch (Exception ex)
            {
                // Any exception counts as short, for example a scanned line with a null ItemCode.
                ordershouldClose = false;
            }

            // When the order is short and isAllowUnderReceive() is true, the user can confirm and
            // close anyway. When it is false, only a toast is shown and the order stays open. With
            // no config, nothing happens.
            if(!ordershouldClose) {
                if (AppSession._config != null) {
                    if (AppSession._config.isAllowUnderReceive()) {
                        UtilFuncs.ShowYesNoDialog_Yes_first(this, "Ειδοποίηση", "Δεν έχετε συλλέξει όλη τη ποσότητα, είσαστε σίγουροι ότι θέλετε να κλείσετε τη παραγγελία;",
                                r, null);
                    } else {
                        UtilFuncs.PrintToast(this, "Δεν έχετε συλλέξει όλη την ποσότητα", true);
                    }
                }

            }else{
                // A complete order goes straight to the KolaDialog step with no confirmation.
                r.run();
            }
        } else if(noActionClose!=null) {
                noActionClose.run();
            } else {
                UtilFuncs.PrintErrorToast(this, "Δεν έχετε επιλέξει προϊόντα", false);
            }

    }



    /**
     * Bundles an order line, a maximum and a list position; GetLotsForItem reads the line's
     * ItemCode when it is built.
     */
    private class LotInput {
        public OrderLineJson line;
        public float MaxVal;
        public int position;
    }

    /**
     * Fetches the lots of one item in the background; a null result shows a connection error
     * toast, and any other result only hides the progress dialog.
     */
    private class GetLotsForItem extends AsyncTask<Void, Void, ArrayList<LotModel>> {
        private LotInput li;
        private String item;

        public GetLotsForItem(LotInput _li) {
            li = _li;
            item = _li.line.ItemCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(SendOrderDetailsActivity.this, "Λήψη παρτίδων...");
        }

        @Override
        protected void onPostExecute(ArrayList<LotModel> scanItemJsons) {
            super.onPostExecute(scanItemJsons);
            UtilFuncs.hideProgressDialog();
            if (scanItemJsons == null) {
                UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!", false);
            }
        }

        @Override
        protected ArrayList<LotModel> doInBackground(Void... params) {
            return ServicesSend.GET_LotsForItem(item);
        }
    }

    /**
     * The loader flag controls only whether the progress dialog is shown; it is hidden in every
     * case. A non-null result replaces the scanned lines through BindItems.
     */
    private class GetScannedItems extends AsyncTask<Void, Void, ArrayList<FinalOrderLineItem>> {
        private String order_code = "";
        private boolean hasLoader = false;

        public GetScannedItems(String o_code, boolean loader) {
            order_code = o_code;
            hasLoader = loader;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (hasLoader) {
                UtilFuncs.showProgressDialog(SendOrderDetailsActivity.this, "Λήψη σκαναρισμένων προϊόντων...");
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FinalOrderLineItem> scanItemJsons) {
            super.onPostExecute(scanItemJsons);
            UtilFuncs.hideProgressDialog();
            if (scanItemJsons == null) {
                UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!", false);
            } else {
                BindItems(scanItemJsons);
            }
        }

        @Override
        protected ArrayList<FinalOrderLineItem> doInBackground(Void... params) {
            return ServicesSend.GET_ScannedItemsInOrder(order_code);
        }
    }

    /**
     * Each run posts the close with a box number and comments taken from the execute arguments,
     * not from the constructor fields.
     */
    public class CloseOrderTask extends AsyncTask<String, Void, OpStatusJson> {
        private String ScanUser;
        private String OrderCode;
        private String newOrderCode;
        private int kolanumber;

        public CloseOrderTask(String scanUser, String orderCode) {
            ScanUser = scanUser;
            OrderCode = orderCode;
            // Records the order code in SendOrderClosed.OrderCodeToPrint as soon as the task is
            // built, before any close has run.
            SendOrderClosed.OrderCodeToPrint = orderCode;
        }

        public CloseOrderTask(String scanUser, String orderCode, String nOrderCode) {
            ScanUser = scanUser;
            OrderCode = orderCode;
            newOrderCode = nOrderCode;
        }

        public CloseOrderTask(String scanUser, String orderCode, int kolanumber) {
            ScanUser = scanUser;
            OrderCode = orderCode;
            SendOrderClosed.OrderCodeToPrint = orderCode;
            this.kolanumber = kolanumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(SendOrderDetailsActivity.this, "Κλεισιμο παραγγελίας...");
        }

        @Override
        protected void onPostExecute(OpStatusJson opStatus) {
            super.onPostExecute(opStatus);
            UtilFuncs.hideProgressDialog();
            // On "OK" the close button is replaced by the print button; any other status shows an
            // error dialog, and null shows a connection toast.
            if (opStatus != null) {
                if (opStatus.Status != null && opStatus.Status.equals("OK")) {
                    UtilFuncs.PrintToast(SendOrderDetailsActivity.this, "Η παραγγελία έκλεισε με επιτυχία!", true);
                    btnCloseOrder.setVisibility(View.GONE);
                    btnPrintOrder.setVisibility(View.VISIBLE);
                } else {
                    UtilFuncs.showMessageWithOkButton(SendOrderDetailsActivity.this, "Σφάλμα", "Πρόβλημα κατα το κλείσιμο της παραγγελίας");
                }
            } else {
                UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο", false);
            }
        }

        @Override
        protected OpStatusJson doInBackground(String... params) {
            // params[0] must parse as an int and params[1] holds the comments. execute("3",
            // "note") sends 3 and "note". execute("x", "note") sends 0 and "", because the parse
            // fails before the comments are read. execute() sends 0 and "".
            int kolanumber = 0;
            String Comments = "";
            try {
                kolanumber = Integer.parseInt(params[0]);
                Comments = params[1];
            } catch (Exception ex) {

            }
            return ServicesSend.GET_CloseOrder(OrderCode, ScanUser, kolanumber, Comments);
        }
    }
    /**
     * The progress dialog shown here is hidden by SendPrinterTask, which this task starts when
     * details are returned, and here when they are not.
     */
    private class PrintOrderTask extends AsyncTask<Void, Void, OpStatusJson> {
        private String ScanUser;
        private String OrderCode;
        private String newOrderCode;
        private Integer Type;

        public PrintOrderTask(String scanUser, String orderCode,int type) {
            ScanUser = scanUser;
            OrderCode = orderCode;
            Type = type;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(SendOrderDetailsActivity.this, "Εκτύπωση παραγγελίας...");
        }

        /**
         * Details in the reply go to the printer through SetToPrinter with the reply's copies when
         * positive, else 0; the progress dialog stays up for SendPrinterTask to hide.
         */
        @Override
        protected void onPostExecute(OpStatusJson opStatus) {
            super.onPostExecute(opStatus);
            if (opStatus != null) {
                if (opStatus.details != null && !opStatus.details.isEmpty()) {
                        if(opStatus.copies!=null && opStatus.copies > 0){
                            SetToPrinter(opStatus.details,1,opStatus.copies);
                        }else{
                            SetToPrinter(opStatus.details,1,0);
                        }

                } else {
                    UtilFuncs.hideProgressDialog();
                    UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Πρόβλημα κατα το εκτύπωση της παραγγελίας", false);
                }
            } else {
                UtilFuncs.hideProgressDialog();
                UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Υπήρξε πρόβλημα κατα την εκτύπωση!", false);
            }
        }

        /**
         * Requests the print with zero copies; the copy count comes back in the reply.
         */
        @Override
        protected OpStatusJson doInBackground(Void... params) {
            return Services.Print_CloseOrder(OrderCode,Type,0);
        }
    }
    /**
     * Second step of printing; OrderCode here carries the details text passed in by SetToPrinter.
     */
    private class SendPrinterTask extends AsyncTask<Void, Void, OpStatusJson> {
        private String ScanUser;
        private String OrderCode;
        private String newOrderCode;
        private Integer Type;
        private Integer Copies;

        public SendPrinterTask(String scanUser, String orderCode,Integer type,Integer copies) {
            ScanUser = scanUser;
            OrderCode = orderCode;
            Type = type;
            Copies = copies;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(OpStatusJson opStatus) {
            // Hides the progress dialog that PrintOrderTask opened; only status "OK" counts as
            // printed.
            super.onPostExecute(opStatus);
            UtilFuncs.hideProgressDialog();
            if (opStatus != null) {
                if (opStatus.Status != null && opStatus.Status.equals("OK")) {
                    UtilFuncs.PrintToast(SendOrderDetailsActivity.this, "Η παραγγελία εκτυπώθηκε με επιτυχία!", true);
                }else{
                    UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Υπήρξε Πρόβλημα κατα την εκτύπωσης της παραγγελίας", false);
                }
            } else {
                UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Υπήρξε Πρόβλημα κατα την εκτύπωση!", false);
            }
        }

        @Override
        protected OpStatusJson doInBackground(Void... params) {
            return Services.Print_CloseOrder(OrderCode,Type,Copies);
        }
    }

    /**
     * Deletes one scanned line by its ScanID; an "OK" reply with CartData replaces the whole
     * scanned list.
     */
    private class DeleteItemTask extends AsyncTask<Void, Void, OpStatusCartJson> {
        public int ScanID;

        public DeleteItemTask(int ScanID) {
            this.ScanID = ScanID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(SendOrderDetailsActivity.this, "Διαγραφή προϊόντος...");
        }

        @Override
        protected void onPostExecute(OpStatusCartJson opStatus) {
            super.onPostExecute(opStatus);
            UtilFuncs.hideProgressDialog();
            if (opStatus != null) {
                if (opStatus.Status != null && opStatus.Status.equals("OK")) {
                    // An "OK" reply without CartData leaves the displayed lines unchanged.
                    if (opStatus.CartData != null) {
                        BindItems(opStatus.CartData);
                    }
                } else {
                    UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Πρόβλημα κατα την εισαγωγή του προϊόντος στο σύστημα", false);
                }
            } else {
                UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο", false);
            }
        }

        @Override
        protected OpStatusCartJson doInBackground(Void... params) {
            return ServicesSend.GET_DeleteItemInOrder(ScanID, true);
        }
    }

    /**
     * Gives ObjectAnimator a "weight" property: the animator finds setWeight and getWeight by that
     * name through reflection. The wrapped view must be a LinearLayout child, or the constructor
     * throws.
     */
    public class ViewWeightAnimationWrapper {
        private View view;

        public ViewWeightAnimationWrapper(View view) {
            if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams))
                throw new IllegalArgumentException("The view should have LinearLayout as parent");

            this.view = view;
        }

        public void setWeight(float weight) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = weight;
            // Changing the weight field alone does not trigger a new layout, so the parent is
            // asked to lay out again on each animation frame.
            view.getParent().requestLayout();
        }

        public float getWeight() {
            return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
        }
    }


    /**
     * Moves STATE_NO_LEFT to STATE_LEFT_A (weights 52:48) and STATE_LEFT_A to STATE_LEFT_B
     * (0:100). STATE_LEFT_B goes through DecreaseLeftMenu back to STATE_LEFT_A. Starting from
     * STATE_LEFT_A, repeated calls therefore alternate between STATE_LEFT_A and STATE_LEFT_B.
     */
    public void IncreaseLeftMenu() {
        if (ActiveState == STATE_NO_LEFT) {
            ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(rlLeftScreen);
            ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper,
                    "weight",
                    animationWrapper.getWeight(),
                    52.0f);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            ViewWeightAnimationWrapper animationWrapper2 = new ViewWeightAnimationWrapper(rlRightScreen);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationWrapper2,
                    "weight",
                    animationWrapper.getWeight(),
                    48.0f);
            anim2.setDuration(ANIM_DURATION);
            anim2.start();


            // Only the change to STATE_LEFT_A shows lRight; the change to STATE_LEFT_B hides both
            // arrows.
            rRight.setVisibility(View.GONE);
            lRight.setVisibility(View.VISIBLE);

            ActiveState = STATE_LEFT_A;
        } else if (ActiveState == STATE_LEFT_A) {
            ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(rlLeftScreen);
            ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper,
                    "weight",
                    animationWrapper.getWeight(),
                    0.0f);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            ViewWeightAnimationWrapper animationWrapper2 = new ViewWeightAnimationWrapper(rlRightScreen);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationWrapper2,
                    "weight",
                    animationWrapper.getWeight(),
                    100.0f);
            anim2.setDuration(ANIM_DURATION);
            anim2.start();


            rRight.setVisibility(View.GONE);
            lRight.setVisibility(View.GONE);

            ActiveState = STATE_LEFT_B;
        } else DecreaseLeftMenu();

    }

    /**
     * Moves STATE_LEFT_A to STATE_NO_LEFT (left 100, right 0) and STATE_LEFT_B to STATE_LEFT_A
     * (52:48); in STATE_NO_LEFT it does nothing. Arrow visibility is not changed here.
     */
    public void DecreaseLeftMenu() {
        if (ActiveState == STATE_LEFT_A) {
            ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(rlLeftScreen);
            ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper,
                    "weight",
                    animationWrapper.getWeight(),
                    100.0f);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            ViewWeightAnimationWrapper animationWrapper2 = new ViewWeightAnimationWrapper(rlRightScreen);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationWrapper2,
                    "weight",
                    animationWrapper.getWeight(),
                    0.0f);
            anim2.setDuration(ANIM_DURATION);
            anim2.start();

            ActiveState = STATE_NO_LEFT;
        } else if (ActiveState == STATE_LEFT_B) {
            ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(rlLeftScreen);
            ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper,
                    "weight",
                    animationWrapper.getWeight(),
                    52.0f);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            ViewWeightAnimationWrapper animationWrapper2 = new ViewWeightAnimationWrapper(rlRightScreen);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationWrapper2,
                    "weight",
                    animationWrapper.getWeight(),
                    48.0f);
            anim2.setDuration(ANIM_DURATION);
            anim2.start();

            ActiveState = STATE_LEFT_A;
        }

    }

    /**
     * Fills the header and builds both adapters. The total is the float sum of every line's
     * ItemQty, shown as text: lines of 2, 5 and 1 give "8.0". With no lines it shows "0".
     */
    public void BindBasicData(OrderEntryJson d) {
        if (d != null) {

            String code = "-";

            if (d.OrderCode != null) {
                code = d.OrderCode;
            }

            String client = "-";

            if (d.ClientName != null) {
                client = d.ClientName;
            }

            String ttlQty = "0";

            if (d.OrderData != null && d.OrderData.size() > 0) {
                float ttlQtyF = 0.0f;

                for (OrderLineJson ol : d.OrderData) {
                    ttlQtyF += ol.ItemQty;
                }

                ttlQty = String.valueOf(ttlQtyF);
            }
            txtOrderCode.setText("Κωδ:  " + code); //Order code
            txtClientCode.setText("Πελ.:  " + client); //Client name
            txtQuantity.setText("Ποσότητα:  " + ttlQty); // Quantity

            iola = new SendInitOrderLineAdapter_send(d.OrderData, this, fData);
            listOrderItems.setAdapter(iola);

            fola = new SendFinalOrderLineAdapter2(fData, this);
            listFinalOrderItems.setAdapter(fola);


            // A tap opens the line through the first barcode_data entry for its item, with
            // quantity 0, no lot, and the order line ID; nothing happens until the first pass has
            // filled barcode_data or if the item is missing from it.
            listOrderItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String it_code = SendOrderDetailsActivity.this.data.OrderData.get(position).ItemCode;
                    int i = SendOrderDetailsActivity.this.data.OrderData.get(position).ScannedQuantityException;
                    if (it_code != null && SendOrderDetailsActivity.this.barcode_data.size() > 0) {
                        for (ItemBarcodesJson ib : SendOrderDetailsActivity.this.barcode_data) {
                            if (ib != null && ib.ItemCode != null && ib.ItemCode.equals(it_code)) {
                                OpenProductByPos(position, ib.ItemAvailabilityLots, 0, null, true, i);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the summed scanned quantity, or "-" when there are no scanned lines. The comments line
     * uses the first scanned line whose Kollanumber is not 0, or the first line if none has one.
     * Errors while filling it, such as a missing comments view, are ignored.
     */
    public void CheckCurrentQuantity() {
        if (fData != null && fData.size() > 0) {
            float qty = 0;
            for (FinalOrderLineItem fi : fData) {
                qty = qty + fi.ItemQty;
            }
            txtFinalQuantity.setText(String.valueOf(qty));
            try {
                FinalOrderLineItem item = fData.get(0);

                for (int i = 0; i < fData.size(); i++) {
                    if(fData.get(i).Kollanumber!=0)
                    {
                        item=fData.get(i);
                        break;
                    }
                }
                String strcomments = "Κόλα: " + item.Kollanumber + "\nΣχόλια: " + item.Comments;
                KolanumberCommentstxt.setText(strcomments);
            } catch (Exception ex) {

            }
        } else {
            txtFinalQuantity.setText("-");
        }
    }

    /**
     * Every event returns true, so this screen treats them all as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For commands only
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter on an open order starts the close check, as the close button does.
            if(data.OrderStatus == 0){
                CloseOrderHandler(null,false);
            }
        }
        // For characters only
        else if (event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_UP ||
                (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU)) {
            // Every key except Back and Menu is consumed without reaching super: key-down events
            // add their Unicode character to lastRecText, and key-up events are dropped. Only Back
            // and Menu reach super.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (lastRecText == null)
                    lastRecText = "";
                lastRecText += (char) event.getUnicodeChar();
            }
        }
        // For the rest of stuff (physical keyboard)
        else super.dispatchKeyEvent(event);
        return true;
    }

    /**
     * Scanning this order's own barcode starts the close check; the return value tells whether the
     * barcode matched.
     */
    public boolean ScannedOrderCodeHandler(String barcode) {
        boolean res = false;
        if (barcode != null && data != null && data.OrderBarcode != null && data.OrderBarcode.equals(barcode)) {
            CloseOrderHandler(null,false);
            res = true;
        }
        return res;
    }

    /**
     * Matches against all orders in AppSession._orders, which may include this one, and passes the
     * scanned barcode on as the other order code.
     */
    public boolean ScannedAnotherOrderCodeHandler(String barcode) {
        boolean res = false;
        if ( AppSession._orders != null && AppSession._orders.data != null &&
                barcode != null) {
            ArrayList<OrderEntryJson> ds = AppSession._orders.data;
            for (OrderEntryJson o : ds) {
                if (o != null && o.OrderBarcode != null && o.OrderBarcode.equals(barcode)) {
                    CloseOrderHandler(barcode,false);
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Same match as ScannedOrderCodeHandler but defers the close to the returned Runnable; null
     * means no match.
     */
    public Runnable GetScannedOrderCodeRunnable(String barcode) {
        Runnable res = null;
        if (barcode != null && data != null && data.OrderBarcode != null && data.OrderBarcode.equals(barcode)) {
            res = new Runnable() {
                public void run() {
                    CloseOrderHandler(null,false);
                }
            };
        }
        return res;
    }

    /**
     * Same match as ScannedAnotherOrderCodeHandler, with the close deferred to the returned
     * Runnable; null when no order matches.
     */
    public Runnable GetScannedAnotherOrderCodeRunnable(String barcode) {
        if (AppSession._orders != null && AppSession._orders.data != null &&
                barcode != null) {
            ArrayList<OrderEntryJson> ds = AppSession._orders.data;
            for (OrderEntryJson o : ds) {
                if (o != null && o.OrderBarcode != null && o.OrderBarcode.equals(barcode)) {
                    return new Runnable() {
                        public void run() {
                            CloseOrderHandler(barcode,false);
                        }
                    };
                }
            }
        }
        return null;

    }

    /**
     * Counts lot entries across all items whose LotBarcode equals the barcode; two items each
     * holding such a lot give 2. onlyProducts true always gives 0.
     */
    public int IsMultiLots(String barcode, Boolean onlyProducts) {
        int occurs = 0;
        if (barcode_data != null && barcode_data.size() > 0 && barcode != null) {
            for (ItemBarcodesJson bitem : barcode_data) {
                if (bitem != null) {
                    if (bitem.ItemAvailabilityLots != null && bitem.ItemAvailabilityLots.size() > 0) {
                        if (onlyProducts == null || !onlyProducts) {
                            for (LotModel lm : bitem.ItemAvailabilityLots) {
                                if (lm != null && lm.LotBarcode != null && lm.LotBarcode.equals(barcode)) {
                                    occurs += 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        return occurs;
    }


    /**
     * Builds the URL by putting the order code, type and copies in place of the XXXX, YYYY and
     * ZZZZ markers, and posts it on a new Volley queue. Both callbacks hide the progress dialog,
     * stop the queue and hide the keyboard; type 0 and other types show different success toasts.
     */
    public void PrintItemVolley(final String OrderCode, final int Type, final int Copies) {


        UtilFuncs.showProgressDialog(this, "Εκτύπωση προϊόντος...");
        try {

            requestQueue = Volley.newRequestQueue(this);
            String url = URLs.APIBaseURL + URLs.PrintBoxPalet.replace("XXXX", String.valueOf(OrderCode)).replace("YYYY", String.valueOf(Type)).replace("ZZZZ", String.valueOf(Copies));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            UtilFuncs.hideProgressDialog();

                            if(Type == 0){
                                UtilFuncs.PrintToast(SendOrderDetailsActivity.this, "Το αίτημα σας καταχωρήθηκε! " +Copies+ " εκτυπώσεις κιβωτίου ετοιμάζονται! Η παραγγελία σας έχει κλείσει με επιτυχία!", true);
                            }else{
                                UtilFuncs.PrintToast(SendOrderDetailsActivity.this, "Το αίτημα σας καταχωρήθηκε! " +Copies+ " εκτυπώσεις παλέτας ετοιμάζονται! Η παραγγελία σας έχει κλείσει με επιτυχία!", true);

                            }

                            requestQueue.stop();
                            hideKeyboard();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    UtilFuncs.hideProgressDialog();
                    UtilFuncs.PrintErrorToast(SendOrderDetailsActivity.this, "Η παραγγελία σας έχει κλείσει με επιτυχία. Ωστόσο υπήρξε καποιο πρόβλημα κατα την καταχώρηση του αιτήματος εκτύπωσης!", true);

                    requestQueue.stop();
                    hideKeyboard();
                }
            });

            // A retry maximum of -1 makes Volley's retry check fail on the first error, so a
            // failed request is never repeated.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            if (requestQueue != null) {
                requestQueue.add(stringRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Sets the same always-hidden soft input mode that onCreate applies.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


}
