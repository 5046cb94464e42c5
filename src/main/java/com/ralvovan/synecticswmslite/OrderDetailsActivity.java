/*
 * Runs the screen for working through one order. The order's lines are listed on the left and its
 * scanned lines on the right, and the widths of the two panels move between three states. onCreate
 * reads the order from the "data" extra, registers the screen in AppSession._active_order and
 * binds the views. It then starts a background thread that loads barcode and lot data, loads the
 * scanned lines once, and checks every 10 seconds that this user still holds the order. Scanner
 * key events restart a poll that passes the text in scanBarcode to OpenProductByBarcode, which
 * opens a LotDialog for the matching order line. CloseOrderHandler compares the scanned total with
 * the order total before CloseOrderTask asks the server to close the order.
 */
package com.ralvovan.synecticswmslite;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.ralvovan.synecticswmslite.StaticMethods.ProgramaticalAppConstants;
import com.ralvovan.synecticswmslite.adapters.FinalOrderLineAdapter;
import com.ralvovan.synecticswmslite.adapters.InitOrderLineAdapter;
import com.ralvovan.synecticswmslite.dialogs.LotDialog;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.json.ItemBarcodesJson;
import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.json.OrderLineJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusCartJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusJson;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.models.LotModel;
import com.ralvovan.synecticswmslite.network.Services;
import com.ralvovan.synecticswmslite.network.URLs;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

import java.util.ArrayList;

public class OrderDetailsActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this screen; resetDeleteList removes entries
     * from it by lot.
     */
    public static ArrayList<FinalOrderLineItem> itemToRemove;
    /**
     * Panel states, as left/right layout weights: STATE_NO_LEFT is 100/0, STATE_LEFT_A is 55/45
     * and STATE_LEFT_B is 0/100, as IncreaseLeftMenu and DecreaseLeftMenu set them.
     */
    private static final int STATE_NO_LEFT = 0;
    private static final int STATE_LEFT_A = 1;
    private static final int STATE_LEFT_B = 2;
    /**
     * Milliseconds for each weight animation, as passed to ObjectAnimator.setDuration.
     */
    private static final int ANIM_DURATION = 130;
    /**
     * The screen needs the "data" extra, because GrabControls, the ownership poll and the close
     * paths read this field without checking for null.
     */
    public OrderEntryJson data;
    /**
     * The poll thread replaces this list with a new one rather than changing it in place, and the
     * barcode lookups read it on the UI thread.
     */
    public ArrayList<ItemBarcodesJson> barcode_data;
    TextView txtOrderCode;
    TextView txtSupplier;
    TextView txtSupplierCode;
    TextView txtFinalQuantity;
    Button btnCloseOrder;
    ImageView lLeft;
    ImageView lRight;
    ImageView rRight;
    ListView listOrderItems;
    ListView listFinalOrderItems;
    ImageView imgBack;
    EditText etxtItem;
    RelativeLayout rlLeftScreen;
    RelativeLayout rlRightScreen;
    private EditText scanBarcode;
    private Button showHideButton;
    RequestQueue requestQueue;
    /**
     * True for about one second after a lot dialog opens, so that repeated triggers in that time
     * do not open another dialog.
     */
    boolean debouncer = false;
    /**
     * When set and lot-managed (LotMgmt == 1), the poll thread pushes refreshed lots for its item
     * into it.
     */
    public LotDialog ld = null;
    /**
     * Both adapters are created in BindBasicData and both read fData, so BindItems notifies both
     * of them.
     */
    public InitOrderLineAdapter iola;
    public FinalOrderLineAdapter fola;
    /**
     * Holds the scanned lines. It is only changed in place (clear/addAll), because both adapters
     * keep this same list reference.
     */
    private ArrayList<FinalOrderLineItem> fData;
    /**
     * Starts in STATE_LEFT_A, so the first IncreaseLeftMenu call moves to STATE_LEFT_B.
     */
    private int ActiveState = STATE_LEFT_A;
    /**
     * Set in onStart and cleared only in onDestroy. The ownership poll shows its closing message
     * only while this is true.
     */
    private boolean isActivityRunning = false;
    /**
     * The current scan poll thread. It is replaced on each scanner trigger, because a Thread can
     * be started only once.
     */
    private Thread timer;
    // the ownership poll, interrupted at destroy
    private Thread userCheck;
    // the scan poll that each trigger runs on a new thread
    private Runnable poll;
    /**
     * dispatchKeyEvent appends the Unicode character of each key-down event that it does not
     * otherwise handle.
     */
    private String lastRecText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(getApplication(), "YOUR_MINT_API_KEY");

        DeviceHandler.setOrientation(this);

        barcode_data = new ArrayList<>();

        // Registers this screen as the active order. GetOrderCode locks the same monitor, so
        // outside readers see a consistent order code.
        synchronized (this) {
            AppSession._active_order = this;
        }

        // The layout must be set before GrabControls, which looks up every view by id.
        setContentView(R.layout.activity_order_details);

        data = null;
        // Without the extra, data stays null.
        if (getIntent().hasExtra("data")) {
            data = (OrderEntryJson) getIntent().getSerializableExtra("data");
        }

        fData = new ArrayList<>();

        // The order matters: GrabControls fills the view fields that ConfigureControls and
        // BindBasicData use, and it reads data.OrderStatus, so data must already be read.
        GrabControls();

        ConfigureControls();

        if (data != null) {
            BindBasicData(data);
        }

        // The poll runs until the server reports this user as INVALID_USER for the order, or the
        // screen is destroyed. A null reply or any other status counts as still valid, so network
        // failures keep the loop going instead of closing the screen.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean UserIsValid;
                boolean IsFirst = true;
                do {

                    // Only the first pass shows the progress dialog. It is hidden once the scanned
                    // lines are bound, after the first load.
                    if (IsFirst) {
                        OrderDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UtilFuncs.showProgressDialog(OrderDetailsActivity.this, "Παρακαλώ περιμένετε...");
                            }
                        });
                    }

                    // Barcode and lot data are fetched only when the order has lot items;
                    // otherwise barcode_data keeps its current contents.
                    ArrayList<String> lot_items = data.GetLotItems();
                    if (lot_items != null && lot_items.size() > 0) {
                        final ArrayList<ItemBarcodesJson> bar_data = Services.GET_LotsAndCodesForItems(lot_items, data.OrderGID);
                        if (bar_data != null && bar_data.size() > 0) {
                            // An empty or null reply keeps the previous data, so a failed refresh
                            // does not wipe out barcode lookups.
                            barcode_data = bar_data;

                            // When a lot-managed dialog is open, the refreshed lots for its item
                            // are found by item code and pushed to it.
                            if (ld != null && ld.inputData != null && ld.inputData.LotMgmt != null && ld.inputData.LotMgmt == 1 && barcode_data != null) {
                                String item = ld.GetItemCode();
                                if (item != null) {
                                    for (final ItemBarcodesJson ibj : barcode_data) {
                                        if (ibj != null && ibj.ItemCode != null && ibj.ItemCode.equals(item)) {
                                            final ArrayList<LotModel> ldata = ibj.ItemAvailabilityLots;
                                            if (ldata != null) {
                                                // UpdateData touches the dialog's views, so it is
                                                // posted to the UI thread. ld is checked again there
                                                // because it may change before the post runs.
                                                OrderDetailsActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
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

                    // The scanned lines are fetched only once. After that, the lists change
                    // through BindItems calls such as DeleteItemTask's result.
                    if (IsFirst) {
                        final ArrayList<FinalOrderLineItem> scan_data = Services.GET_ScannedItemsInOrder(data.OrderGID);
                        OrderDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (scan_data != null) {
                                    BindItems(scan_data);
                                }
                                UtilFuncs.hideProgressDialog();
                            }
                        });
                    }

                    IsFirst = false;

                    try {
                        // Ten seconds between passes. An interrupt from onDestroy ends the sleep
                        // early and is swallowed, so the loop then relies on isDestroyed() to
                        // stop.
                        Thread.sleep(10000);
                    } catch (Exception ignored) {
                    }

                    // Example: a reply with Status "INVALID_USER" ends the loop. A null reply, a
                    // null status or "OK" all keep UserIsValid true, so a network failure never
                    // closes the screen.
                    OpStatusJson o = Services.GET_CheckUserInOrder(data.OrderGID, AppSession._config.getUserCode());
                    if (o == null || o.Status == null || !o.Status.equals("INVALID_USER")) {
                        UserIsValid = true;
                    } else {
                        UserIsValid = false;
                    }
                } while (UserIsValid && !isDestroyed());

                // The check is skipped after onDestroy has cleared the flag, so no dialog is shown
                // on a destroyed screen. Pressing OK finishes the screen.
                if (isActivityRunning) {
                    OrderDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog dialog = UtilFuncs.showMessageWithOkButton(OrderDetailsActivity.this, "Ειδοποίηση", "Εγινε ανάληψη παραγγελίας απο άλλο χρήστη!", new Runnable() {
                                @Override
                                public void run() {
                                    OrderDetailsActivity.this.finish();
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
        });

        t.start();
        // This reference is kept so that onDestroy can interrupt the sleep.
        userCheck = t;

        //Keyboard handling block.
        scanBarcode.setText("");

        // Scanner input lands in scanBarcode. This poll re-checks the field every
        // TIME_TO_RESPOND ms so the whole scanned text is handled in one go rather than one
        // character at a time. It is started only from dispatchKeyEvent.
        poll = new Runnable() {

            @Override

            public void run() {//Wait so we know the scanner has finished entering text
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // Each tick posts checkForScanBarcode to the UI thread, because the
                        // EditText must be read there. The loop ends when checkForScanBarcode
                        // interrupts this thread, which makes sleep throw.
                        Thread.sleep(ProgramaticalAppConstants.TIME_TO_RESPOND);
                        runOnUiThread(new Runnable() {

                            @Override

                            public void run() {

                                checkForScanBarcode();

                            }
                        });
                    }
                } catch (InterruptedException e) {

                }
            }
        };
        // The thread is created but not started, so that timer is never null for the isAlive
        // checks in onDestroy and dispatchKeyEvent.
        timer = new Thread(poll);
    }

    @Override
    protected void onStart() {
        isActivityRunning = true;
        super.onStart();
    }

    private void checkForScanBarcode() {
        // An empty field does nothing, so the poll keeps ticking until text shows up.
        if (!scanBarcode.getText().toString().equals("")) {
            // The poll is stopped first, so only this tick handles the text. The next scanner
            // trigger starts a fresh poll.
            timer.interrupt();
            // The text is copied so the error message can quote it. The field is cleared right
            // after, ready for the next scan.
            String barcodeText = scanBarcode.getText().toString();
            boolean isfound = OpenProductByBarcode(scanBarcode.getText().toString());
            if (!isfound) {
                UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Ο κωδικός που σκανάρατε (" + barcodeText + ") δεν αντιστοιχεί σε παραγγελία!", false);
            }
            scanBarcode.setText("");
        }
    }

    @Override
    protected void onDestroy() {

        // The scanner timer and the ownership poll are stopped and isActivityRunning is cleared so
        // neither thread touches this screen after destroy.
        if (timer.isAlive()) {
            // The scan poll is interrupted only if running, but the ownership poll always is; its
            // sleep then throws and the loop checks isDestroyed().
            timer.interrupt();
        }
        userCheck.interrupt();

        isActivityRunning = false;

        super.onDestroy();
        synchronized (this) {
            // The same lock as in onCreate and GetOrderCode.
            AppSession._active_order = null;
        }
    }

    /**
     * A null list leaves the current lines as they are, but the total label is still recalculated.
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
     * Deletion runs off the UI thread. On an "OK" reply, the server's cart data is rebound through
     * BindItems.
     */
    public void DeleteItem(int ScanID) {
        DeleteItemTask dit = new DeleteItemTask(ScanID);
        dit.execute();
    }

    /**
     * Returns null when there is no order or no order code. It holds the same lock as the
     * registration in onCreate and onDestroy.
     */
    public String GetOrderCode() {
        synchronized (this) {
            String res = null;
            if (data != null && data.OrderCode != null) {
                res = data.OrderCode;
            }
            return res;
        }
    }

    /**
     * Clears the registration at once, before the dialog shows, and finishes the screen when OK is
     * pressed.
     */
    public void IsCancelled() {
        AppSession._active_order = null;
        AlertDialog dialog = UtilFuncs.showMessageWithOkButton(OrderDetailsActivity.this, "Ειδοποίηση", "Η παραγγελία ακυρώθηκε", new Runnable() {
            @Override
            public void run() {
                OrderDetailsActivity.this.finish();
            }
        });
        dialog.show();
    }


    /**
     * pos indexes data.OrderData, which is the same row order the order-line list uses. Quantities
     * already scanned for the line's item code are summed from fData.
     */
    public void OpenProductByPos(int pos, ArrayList<LotModel> lotData, float iQty, String LotBarcode) {
        float maxVal = 0;
        float hasQty = 0;
        if (fData != null && fData.size() > 0) {
            OrderLineJson oj = data.OrderData.get(pos);
            if (oj != null && oj.ItemCode != null) {
                for (FinalOrderLineItem fi : fData) {
                    if (fi != null && fi.ItemCode != null && fi.ItemCode.equals(oj.ItemCode)) {
                        hasQty += fi.ItemQty;
                    }
                }
            }

            // Example: ordered 10, with scanned lines of 4 and 3, gives hasQty 7 and maxVal 3.
            // With nothing scanned for the item, maxVal stays 0 and the dialog still opens.
            if (hasQty > 0)
                maxVal = oj.ItemQty - hasQty;
        }

        // Blocks only when something is already scanned and nothing remains, for example ordered 5
        // and scanned 5 gives maxVal 0. With over-receive allowed, the dialog opens and maxVal may
        // be zero or negative.
        if (hasQty > 0 && maxVal <= 0 && !AppSession._config.isAllowOverReceive()) {
            UtilFuncs.PrintToast(OrderDetailsActivity.this, "Έχετε συλλέξει την απαραίτητη ποσότητα για το συγκεκριμένο προϊόν!", false);
        } else if (!debouncer) {
            LotDialog ld = new LotDialog(OrderDetailsActivity.this, data.OrderData.get(pos), pos, maxVal, lotData, iQty, LotBarcode);
            ld.ShowDialog();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag is set from this worker thread and read on the UI thread in the
                    // else-if above.
                    debouncer = true;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignored) {
                    }
                    debouncer = false;
                }
            });
            t.start();
        }
    }

    /**
     * Each barcode_data entry is checked in turn: first its product barcodes, then its lots'
     * AlternativeLotCode, then their LotBarcode. The search stops at the first entry that matches.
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
                                // A product barcode passes no lot barcode, so
                                // OpenProductByItemCode gives it a preset quantity only for lines
                                // that are not lot-managed.
                                OpenProductByItemCode(bitem.ItemCode, null);
                            }
                        }
                    }
                    if (bitem.ItemAvailabilityLots != null && bitem.ItemAvailabilityLots.size() > 0 && !isFound) {
                        for (LotModel lm : bitem.ItemAvailabilityLots) {
                            // The barcode.length() > 0 check means an empty scan never matches a
                            // lot with an empty code.
                            if (lm != null && lm.AlternativeLotCode != null && lm.AlternativeLotCode.equals(barcode) && barcode.length() > 0) {
                                isFound = true;
                                OpenProductByItemCode(bitem.ItemCode, lm.AlternativeLotCode);
                                break;
                            }
                        }

                        for (LotModel lm : bitem.ItemAvailabilityLots) {
                            if (lm != null && lm.LotBarcode != null && lm.LotBarcode.equals(barcode) && barcode.length() > 0 && !isFound) {
                                isFound = true;
                                OpenProductByItemCode(bitem.ItemCode, lm.LotBarcode);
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
     * Finds the first order line with this item code and presets the dialog quantity. A
     * lot-managed line with a lot barcode gets 1, and a plain line with no lot barcode gets 1.
     * Every other case gets 0.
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
                    } else if (ol.LotMgmt == null || ol.LotMgmt != 1) {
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
                if (it_code != null) {
                    // The dialog opens only if barcode_data has an entry for the item, and it
                    // receives that entry's lots. Before the first barcode load, nothing opens.
                    for (ItemBarcodesJson ib : barcode_data) {
                        if (ib != null && ib.ItemCode != null && ib.ItemCode.equals(it_code)) {
                            OpenProductByPos(ps, ib.ItemAvailabilityLots, iQty, LotBarcode);
                        }
                    }
                }
            }
        }
    }

    /**
     * onlyProducts null searches both kinds of code, true searches product barcodes only and false
     * searches LotBarcode only. AlternativeLotCode is not searched. Returns null when nothing
     * matches.
     */
    public String GetItemCodeByBarcode(String barcode, Boolean onlyProducts) {
        String itemCode = null;
        boolean isFound = false;
        if (barcode_data != null && barcode_data.size() > 0 && barcode != null) {
            for (ItemBarcodesJson bitem : barcode_data) {
                if (bitem != null) {
                    if (bitem.ItemBarcodes != null && bitem.ItemBarcodes.size() > 0 && (onlyProducts == null || onlyProducts)) {
                        for (String bc : bitem.ItemBarcodes) {
                            if (bc != null && bc.equals(barcode)) {
                                isFound = true;
                                itemCode = bitem.ItemCode;
                            }
                        }
                    }
                    if (bitem.ItemAvailabilityLots != null && bitem.ItemAvailabilityLots.size() > 0 && !isFound && (onlyProducts == null || !onlyProducts)) {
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
        }
        return itemCode;
    }

    /**
     * Uses the same product-then-lot search as GetItemCodeByBarcode with both kinds, then maps the
     * item code to the first order line that has it. Returns null if the order has no such line.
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

    public void GrabControls() {
        rlLeftScreen = findViewById(R.id.rlLeft);
        rlRightScreen = findViewById(R.id.rlRight);

        showHideButton = findViewById(R.id.showhideBtn);
        // Cycles the panel state in the same way as the arrow images.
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
        txtSupplier = findViewById(R.id.txtClientCode);
        txtSupplierCode = findViewById(R.id.txtTotalQuantity);
        txtFinalQuantity = findViewById(R.id.txtFinalQty);
        listOrderItems = findViewById(R.id.listInitOrders);
        listFinalOrderItems = findViewById(R.id.listFinalOrders);
        imgBack = findViewById(R.id.imgBack);
        etxtItem = findViewById(R.id.etxtItem);
        btnCloseOrder = findViewById(R.id.btnCloseOrder);
        // Only orders with status 0 keep the close button. dispatchKeyEvent applies the same check
        // to Enter.
        if (data.OrderStatus != 0) {
            btnCloseOrder.setVisibility(View.GONE);
        }
        scanBarcode = findViewById(R.id.scanBarcodeTextView);
    }

    public void ConfigureControls() {
        lLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, whereas imgBack calls finish directly.
                OrderDetailsActivity.this.onBackPressed();
            }
        });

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
                // A null code means the order is closed without a follow-on order to open.
                CloseOrderHandler(null);
            }
        });
    }

    public void CheckCloseOrderAll() {
        if (fData != null && fData.size() > 0) {
            float qty = 0;
            for (FinalOrderLineItem fi : fData) {
                qty += fi.ItemQty;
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
     * o_code is set when a scan names another order. Its code is returned as the "order_code"
     * result so the caller can open that order.
     */
    public void CloseOrderHandler(final String o_code) {
        Runnable noActionClose = null;
        // With a follow-on order and nothing scanned, the screen just returns the code and
        // finishes, without closing this order on the server.
        if (o_code != null && !o_code.equals("")) {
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
            // The close request, run either at once or as the confirm action of a dialog. It
            // passes data.OrderGID as CloseOrderTask's order code.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (o_code != null && !o_code.equals("")) {
                        CloseOrderTask cot = new CloseOrderTask(AppSession._config.getUserCode(), data.OrderGID, o_code);
                        cot.execute();
                    } else {
                        CloseOrderTask cot = new CloseOrderTask(AppSession._config.getUserCode(), data.OrderGID);
                        cot.execute();
                    }
                }
            };

            float qty = 0;
            for (FinalOrderLineItem fi : fData) {
                qty += fi.ItemQty;
            }

            // Example with an order total of 10: scanning 8 asks for confirmation, 10 closes at
            // once, and 12 asks for confirmation with over-receive on but shows an error and sends
            // nothing with it off.
            if (AppSession._config.isAllowOverReceive()) {
                if (qty < data.GetTotalQuantity()) {
                    UtilFuncs.ShowYesNoDialog_Yes_first(this, "Ειδοποίηση", "Δεν έχετε συλλέξει όλη τη ποσότητα, είσαστε σίγουροι ότι θέλετε να κλείσετε τη παραγγελία;", r, null);
                } else if (qty > data.GetTotalQuantity()) {
                    UtilFuncs.ShowYesNoDialog_Yes_first(this, "Ειδοποίηση", "Έχετε υπερβεί τη συνολική ποσότητα, είσαστε σίγουροι ότι θέλετε να κλείσετε τη παραγγελία;", r, null);
                } else
                    r.run();
            } else {
                if (qty < data.GetTotalQuantity()) {
                    UtilFuncs.ShowYesNoDialog_Yes_first(this, "Ειδοποίηση", "Δεν έχετε συλλέξει όλη τη ποσότητα, είσαστε σίγουροι ότι θέλετε να κλείσετε τη παραγγελία;", r, null);
                } else if (qty > data.GetTotalQuantity()) {
                    UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Έχετε υπερβεί τη συνολική ποσότητα της παραγγελίας!", true);
                } else
                    r.run();
            }
        } else {
            if (noActionClose != null) {
                noActionClose.run();
            } else {
                // Nothing scanned and no follow-on order means nothing is sent; only an error
                // toast is shown.
                UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Δεν έχετε επιλέξει προϊόντα", false);
            }
        }
    }

    /**
     * Moves the panels: NO_LEFT goes to A (55/45), A goes to B (0/100), and B goes back to A
     * through DecreaseLeftMenu. Each animation starts from the current weight, so a run that is
     * cut short continues from where it stopped.
     */
    public void IncreaseLeftMenu() {
        if (ActiveState == STATE_NO_LEFT) {
            ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(rlLeftScreen);
            ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper, "weight", animationWrapper.getWeight(), 55);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            ViewWeightAnimationWrapper animationWrapper2 = new ViewWeightAnimationWrapper(rlRightScreen);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationWrapper2, "weight", animationWrapper2.getWeight(), 45);
            anim2.setDuration(ANIM_DURATION);
            anim2.start();

            rRight.setVisibility(View.GONE);
            // In state A only the left panel's right arrow is visible. State B hides both arrows.
            lRight.setVisibility(View.VISIBLE);
            ActiveState = STATE_LEFT_A;
        }

        //A==>B
        else if (ActiveState == STATE_LEFT_A) {
            ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(rlLeftScreen);
            ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper, "weight", animationWrapper.getWeight(), 0);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            ViewWeightAnimationWrapper animationWrapper2 = new ViewWeightAnimationWrapper(rlRightScreen);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationWrapper2, "weight", animationWrapper2.getWeight(), 100);
            anim2.setDuration(ANIM_DURATION);
            anim2.start();

            rRight.setVisibility(View.GONE);
            lRight.setVisibility(View.GONE);
            ActiveState = STATE_LEFT_B;
        }

        //B==>A
        else {
            DecreaseLeftMenu();
        }
    }

    /**
     * A goes to NO_LEFT (100/0) and B goes to A (55/45). In NO_LEFT nothing happens. Unlike
     * IncreaseLeftMenu, the arrow visibility is left unchanged.
     */
    public void DecreaseLeftMenu() {
        //A==>NO_LEFT
        if (ActiveState == STATE_LEFT_A) {
            ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(rlLeftScreen);
            ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper, "weight", animationWrapper.getWeight(), 100);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            ViewWeightAnimationWrapper animationWrapper2 = new ViewWeightAnimationWrapper(rlRightScreen);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationWrapper2, "weight", animationWrapper2.getWeight(), 0);
            anim2.setDuration(ANIM_DURATION);
            anim2.start();

            ActiveState = STATE_NO_LEFT;
        }
        //B==>A
        else if (ActiveState == STATE_LEFT_B) {
            ViewWeightAnimationWrapper animationWrapper = new ViewWeightAnimationWrapper(rlLeftScreen);
            ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper, "weight", animationWrapper.getWeight(), 55);
            anim.setDuration(ANIM_DURATION);
            anim.start();

            ViewWeightAnimationWrapper animationWrapper2 = new ViewWeightAnimationWrapper(rlRightScreen);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(animationWrapper2, "weight", animationWrapper2.getWeight(), 45);
            anim2.setDuration(ANIM_DURATION);
            anim2.start();

            ActiveState = STATE_LEFT_A;
        }
    }

    /**
     * A missing order code, supplier name or supplier code shows as "-".
     */
    public void BindBasicData(OrderEntryJson d) {
        if (d != null) {
            String code = "-";
            String supplierName = "-";
            String supplierCode = "-";

            if (d.OrderCode != null) {
                code = d.OrderCode;
            }
            if (d.SupplierName != null) {
                supplierName = d.SupplierName;
            }
            if (d.SupplierCode != null) {
                supplierCode = d.SupplierCode;
            }

            txtOrderCode.setText("Κωδ:  " + code);
            txtSupplier.setText("Προμήθ.:  " + supplierName);
            txtSupplierCode.setText("Κωδ.Προμηθ.:  " + supplierCode);

            // The order-line adapter is also given fData, the same list the scanned-lines adapter
            // shows.
            iola = new InitOrderLineAdapter(d.OrderData, this, fData);
            listOrderItems.setAdapter(iola);

            fola = new FinalOrderLineAdapter(fData, this);
            listFinalOrderItems.setAdapter(fola);

            listOrderItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap opens the line with a quantity of 0 and no lot barcode. Like a scan,
                    // it needs an entry in barcode_data for the item.
                    String it_code = data.OrderData.get(position).ItemCode;
                    if (it_code != null) {
                        for (ItemBarcodesJson ib : barcode_data) {
                            if (ib != null && ib.ItemCode != null && ib.ItemCode.equals(it_code)) {
                                OpenProductByPos(position, ib.ItemAvailabilityLots, 0, null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Example: scanned lines of 2.0 and 1.5 show "3.5". An empty list shows "-".
     */
    public void CheckCurrentQuantity() {
        if (fData != null && fData.size() > 0) {
            float qty = 0;
            for (FinalOrderLineItem foi : fData) {
                qty += foi.ItemQty;
            }
            txtFinalQuantity.setText(String.valueOf(qty));
        } else {
            txtFinalQuantity.setText("-");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Key-up of KEYCODE_UNKNOWN is the scanner trigger. Any running poll is stopped and a
        // fresh one started, so checks restart from the latest scan.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            // A thread runs only once, so each trigger runs the poll on a new one.
            if (timer.isAlive())
                timer.interrupt();
            timer = new Thread(poll);
            timer.start();
        }
        // Enter starts closing, but only for orders with status 0. Enter key-downs are not added
        // to lastRecText.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (data.OrderStatus == 0)
                CloseOrderHandler(null);
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            // Only back and menu reach the default dispatch. Because the method always returns
            // true, no other key reaches the views.
            super.dispatchKeyEvent(event);
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (lastRecText == null) {
                lastRecText = "";
            }
            lastRecText += (char) event.getUnicodeChar();
        }

        return true;
    }

    /**
     * Returns true and starts closing when the scanned code is this order's own barcode. Otherwise
     * it returns false and does nothing.
     */
    public boolean ScannedOrderCodeHandler(String barcode) {
        boolean res = false;
        if (barcode != null && data != null && data.OrderBarcode != null && data.OrderBarcode.equals(barcode)) {
            res = true;
            CloseOrderHandler(null);
        }

        return res;
    }

    /**
     * Matches the barcode against the orders listed in AppSession._orders, and stops at the first
     * hit. It then closes this order, passing the barcode on as the follow-on order code.
     */
    public boolean ScannedAnotherOrderCodeHandler(String barcode) {
        boolean res = false;
        if (AppSession._orders != null && AppSession._orders.data != null && barcode != null) {
            ArrayList<OrderEntryJson> ds = AppSession._orders.data;
            for (OrderEntryJson o : ds) {
                if (o != null && o.OrderBarcode != null && o.OrderBarcode.equals(barcode)) {
                    res = true;
                    CloseOrderHandler(barcode);
                    break;
                }
            }
        }

        return res;
    }

    /**
     * Makes the same check as ScannedOrderCodeHandler, but returns the close action instead of
     * running it, or null when the barcode does not match.
     */
    public Runnable GetScannedOrderCodeRunnable(String barcode) {
        Runnable act = null;
        if (barcode != null && data != null && data.OrderBarcode != null && data.OrderBarcode.equals(barcode)) {
            act = new Runnable() {
                @Override
                public void run() {
                    CloseOrderHandler(null);
                }
            };
        }
        return act;
    }

    /**
     * Makes the same check as ScannedAnotherOrderCodeHandler, but returns the action for the
     * caller to run later, or null when no listed order matches.
     */
    public Runnable GetScannedAnotherOrderCodeRunnable(final String barcode) {
        Runnable act = null;
        if (AppSession._orders != null && AppSession._orders.data != null && barcode != null) {
            ArrayList<OrderEntryJson> ds = AppSession._orders.data;
            for (OrderEntryJson o : ds) {
                if (o != null && o.OrderBarcode != null && o.OrderBarcode.equals(barcode)) {
                    act = new Runnable() {
                        @Override
                        public void run() {
                            CloseOrderHandler(barcode);
                        }
                    };
                    break;
                }
            }
        }
        return act;
    }


    public void PrintItemVolley(final int ScanID, final int Type, final int Copies) {
        String theType = "";
        // Type 0 prints a label and 1 a box. Any other value leaves the type empty in the URL.
        if (Type == 0) {
            theType = "label";
        } else if (Type == 1) {
            theType = "box";
        }
        UtilFuncs.showProgressDialog(this, "Εκτύπωση προϊόντος...");

        try {
            // A new queue is made for each call and stopped in both callbacks, so nothing stays
            // queued after the reply.
            requestQueue = Volley.newRequestQueue(this);

            // The placeholders XXXX, YYYY and ZZZZ in the path are replaced by the scan id, the
            // print type and the copy count.
            String url = URLs.APIBaseURL + URLs.PrintScannedItemInOrderURL.replace("XXXX", String.valueOf(ScanID)).replace("YYYY", theType).replace("ZZZZ", String.valueOf(Copies));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    UtilFuncs.hideProgressDialog();
                    // Any reply that is not an error counts as accepted. The response body is only
                    // logged.
                    if (Type == 0) {
                        UtilFuncs.PrintToast(OrderDetailsActivity.this, "Το αίτημα σας καταχωρήθηκε! " + Copies + " εκτυπώσεις ετικέτας ετοιμάζονται!", true);
                    } else {
                        UtilFuncs.PrintToast(OrderDetailsActivity.this, "Το αίτημα σας καταχωρήθηκε! " + Copies + " εκτυπώσεις κουτιού ετοιμάζονται!", true);
                    }
                    Log.d(">>>>>>>>>>THE ANSWER2: ", response);
                    requestQueue.stop();
                    hideKeyboard();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    UtilFuncs.hideProgressDialog();
                    UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Υπήρξε καποιο πρόβλημα κατα την καταχώρηση του αιτήματος!", true);
                    Log.d(">>>>>>>>>>THE ANSWER2: ", "ERROR");
                    requestQueue.stop();
                    hideKeyboard();
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));//--NO TIMEOUT
            if (requestQueue != null) {
                requestQueue.add(stringRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove an Item from List
     *
     * @param lot Lot code of Item
     */
    private void resetDeleteList(String lot) {
        for (int i = 0; i < itemToRemove.size(); i++) {
            if (itemToRemove.get(i).ItemLot == lot) {
                // Only the first match is removed. The break also stops the index loop from
                // skipping the entry that moves into slot i.
                itemToRemove.remove(i);
                break;
            }
        }
    }

    /**
     * Hide the soft keyboard
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window's decor view token, so the keyboard hides whichever view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    //ASYNC TASKS

    public class ViewWeightAnimationWrapper {
        private View view;

        /**
         * Weight exists only on LinearLayout.LayoutParams, so any other parent is rejected before
         * an animation can use this wrapper.
         */
        public ViewWeightAnimationWrapper(View view) {
            if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                throw new IllegalArgumentException("The view should have LinearLayout as parent");

            }
            this.view = view;
        }

        /**
         * ObjectAnimator finds this setter by the property name "weight". Each frame requests a
         * layout on the parent so the new weight takes effect.
         */
        public void setWeight(float weight) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

            params.weight = weight;

            view.getParent().requestLayout();
        }

        /**
         * Gives the start value for each animation, so the animation runs from the current weight.
         */
        public float getWeight() {
            return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
        }
    }

    /**
     * Closes the order off the UI thread with a progress dialog. Callers pass data.OrderGID as
     * orderCode, and newOrderCode carries a follow-on order.
     */
    private class CloseOrderTask extends AsyncTask<Void, Void, OpStatusJson> {

        private String ScanUser;
        private String OrderCode;
        private String newOrderCode;

        public CloseOrderTask(String scanUser, String orderCode) {
            ScanUser = scanUser;
            OrderCode = orderCode;
        }

        public CloseOrderTask(String scanUser, String orderCode, String nOrderCode) {
            ScanUser = scanUser;
            OrderCode = orderCode;
            newOrderCode = nOrderCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(OrderDetailsActivity.this, "Κλεισιμο παραγγελίας...");
        }

        @Override
        protected void onPostExecute(OpStatusJson opStatus) {
            super.onPostExecute(opStatus);
            UtilFuncs.hideProgressDialog();
            if (opStatus != null) {
                // On "OK" the close button is hidden. Pressing OK in the dialog returns RESULT_OK
                // with "order_code" when a follow-on order was given, and RESULT_CANCELED
                // otherwise.
                if (opStatus.Status != null && opStatus.Status.equals("OK")) {
                    btnCloseOrder.setVisibility(View.GONE);

                    AlertDialog dialog = UtilFuncs.showMessageWithOkButton(OrderDetailsActivity.this, "Κλείσιμο", "Η παραγγελία έκλεισε με επιτυχία!", new Runnable() {
                        @Override
                        public void run() {
                            if (newOrderCode != null && !newOrderCode.equals("")) {
                                Intent res = new Intent();
                                res.putExtra("order_code", newOrderCode);
                                OrderDetailsActivity.this.setResult(RESULT_OK, res);
                                OrderDetailsActivity.this.finish();
                            } else {
                                OrderDetailsActivity.this.setResult(RESULT_CANCELED);
                                OrderDetailsActivity.this.finish();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // A reply with any status other than "OK" shows an error. A null reply,
                    // handled below, shows the request-failure toast.
                    UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Πρόβλημα κατα το κλείσιμο της παραγγελίας", false);
                }
            } else {
                UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Υπήρξε πρόβλημα με το αίτημα!", false);
            }
        }

        @Override
        protected OpStatusJson doInBackground(Void... params) {
            return Services.GET_CloseOrder(OrderCode);
        }
    }

    private class GetLotsForItem extends AsyncTask<Void, Void, ArrayList<LotModel>> {

        private LotInput li;
        private String item;

        public GetLotsForItem(LotInput _li) {
            super();
            li = _li;
            // The item code is captured at construction, so the background call does not read the
            // LotInput later.
            item = _li.line.ItemCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(OrderDetailsActivity.this, "Λήψη παρτίδων...");
        }

        @Override
        protected void onPostExecute(ArrayList<LotModel> lotModels) {
            super.onPostExecute(lotModels);
            UtilFuncs.hideProgressDialog();
            // Only a null result is reported. A list that loads is not shown here.
            if (lotModels == null) {
                UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Υπήρξε πρόβλημα με το αίτημα!", false);
            }
        }

        @Override
        protected ArrayList<LotModel> doInBackground(Void... params) {
            return Services.GET_LotsForItem(item);
        }
    }

    private class DeleteItemTask extends AsyncTask<Void, Void, OpStatusCartJson> {

        public int ScanID;

        public DeleteItemTask(int ScanID) {
            this.ScanID = ScanID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(OrderDetailsActivity.this, "Διαγραφή προϊόντος...");
        }

        @Override
        protected void onPostExecute(OpStatusCartJson opStatus) {
            super.onPostExecute(opStatus);
            UtilFuncs.hideProgressDialog();
            if (opStatus != null) {
                // An "OK" reply with no cart data leaves the displayed lines unchanged.
                if (opStatus.Status != null && opStatus.Status.equals("OK")) {
                    if (opStatus.CartData != null)
                        BindItems(opStatus.CartData);
                } else {
                    UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Πρόβλημα κατα την εισαγωγή του προϊόντος στο σύστημα", false);
                }
            } else {
                UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Υπήρξε πρόβλημα με το αίτημα!", false);
            }
        }

        @Override
        protected OpStatusCartJson doInBackground(Void... params) {
            return Services.GET_DeleteItemInOrder(ScanID, true);
        }
    }

    private class GetScannedItems extends AsyncTask<Void, Void, ArrayList<FinalOrderLineItem>> {

        private int recID = 0;
        private boolean hasLoader = false;

        public GetScannedItems(int RID, boolean loader) {
            recID = RID;
            hasLoader = loader;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only when hasLoader is set, but onPostExecute hides the
            // dialog either way.
            if (hasLoader) {
                UtilFuncs.showProgressDialog(OrderDetailsActivity.this, "Λήψη σκαναρισμένων προϊόντων...");
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FinalOrderLineItem> scanItemJsons) {
            super.onPostExecute(scanItemJsons);
            UtilFuncs.hideProgressDialog();
            if (scanItemJsons != null) {
                BindItems(scanItemJsons);
            } else {
                UtilFuncs.PrintErrorToast(OrderDetailsActivity.this, "Υπήρξε πρόβλημα με το αίτημα!", false);
            }
        }

        @Override
        protected ArrayList<FinalOrderLineItem> doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Holds an order line with its position and maximum value. GetLotsForItem reads the line's
     * ItemCode.
     */
    private class LotInput {
        public OrderLineJson line;
        public float MaxVal;
        public int position;
    }

}
