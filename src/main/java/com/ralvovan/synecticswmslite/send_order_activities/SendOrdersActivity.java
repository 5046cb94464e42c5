/*
 * Lists the user's send orders from the server and lets the user open one by tapping its row or
 * scanning its barcode, claiming the order before the details screen opens. onStart runs
 * GetOrders, and the first completion of that task starts checkOrders, a background loop that
 * reloads the list at the config interval and calls IsCancelled on AppSession._active_order when
 * that order's code is no longer in the list. A hardware scan trigger starts a thread that polls
 * the barcode field on the UI thread until it holds text, then searches the list. Every open goes
 * through OpenOrder and WithdrawOrder, and only a successful server claim starts
 * SendOrderDetailsActivity for result. A tapped row first passes through CheckOrderUserTask, which
 * refreshes who holds the order. The adapter, the tasks and the loop all share data, and each of
 * them changes it only on the UI thread.
 */
package com.ralvovan.synecticswmslite.send_order_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.StaticMethods.ProgramaticalAppConstants;
import com.ralvovan.synecticswmslite.adapters.OrdersAdapter;
import com.ralvovan.synecticswmslite.enums.SortCodes;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusJson;
import com.ralvovan.synecticswmslite.network.ServicesSend;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

import java.util.ArrayList;

public class SendOrdersActivity extends Activity {
    /** CONSTANTS*/
    public int CHANGE_ORDER_CODE = 5;

    /**
     * DATA CONTROLS
     */

    private int CurrentSorting = SortCodes.ASC_DELIVERY_DATE;
    /**
     * Set in onDestroy. The checkOrders loop reads it only after each sleep and fetch, so one more
     * fetch can follow onDestroy before the loop ends.
     */
    private boolean StopThread = false;
    /**
     * The same list object the adapter was built on: refreshes clear and refill it instead of
     * replacing it, and tap and search positions index into it.
     */
    public ArrayList<OrderEntryJson> data;
    private OrdersAdapter dAdap;
    /**
     * Becomes 1 after the first row tap and is handed to each CheckOrderUserTask as clicked.
     */
    public Integer Clicked = 0;

    /**
     * CONTROLS
     */
    ImageView imgBack, imgRefresh;
    TextView txtTitle, txtHeaderDeliveryDate;
    ListView listOrders;
    /**
     * Null until the first GetOrders completion starts the refresh loop; after that it is never
     * replaced, so the loop runs once per activity.
     */
    Thread checkOrdersThread = null;
    FrameLayout frmEmptyView;
    ImageView imgDeliveryDate;
    private FrameLayout sortLayout;
    /**
     * Created unstarted in onCreate so that onDestroy and checkForScanBarcode can call isAlive and
     * interrupt without a null check.
     */
    private Thread t;
    // the scan poll that each trigger runs on a new thread
    private Runnable poll;
    EditText scanBarcode;

    private CheckOrderUserTask checkOrderUserTask;

    /**
     * Holds only the most recently started fetch; a tap while one is running starts another, and
     * each one commits its own sort when it finishes.
     */
    private GetOrders orderTask;
    private String lastRecText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        DeviceHandler.setOrientation(SendOrdersActivity.this);
        // Registers this instance in the shared session; onDestroy clears it again.
        AppSession._send_orders = this;

        // Keeps the soft keyboard hidden even though the screen contains the scanBarcode text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_orders);


        // data must exist before the adapter is constructed, because the adapter is bound to this
        // list.
        data = new ArrayList<>();
        dAdap = new OrdersAdapter(data, this, true);

        // GrabControls must run before ConfigureControls, which uses the views it looks up.
        GrabControls();
        ConfigureControls();

        scanBarcode.setText("");

        // Every TIME_TO_RESPOND ms, checks the scan field on the UI thread until the thread is
        // interrupted. An interrupt during sleep ends the loop through the empty catch; an
        // interrupt between sleeps ends it at the while check.
        poll = new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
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
        // This thread is only a placeholder; each scanner trigger in dispatchKeyEvent builds and
        // starts a fresh one.
        t = new Thread(poll);


    }

    /**
     * Runs on the UI thread for each poll tick. It interrupts the poll first so later ticks stop,
     * searches with the trimmed text, then clears the field so any tick already queued finds it
     * empty.
     */
    private void checkForScanBarcode() {
        if (!scanBarcode.getText().toString().isEmpty()) {

            t.interrupt();
            SearchOrder(scanBarcode.getText().toString().trim());
            scanBarcode.setText("");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        /**
         * Get The Orders
         */
        orderTask = new GetOrders();
        // Runs on every start, so the list reloads with the current sort, including when the user
        // comes back from the details screen.
        orderTask.execute(CurrentSorting);
    }

    public void GrabControls() {
        imgBack = findViewById(R.id.imgBack);
        imgRefresh = findViewById(R.id.imgRefresh);
        frmEmptyView = findViewById(R.id.frmEmptyView);
        txtTitle = findViewById(R.id.txtTitle);
        listOrders = findViewById(R.id.listOrders);
        txtHeaderDeliveryDate = findViewById(R.id.txtHeaderDeliveryDate);
        imgDeliveryDate = findViewById(R.id.imgSortDeliveryDate);
        sortLayout = findViewById(R.id.SorterLayout);
        scanBarcode = findViewById(R.id.txtScanBarcode);
    }

    public void ConfigureControls() {
        txtTitle.setText(getString(R.string.act_title_send_orders));
        listOrders.setAdapter(dAdap);
        listOrders.setEmptyView(frmEmptyView);
        listOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is passed, but when the result arrives the task finds the row again by
                // order code, so a refresh in between does not open the wrong order.
                checkOrderUserTask = new CheckOrderUserTask(data.get(position).OrderCode, position, Clicked);
                checkOrderUserTask.execute();
                // Set after execute, so the task for the very first tap still receives 0.
                Clicked = 1;
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Get The Orders
                 */
                orderTask = new GetOrders();
                orderTask.execute(CurrentSorting);
            }
        });

        txtHeaderDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on a copy, because CurrentSorting changes only through SetSort once the
                // fetch returns a list. If the fetch fails, the next tap cycles from the old value
                // again. Order of the cycle: ASC_DELIVERY_DATE, DESC_DELIVERY_DATE,
                // DESC_ORDER_DATE, back to ASC_DELIVERY_DATE; any other code goes to
                // DESC_ORDER_DATE.
                int tempSort = CurrentSorting;
                orderTask = new GetOrders();

                if (tempSort == SortCodes.ASC_DELIVERY_DATE) {
                    tempSort = SortCodes.DESC_DELIVERY_DATE;
                } else if (tempSort == SortCodes.DESC_DELIVERY_DATE) {
                    tempSort = SortCodes.DESC_ORDER_DATE;
                } else if (tempSort == SortCodes.DESC_ORDER_DATE) {
                    tempSort = SortCodes.ASC_DELIVERY_DATE;
                } else {
                    tempSort = SortCodes.DESC_ORDER_DATE;
                }

                orderTask.execute(tempSort);
            }
        });

        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between ascending and descending delivery date. From DESC_ORDER_DATE it
                // goes to ascending delivery date, and from any other code to DESC_ORDER_DATE.
                int tempSort = CurrentSorting;
                orderTask = new GetOrders();

                if (tempSort == SortCodes.ASC_DELIVERY_DATE) {
                    tempSort = SortCodes.DESC_DELIVERY_DATE;
                } else if (tempSort == SortCodes.DESC_DELIVERY_DATE) {
                    tempSort = SortCodes.ASC_DELIVERY_DATE;
                } else if (tempSort == SortCodes.DESC_ORDER_DATE) {
                    tempSort = SortCodes.ASC_DELIVERY_DATE;
                } else {
                    tempSort = SortCodes.DESC_ORDER_DATE;
                }

                orderTask.execute(tempSort);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back and menu events, both down and up, reach the normal handling. Every key event
        // is consumed by returning true, so no other key reaches the views.
        if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                super.dispatchKeyEvent(event);
            }
        }

        // The scanner reports its trigger as an unknown key code
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {

            // A thread runs only once, so each trigger runs the poll on a new one.
            if (t.isAlive())
                t.interrupt();
            t = new Thread(poll);
            t.start();


        }
        // Returns true even for back and menu, after super has handled them.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the scan poll and unregisters this screen, then flags the refresh loop; a loop
        // that is still sleeping finishes its current pass first.
        if (t.isAlive()) {
            t.interrupt();
        }
        AppSession._send_orders = null;
        StopThread = true;
        super.onDestroy();

    }

    /**
     * Sleeps the config interval in seconds when it is at least 10, or else 30 seconds. For
     * example, an interval of 15 sleeps 15000 ms, while 5 or a null config sleeps 30000 ms. It
     * then fetches with the current sort and swaps the rows on the UI thread.
     */
    Runnable checkOrders = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    if ((AppSession._config != null) && (AppSession._config.getInterval() >= 10)) {
                        Thread.sleep(AppSession._config.getInterval() * 1000);
                    } else {
                        Thread.sleep(30 * 1000);
                    }
                } catch (Exception ex) {
                }
                // A null config or a failed fetch gives null, which leaves the shown rows as they
                // were.
                final ArrayList<OrderEntryJson> tmp = AppSession._config == null ? null : ServicesSend.GET_Orders(AppSession._config.getUserCode(), CurrentSorting);
                if (tmp != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            data.clear();
                            data.addAll(tmp);
                            dAdap.notifyDataSetChanged();

                            // Looks for the open details screen's order code among the new rows; a
                            // missing code means the order left this user's list.
                            if (AppSession._active_order != null) {
                                String ocode = AppSession._active_order.GetOrderCode();
                                if (ocode != null) {
                                    boolean isFound = false;
                                    for (OrderEntryJson o : data) {
                                        if (o != null && o.OrderCode != null && o.OrderCode.equals(ocode)) {
                                            isFound = true;
                                            break;
                                        }

                                    }

                                    // Checked again because this runs later on the UI thread, by
                                    // which time the details screen or this activity may be gone.
                                    if ((AppSession._active_order != null) && !isFound && !StopThread) {
                                        AppSession._active_order.IsCancelled();
                                    }
                                }
                            }
                        }
                    });
                }
                if (StopThread) break;
            }
        }
    };

    /**
     * Fetches the list in the background with the requested sort and shows it on the UI thread.
     * The sort is committed through SetSort only when a list comes back, even an empty one.
     */
    private class GetOrders extends AsyncTask<Integer, Void, ArrayList<OrderEntryJson>> {
        private int _sort = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(SendOrdersActivity.this, "Παρακαλώ περιμένετε...");
        }

        @Override
        protected void onPostExecute(ArrayList<OrderEntryJson> orderEntryJsons) {
            UtilFuncs.hideProgressDialog();

            // Null means no config or a failed request; the sort is not committed.
            if (orderEntryJsons == null) {
                UtilFuncs.PrintErrorToast(SendOrdersActivity.this, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!", false);
            } else if (orderEntryJsons.size() == 0) {
                SetSort(_sort);
                UtilFuncs.PrintErrorToast(SendOrdersActivity.this, "Δεν βρέθηκαν δεδομένα!", false);
            } else {
                SetSort(_sort);
                data.clear();
                data.addAll(orderEntryJsons);
                dAdap.notifyDataSetChanged();
            }

            // The first completion starts the refresh loop, whatever its result was.
            if (checkOrdersThread == null) {
                checkOrdersThread = new Thread(checkOrders);
                checkOrdersThread.start();
            }

            super.onPostExecute(orderEntryJsons);
        }

        @Override
        protected ArrayList<OrderEntryJson> doInBackground(Integer... sort) {
            // _sort stays 0 when the sort argument is null.
            if (sort[0] != null) _sort = sort[0];
            return AppSession._config == null ? null : ServicesSend.GET_Orders(AppSession._config.getUserCode(), _sort);
        }
    }

    /**
     * Opens the first row whose OrderBarcode contains the scan, or whose OrderCode contains it
     * when the scan is longer than 3 characters. For example, "123" can match only through a
     * barcode, while "1234" can also match "A1234" by code. With no match, or an empty list, it
     * shows a not-found toast.
     */
    public void SearchOrder(String barcode) {
        if (barcode != null) {
            if (data != null && data.size() > 0) {

                int pos = -1;
                int s_pos = 0;

                for (OrderEntryJson o_item : data) {
                    if ((o_item != null) && ((o_item.OrderBarcode != null) && o_item.OrderBarcode.contains(barcode)
                            || (o_item.OrderCode != null && o_item.OrderCode.contains(barcode) && (barcode.length() > 3)))) {
                        pos = s_pos;
                        break;
                    }
                    s_pos++;
                }

                if (pos > -1) {
                    OpenOrder(pos);
                } else {
                    UtilFuncs.PrintErrorToast(this, "Ο κωδικός που σκανάρατε (" + barcode + ") δεν αντιστοιχεί σε παραγγελία!", false);
                }
            } else {
                UtilFuncs.PrintErrorToast(this, "Ο κωδικός που σκανάρατε (" + barcode + ") δεν αντιστοιχεί σε παραγγελία!", false);
            }
        }
    }

    /**
     * Needs AppSession._config set, since it reads the user code. When another user already holds
     * the order (a non-empty ScanUser that differs from this user's code), it asks first. Either
     * way WithdrawOrder claims the order, and the row is sent to the details screen as the "data"
     * extra.
     */
    public void OpenOrder(final int o_pos) {
        OrderEntryJson i = data.get(o_pos);
        if (i != null && i.ScanUser != null && !i.ScanUser.equals("") && !i.ScanUser.equals(AppSession._config.getUserCode())) {
            UtilFuncs.ShowYesNoDialog_Yes_first(SendOrdersActivity.this, "Ειδοποίηση", "Εχει γίνει ανάληψη της παραγγελιας απο το χρήστη: " + i.ScanUser + ", είστε σίγουροι οτι θέλετε να την αναλάβετε;", new Runnable() {
                @Override
                public void run() {
                    Intent od = new Intent(SendOrdersActivity.this, SendOrderDetailsActivity.class);
                    od.putExtra("data", i);
                    WithdrawOrder wo = new WithdrawOrder(od);
                    wo.execute(AppSession._config.getUserCode(), i.OrderCode);
                }
            }, null);
        } else {

            Intent od = new Intent(SendOrdersActivity.this, SendOrderDetailsActivity.class);
            od.putExtra("data", data.get(o_pos));
            WithdrawOrder wo = new WithdrawOrder(od);
            wo.execute(AppSession._config.getUserCode(), i.OrderCode);
        }
    }

    /**
     * On RESULT_OK with an "order_code" extra, finds the row whose OrderBarcode equals that code
     * exactly, unlike SearchOrder's contains match. It then opens that order straight away, which
     * claims it again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent idata) {
        super.onActivityResult(requestCode, resultCode, idata);
        if (requestCode == CHANGE_ORDER_CODE && resultCode == RESULT_OK && idata != null) {
            if (idata.hasExtra("order_code")) {
                String ocode = idata.getStringExtra("order_code");
                if (ocode != null && idata != null) {
                    int sp = -1;
                    int tmp = 0;
                    for (OrderEntryJson oe : data) {
                        if (oe != null && oe.OrderBarcode != null && oe.OrderBarcode.equals(ocode)) {
                            sp = tmp;
                            break;
                        }
                        tmp++;
                    }
                    if (sp > -1) {
                        OpenOrder(sp);
                    }
                }
            }
        }
    }

    /**
     * Commits the sort used by later refreshes and by the loop. Only the two delivery-date codes
     * set the header arrow, so DESC_ORDER_DATE leaves the icon as it was.
     */
    public void SetSort(int sort) {
        if (sort == SortCodes.ASC_DELIVERY_DATE) {
            CurrentSorting = sort;
            imgDeliveryDate.setVisibility(View.VISIBLE);
            imgDeliveryDate.setImageResource(R.drawable.up_sort);
        } else if (sort == SortCodes.DESC_DELIVERY_DATE) {
            CurrentSorting = sort;
            imgDeliveryDate.setVisibility(View.VISIBLE);
            imgDeliveryDate.setImageResource(R.drawable.down_sort);
        } else {
            CurrentSorting = sort;
        }
    }

    /**
     * Claims the order on the server for this user. The details screen opens for result only when
     * the reply's Status is "OK"; otherwise a connection or claim error toast appears.
     */
    private class WithdrawOrder extends AsyncTask<String, Void, OpStatusJson> {
        Intent i;

        public WithdrawOrder(Intent p) {
            i = p;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(SendOrdersActivity.this, "Παρακαλώ περιμένετε...");
        }

        @Override
        protected void onPostExecute(OpStatusJson resp) {
            UtilFuncs.hideProgressDialog();
            if (resp == null) {
                UtilFuncs.PrintErrorToast(SendOrdersActivity.this, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!", false);
            } else if ((resp.Status != null) && resp.Status.equals("OK")) {
                startActivityForResult(i, CHANGE_ORDER_CODE);
            } else {
                UtilFuncs.PrintErrorToast(SendOrdersActivity.this, "Υπήρξε πρόβλημα με την αναληψη της παραγγελίας!", false);
            }
            super.onPostExecute(resp);
        }

        @Override
        protected OpStatusJson doInBackground(String... p) {
            // OpenOrder passes the user code first and the order code second, and the service
            // receives them in the opposite order.
            return ServicesSend.GET_UpdateScanUserCode(p[1], p[0]);
        }
    }

    /**
     * Asks the server who holds the tapped order and stores the reply as that row's ScanUser, so
     * OpenOrder's other-user check works on fresh data.
     */
    private class CheckOrderUserTask extends AsyncTask<String, Void, String> {
        public String orderCodeGiven = "";
        public int pos = 0;
        public int clicked = 0;

        public CheckOrderUserTask(String orderCodeGiven, int pos, int clicked) {
            this.orderCodeGiven = orderCodeGiven;
            this.pos = pos;
            this.clicked = clicked;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The row is found again by its order code, since a refresh may have moved or removed
            // it. "ERROR" keeps the cached ScanUser for the row.
            pos = -1;
            for (int k = 0; k < data.size(); k++)
                if (data.get(k) != null && orderCodeGiven.equals(data.get(k).OrderCode)) {
                    pos = k;
                    break;
                }
            // The order vanished in a refresh, so nothing opens.
            if (pos < 0) return;
            if(!result.equals("ERROR")){
                data.get(pos).ScanUser = result;
            }
            this.clicked = 0;
            OpenOrder(pos);
        }

        @Override
        protected String doInBackground(String... orderCode) {
            return ServicesSend.GetOrderUserName(orderCodeGiven);
        }
    }
}
