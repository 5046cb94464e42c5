/*
 * Shows the current user's orders and opens one when it is tapped or when its barcode is scanned,
 * first claiming the order on the server. onStart runs GetOrders with the current sort. Its
 * onPostExecute applies the sort, refills the shared data list in place and, the first time only,
 * starts the checkOrders loop. That loop re-fetches the list every configured interval and flags
 * the session's active order as cancelled when it is no longer listed. A KEYCODE_UNKNOWN key
 * release starts the poll thread, which hands any text in the scan field to SearchOrder. OpenOrder
 * runs WithdrawOrder, which starts OrderDetailsActivity only after the server answers "OK";
 * onDestroy sets StopThread to end the refresh loop.
 */
package com.ralvovan.synecticswmslite;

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
import com.ralvovan.synecticswmslite.StaticMethods.ProgramaticalAppConstants;
import com.ralvovan.synecticswmslite.adapters.OrdersAdapter_get;
import com.ralvovan.synecticswmslite.enums.SortCodes;
import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusJson;
import com.ralvovan.synecticswmslite.network.Services;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

import java.util.ArrayList;

public class OrdersActivity extends Activity{
	/**
	 * Read by the poll: any non-empty text here is treated as one complete scan.
	 */
	private EditText scanBarCode;
	private Thread t;
	// the scan poll that each trigger runs on a new thread
	private Runnable poll;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Starts a Splunk Mint session for the application before any other setup.
        Mint.initAndStartSession(OrdersActivity.this.getApplication(), "YOUR_MINT_API_KEY");

		// Publishes this instance in the shared session; onDestroy clears it again.
		AppSession._orders = this;
        
        // Keeps the soft keyboard hidden even when the scan field has focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.setContentView(R.layout.activity_orders_send);
		
		// The adapter and SearchOrder, OpenOrder and the refresh loop all use this one list, so it
		// is only cleared and refilled and never replaced.
		data = new ArrayList<OrderEntryJson>();
        dAdap = new OrdersAdapter_get(data, this, false);
		
        // GrabControls must run first because ConfigureControls uses the views it finds.
        GrabControls();
        ConfigureControls();
        
        scanBarCode.setText("");
        // Loops until interrupted: it sleeps TIME_TO_RESPOND, then checks the field on the UI
        // thread, since views may only be touched there. An interrupt during sleep ends the loop
        // quietly.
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
        // Created but not started, so t is never null when dispatchKeyEvent and onDestroy call
        // isAlive on it.
        t = new Thread(poll);
	}
	
	private void checkForScanBarcode(){
		// stops the scan timer thread and searches the scanned barcode
		if(!scanBarCode.getText().toString().equals("")) {
			t.interrupt();
			// The trimmed text is searched, and the field is then cleared so the next poll does
			// not search the same scan again.
			SearchOrder(scanBarCode.getText().toString().trim());
			scanBarCode.setText("");
		}
	}
	
	ListView listOrders;
	FrameLayout frmEmptyView;
	ImageView imgBack;
	ImageView imgRefresh;
	TextView txtTitle;


	TextView txtHeaderDeliveryDate;
	
	ImageView imgDeliveryDate;

	

    @Override
    protected void onStart() {
        super.onStart();
        
        // Runs on every start, including a return from the details screen, so the list is reloaded
        // with the current sort each time.
        orderTask = new GetOrders();
        orderTask.execute(CurrentSorting);
    }
        
    private OrdersAdapter_get dAdap;
    public ArrayList<OrderEntryJson> data;
    
	/**
	 * Request code for the details activity, matched in onActivityResult.
	 */
	public int CHANGE_ORDER_CODE = 5;

	public void GrabControls() {
		
		imgBack = this.findViewById(R.id.imgBack);
		imgRefresh = this.findViewById(R.id.imgRefresh);
		frmEmptyView = this.findViewById(R.id.frmEmptyView);
		txtTitle = this.findViewById(R.id.txtTitle);
		listOrders = this.findViewById(R.id.listOrders);
		txtHeaderDeliveryDate = this.findViewById(R.id.txtDate);
		imgDeliveryDate = this.findViewById(R.id.imgDateSort);

		
		scanBarCode = findViewById(R.id.txtScanBarcode);
	}
	public void ConfigureControls() {
		
		txtTitle.setText(getString(R.string.act_title_receive_orders));
		
		listOrders.setAdapter(dAdap);
		// frmEmptyView is shown instead of the list whenever the adapter has no rows.
		listOrders.setEmptyView(frmEmptyView);
		
		listOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                OpenOrder(position);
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
				
				// A refresh is ignored while the previous load is still pending or running; only a
				// FINISHED task gets replaced.
				if(!orderTask.getStatus().equals(AsyncTask.Status.FINISHED)){
					return;
				}else{
					if(orderTask!=null){
						orderTask.cancel(true);
					}
					orderTask = new GetOrders();
					orderTask.execute(CurrentSorting);
				}
			}
		});
		
		// Each tap cycles the sort from ASC_DELIVERY_DATE to DESC_DELIVERY_DATE to DESC_ORDER_DATE
		// and back to ASC_DELIVERY_DATE. Any other value goes to DESC_ORDER_DATE.
		txtHeaderDeliveryDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int tempSort = CurrentSorting;
				
				orderTask = new GetOrders();
				
				if(tempSort == SortCodes.ASC_DELIVERY_DATE){
					tempSort =  SortCodes.DESC_DELIVERY_DATE;
				}else if(tempSort == SortCodes.DESC_DELIVERY_DATE){
					tempSort =  SortCodes.DESC_ORDER_DATE;
				}else if(tempSort == SortCodes.DESC_ORDER_DATE){
					tempSort =  SortCodes.ASC_DELIVERY_DATE;
				}else{
					tempSort =  SortCodes.DESC_ORDER_DATE;
				}
				
				// CurrentSorting itself changes only when the load returns non-null, through
				// SetSort in onPostExecute.
				orderTask.execute(tempSort);
			}
		});
		
	}

	/**
	 * Gets the character of each key-down that is not consumed earlier in dispatchKeyEvent.
	 */
	private String lastRecText="";
	/**
	 * Returns true for every event. Only Back and Menu are passed to the default handling, and an
	 * Enter key-down is swallowed.
	 */
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) {

		if(event.getAction() == KeyEvent.ACTION_UP) {
			// A KEYCODE_UNKNOWN release is what starts the scan polling thread.
			if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
				// A thread runs only once, so each trigger runs the poll on a new one.
				if(t.isAlive())
					t.interrupt();
				t = new Thread(poll);
				t.start();
				
			}
		}
		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)
		{
			
			return true;
		}

		if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			{
				super.dispatchKeyEvent(event);
				return true;
			}
		}

		if(event.getAction()==KeyEvent.ACTION_DOWN){
			if(lastRecText==null) {
				lastRecText = "";
			}
			// getUnicodeChar gives 0 for keys with no character, and that value is appended as a
			// char too.
			lastRecText += ((char)event.getUnicodeChar());
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		// Stops the scan poll so it cannot touch views after the activity is gone.
		if(t.isAlive()){
			t.interrupt();
		}
		AppSession._orders = null;
		// The refresh loop checks this only at the end of each pass, so it exits after its current
		// sleep and fetch.
		StopThread = true;
		super.onDestroy();
	}
	/**
	 * Opens the first entry whose OrderBarcode or OrderCode contains the scanned text. For
	 * example, "1234" matches the code "A1234B". Text of two characters or fewer never matches and
	 * gets the error toast, as does an empty list; a null barcode does nothing.
	 */
	public void SearchOrder(String barcode){
		if(barcode!=null){
			int pos = -1;
			if(data!=null && data.size()>0){
				int s_pos = 0;
				for(OrderEntryJson o_item : data){
					// && binds tighter than ||, so each half keeps its own null checks.
					if(o_item!=null && o_item.OrderBarcode!=null && o_item.OrderBarcode.contains(barcode) || 
							o_item!=null && o_item.OrderCode!=null && o_item.OrderCode.contains(barcode))
						{
							if(barcode.length() > 2)
							{
								pos = s_pos;
								break;
							}
						}
					s_pos++;
				}
				if(pos>-1){
					OpenOrder(pos);
				}else{
                    UtilFuncs.PrintErrorToast(this, "Ο κωδικός που σκανάρατε ("+barcode+") δεν αντιστοιχεί σε παραγγελία!", false);
				}
			}else{				
				 UtilFuncs.PrintErrorToast(this, "Ο κωδικός που σκανάρατε ("+barcode+") δεν αντιστοιχεί σε παραγγελία!", false);	
			}
		}
	}
    /**
     * If the order has StatusID 3 and a ScanUser other than the current user, the user is asked to
     * confirm before the claim runs; otherwise the claim runs at once. The entry goes to the
     * details screen as the "data" extra.
     */
    public void OpenOrder(final int o_pos){
        final OrderEntryJson i = data.get(o_pos);
        if(i!=null && i.StatusID == 3 && i.ScanUser!=null && !i.ScanUser.equals("") && !i.ScanUser.equals(AppSession._config.getUserCode())){
            UtilFuncs.ShowYesNoDialog_Yes_first(this, "Ειδοποίηση", "Εχει γίνει ανάληψη της παραγγελιας απο το χρήστη: "+
            i.ScanUser + ", είστε σίγουροι οτι θέλετε να την αναλάβετε;", new Runnable(){
				@Override
                public void run(){
                    Intent od = new Intent(OrdersActivity.this, OrderDetailsActivity.class);
                    od.putExtra("data", i);
                    WithdrawOrder wo = new WithdrawOrder(od);
                    // Arguments are the user code and then OrderGID; doInBackground swaps them for
                    // the service call.
                    wo.execute(AppSession._config.getUserCode(), i.OrderGID);
                }
            }, null);

        }else{
        	Intent od = new Intent(this, OrderDetailsActivity.class);
            od.putExtra("data", data.get(o_pos));
            WithdrawOrder wo = new WithdrawOrder(od);
            wo.execute(AppSession._config.getUserCode(), i.OrderGID);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent idata) {
		super.onActivityResult(requestCode, resultCode, idata);
		
		// Finds the first entry whose OrderBarcode equals the returned order_code exactly, not as
		// a substring as in SearchOrder, and opens it. If no entry matches, nothing happens.
		if(requestCode == CHANGE_ORDER_CODE && resultCode==RESULT_OK){
			if(idata!=null && idata.hasExtra("order_code")){
				String ocode = idata.getStringExtra("order_code");
				if(ocode!=null && idata!=null){
					int sp = -1;
					int tmp = 0;
					for(OrderEntryJson oe : data){
						if(oe!=null && oe.OrderBarcode!=null && oe.OrderBarcode.equals(ocode)){
							sp = tmp;
							break;
						}else{
							tmp++;
						}
					}
					if(sp>-1){
						OpenOrder(sp);
					}
				}
			}
		}
	}
	

	

	
	/**
	 * Also read by the background refresh loop on its own thread.
	 */
	private int CurrentSorting = SortCodes.ASC_DELIVERY_DATE;
	
	
	private GetOrders orderTask;
	private boolean StopThread = false;
	
	
	
    /**
     * Fetches orders in the background. A null result shows a connection error toast. An empty
     * list applies the sort but keeps the old rows and shows a no-data toast. Any other list
     * replaces the rows.
     */
    private class GetOrders extends AsyncTask<Integer,Void,ArrayList<OrderEntryJson>>{

    	/**
    	 * Stays 0 when params[0] is null.
    	 */
    	private int _sort = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UtilFuncs.showProgressDialog(OrdersActivity.this, "Παρακαλώ περιμένετε...");

        }

        @Override
        protected void onPostExecute(ArrayList<OrderEntryJson> jsonData) {
            UtilFuncs.hideProgressDialog();
            if(jsonData==null) {
                UtilFuncs.PrintErrorToast(OrdersActivity.this, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!", false);
            }else{

                if(jsonData.size() == 0){

                    SetSort(_sort);
                    UtilFuncs.PrintErrorToast(OrdersActivity.this, "Δεν βρέθηκαν δεδομένα!", false);

                }
                else{
                    SetSort(_sort);
                    data.clear();
                    data.addAll(jsonData);
                    dAdap.notifyDataSetChanged();
                }
            }
            // The field is null only on the first completed load, so each activity instance runs
            // just one refresh loop.
            if(checkOrdersThread == null){
            	checkOrdersThread = new Thread(checkOrders);
            	checkOrdersThread.start();
            }
            super.onPostExecute(jsonData);
        }

        @Override
        protected ArrayList<OrderEntryJson> doInBackground(Integer... params) {
            if(params[0]!=null){
                _sort = params[0];
            }
            return Services.GET_Orders(AppSession._config.getUserCode(),_sort);
        }

    }
    
    
    Thread checkOrdersThread = null;
    
    /**
     * Sleeps the configured interval in seconds when it is 10 or more, otherwise 30 seconds: 15
     * gives 15000 ms, 5 gives 30000 ms. Exceptions from sleep, interrupts included, are ignored. A
     * null fetch result skips the update.
     */
    Runnable checkOrders = new Runnable(){
		@Override
		public void run() {
			do{
			try{
					
					if(AppSession._config!=null && AppSession._config.getInterval()>=10){
						Thread.sleep(AppSession._config.getInterval()*1000);
					}else{
						Thread.sleep(30000);
					}
                }catch(Exception e){}

				
				final ArrayList<OrderEntryJson> tmp = Services.GET_Orders(AppSession._config.getUserCode(),CurrentSorting);
				
				if(tmp!=null){
					
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							data.clear();
							data.addAll(tmp);
							dAdap.notifyDataSetChanged();
							
							if(AppSession._active_order != null){
								String ocode = AppSession._active_order.GetOrderCode();
								if(ocode != null){
									boolean isFound = false;
									for(OrderEntryJson o : data){
										if(o!=null && o.OrderCode!=null && o.OrderCode.equals(ocode)){
											isFound = true;
											break;
										}										
									}
									
									// StopThread is checked again because this runnable can reach
									// the UI thread after onDestroy.
									if(AppSession._active_order!=null && !isFound && !StopThread){
										AppSession._active_order.IsCancelled();
									}
								}
							}
						}
					});
					
				}	
			}while(!StopThread);
		}
    };
    
    
    /**
     * Records the sort. The two delivery-date sorts show an up or down arrow; any other sort
     * leaves the arrow as it was.
     */
    public void SetSort(int sort){
    	if(sort == SortCodes.ASC_DELIVERY_DATE){
    		
    		CurrentSorting = sort;
    		
    		imgDeliveryDate.setVisibility(View.VISIBLE);    		
    		imgDeliveryDate.setImageResource(R.drawable.up_sort);
    		
    	}else if(sort == SortCodes.DESC_DELIVERY_DATE){
    		
    		CurrentSorting = sort;
    		
    		imgDeliveryDate.setVisibility(View.VISIBLE);    		
    		imgDeliveryDate.setImageResource(R.drawable.down_sort);
    		
    	}else{
    		
    		CurrentSorting = sort;
    		
    	}
    }
    
    /**
     * Claims the order for the current user, then starts the held details intent for result with
     * CHANGE_ORDER_CODE, but only when Status equals "OK". A null response and any other status
     * each show their own error toast.
     */
    private class WithdrawOrder extends AsyncTask<String,Void,OpStatusJson>{
        Intent i;
        public WithdrawOrder(Intent intent) {
            i = intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(OrdersActivity.this, "Παρακαλώ περιμένετε...");
        }

        @Override
        protected void onPostExecute(OpStatusJson resp) {
            UtilFuncs.hideProgressDialog();

            if(resp==null) {
                UtilFuncs.PrintErrorToast(OrdersActivity.this, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!", false);
            }else{
                if(resp.Status==null || !resp.Status.equals("OK")){
                    UtilFuncs.PrintErrorToast(OrdersActivity.this, "Υπήρξε πρόβλημα με την αναληψη της παραγγελίας!", false);
                }else{
                    OrdersActivity.this.startActivityForResult(i, CHANGE_ORDER_CODE);
                }
            }
            super.onPostExecute(resp);
        }

        @Override
        protected OpStatusJson doInBackground(String... params) {
            // params[1] is OrderGID and params[0] is the user code.
            return Services.GET_UpdateScanUserCode(params[1], params[0]);
        }
    }
}
