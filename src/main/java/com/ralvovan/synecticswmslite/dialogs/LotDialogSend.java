/*
 * Lets the user enter a quantity for one order line being sent and, when the line is lot-managed,
 * choose a lot, then inserts that quantity into the order on the server. ShowDialog inflates the
 * view, GrabControls binds the views, and ConfigureControls wires the numpad, fills in the targets
 * and restores the lot selection. Hardware keys, numpad buttons and list taps then update
 * txtFinalQty, SelectedLot and SelectedLotWarehouse. AddItemWithChecks validates the input and
 * AddItem starts an InsertItemTask, whose result lowers the remaining MaximumQuantity and then
 * either resets the dialog for another lot or dismisses it. The calling activity's ld field points
 * to the open dialog until it closes, and a static counter lets only one insert run at a time.
 */
package com.ralvovan.synecticswmslite.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.adapters.DialogLotAdapter_send;
import com.ralvovan.synecticswmslite.handlers.NumPadClickListener;
import com.ralvovan.synecticswmslite.json.OrderLineJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusCartJson;
import com.ralvovan.synecticswmslite.models.LotModel;
import com.ralvovan.synecticswmslite.network.ServicesSend;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.UtilFuncs;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrderDetailsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One instance serves one order line. The constructor only stores data and no view exists until
 * ShowDialog runs, so most methods that read views expect ShowDialog to have been called first.
 */
public class LotDialogSend {

	// Number of insert tasks currently running
	public static int taskisrunning = 0;

	// Dialog items
	private Dialog dialog;
	public OrderLineJson inputData;
	private int inputIndex;
	/**
	 * Primary lot code of the chosen row; a code passed to the constructor that matches no row is
	 * kept as given.
	 */
	public String SelectedLot = null;
	/**
	 * Warehouse of the chosen row, sent along with the lot code.
	 */
	public String SelectedLotWarehouse = null;
	public float SelectedQuantity = 0;
	/**
	 * Remaining quantity to send for the line; every entered quantity is compared against it, and
	 * it is lowered after each successful insert.
	 */
	public float MaximumQuantity = 0;
	public float MaximumQuantity2 = 0;
	public String OrderLineID = null;
	/**
	 * Row index matched in the constructor, or -1 when there is none; ConfigureControls remaps it
	 * after trimming the list.
	 */
	private int SelectedLotPos = -1;
	
	/**
	 * Public, so a caller can set it between construction and ShowDialog; a positive value
	 * pre-fills the final quantity.
	 */
	public float initQty = 0;

	/**
	 * The key listener appends the character of each pressed key here.
	 */
	private String lastRecText = "";
	/**
	 * Row reached by the arrow keys or by a tap; it stays -1 until the first of these, which makes
	 * chooseLotFromKeyBoard search by SelectedLot.
	 */
	private int curPos = -1;

	// controls
	private ListView listLots;
	private TextView txtFinalQty;
	private TextView txtTargetQty;
	private TextView txtAlternativeQty;
	private RelativeLayout rlLots;
	private RelativeLayout rlNumpad;
	private TextView txtBasicUnit;
	private TextView txtAlternativeUnit;

	// num buttons
	private Button Num0;
	private Button Num00;
	private Button Num1;
	private Button Num2;
	private Button Num3;
	private Button Num4;
	private Button Num5;
	private Button Num6;
	private Button Num7;
	private Button Num8;
	private Button Num9;
	private Button NumBack;
	private Button NumReg;
	private Button NumDot;
	private Button NumComplete;
	
	private TextView DescriptionTextView; 

	// Activity data
	private SendOrderDetailsActivity callActivity;

	// view data
	private ArrayList<LotModel> data;

	// Adapter
	DialogLotAdapter_send dla;

	private Thread timer;

	/**
	 * A MaxQty of zero or less falls back to the line's ItemQty. When sLot is given, it is matched
	 * against each row's alternative or primary code. On a match the row index is kept and sLot is
	 * replaced by that row's LotCode, so a scanned alternative code is stored as the primary one.
	 * Example: rows [A1/X9, B2/null] with sLot X9 give SelectedLotPos 0 and SelectedLot A1.
	 */
	public LotDialogSend(SendOrderDetailsActivity callActivity,
			OrderLineJson ojData, int indexData, float MaxQty,
			ArrayList<LotModel> lotData, float iQty, String sLot, String OLineID) {
		this.callActivity = callActivity;
		this.inputData = ojData;
		this.inputIndex = indexData;
		this.OrderLineID = OLineID;
		if (MaxQty <= 0) {
			MaximumQuantity = this.inputData.ItemQty;
		} else {
			MaximumQuantity = MaxQty;
		}
		if (ojData.AlternativeQuantity <= 0) {
			MaximumQuantity2 = this.inputData.AlternativeQuantity;
		} else {
			MaximumQuantity2 = MaxQty;
		}
		this.data = lotData;
		this.initQty = iQty;
		initQty=0;

		if (this.data == null) {
		}

		if (this.data != null && sLot != null && !sLot.equals("")) {
			for (int i = 0; i < this.data.size(); i++) {
				if (this.data.get(i).AlternativeLotCode != null
						&& sLot.equals(this.data.get(i).AlternativeLotCode)
						|| this.data.get(i).LotCode != null
						&& sLot.equals(this.data.get(i).LotCode)) {
					this.SelectedLotPos = i;
					sLot = this.data.get(i).LotCode;
					break;
				}
			}

			this.SelectedLot = sLot;
		}
	}

	/**
	 * Reads the target field, which ConfigureControls fills from MaximumQuantity; returns 0 before
	 * the view exists or when the text does not parse.
	 */
	public float GetNeededQty() {
		float f = 0;

		if (txtTargetQty != null) {
			try {
				f = Float.parseFloat(txtTargetQty.getText().toString());
			} catch (NumberFormatException ex) {
			}
		}

		return f;
	}

	/**
	 * Returns 0 before ShowDialog or when the text does not parse; a value typed with the comma
	 * key, such as 2,5, fails parseFloat and also gives 0.
	 */
	public float GetFinalQty() {
		float f = 0;

		if (this.txtFinalQty != null) {
			try {
				f = Float.parseFloat(txtFinalQty.getText().toString());
			} catch (NumberFormatException ex) {
			}
		}

		return f;
	}

	/**
	 * Only a LotMgmt of exactly 1 means lots are required; null or any other value means they are
	 * not.
	 */
	public boolean NeedsLots() {
		if (this.inputData != null && this.inputData.LotMgmt != null
				&& this.inputData.LotMgmt == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Adds 1 and writes the result back with at most two decimals, so 3 becomes 4; unparseable
	 * text is left unchanged and the stack trace is printed.
	 */
	public void IncreaseQty() {
		if (this.txtFinalQty != null) {

			try {

				DecimalFormat df = new DecimalFormat("#.##");

				float f = Float.parseFloat(this.txtFinalQty.getText()
						.toString());

				this.txtFinalQty.setText(df.format(f + 1));

			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Sends a fixed quantity of 1 with the current lot and warehouse. It applies the same
	 * over-target rule as AddItemWithChecks, but it does not require a chosen lot or read the
	 * typed quantity. With MaximumQuantity 0.5, the 1 exceeds it, so the method either asks for
	 * confirmation or, when over-sending is off, zeroes the field and shows an error.
	 */
	public void AddScannedItemWithQty1(final boolean CloseAfter, Runnable dismissRun)
	{
		String err = "";
		float fQty = 1;
	 
		 
		if (!err.equals("")) {
			UtilFuncs.PrintToast(this.callActivity, err, true);
		} else {
			if (fQty > this.MaximumQuantity) {
				if (AppSession._config.isAllowOverSend()==true) {
					final float ffQty = fQty;
					final Runnable fDismissRun = dismissRun;
					UtilFuncs
							.ShowYesNoDialog_Yes_first(
									callActivity,
									"Ενημέρωση",
									"Έχετε υπερβεί την απαιτούμενη ποσότητα. Θέλετε να συνεχίσετε;",
									new Runnable() {
										@Override
										public void run() {
											AddItem(ffQty, SelectedLot,
													CloseAfter, fDismissRun,
													false, SelectedLotWarehouse);
										}
									}, null);

				} else {
					err += "-Έχετε υπερβεί την απαιτούμενη ποσότητα.";
					this.txtFinalQty.setText("0");
					UtilFuncs.PrintErrorToast(this.callActivity, err, true);
				}
			} else {
				this.AddItem(fQty, this.SelectedLot, CloseAfter, dismissRun,true, this.SelectedLotWarehouse);
			}
		}
	}
	
	/**
	 * The Dialog is created once and reused. setContentView runs on every call, so GrabControls
	 * must follow it and ConfigureControls must follow GrabControls, because the views are only
	 * found after inflation.
	 */
	public void ShowDialog() {
		if (this.dialog == null) {
			this.dialog = new Dialog(this.callActivity,
					R.style.CustomDialogTheme);
		}

		this.dialog.setContentView(R.layout.dialog_qty_layout_send);
		this.dialog.setCancelable(true);

		// Returning true consumes the key; returning false lets the dialog handle it.
		this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				boolean proceed = true;

				// A key with an unknown code closes the dialog when pressed.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
					dialogInterface.dismiss();
				}

				// Enter sends the typed quantity and closes the dialog on success, like the
				// complete button.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					AddItemWithChecks(true, null);
				}

				else if ((event.getAction() == KeyEvent.ACTION_DOWN
						|| event.getAction() == KeyEvent.ACTION_UP)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						|| event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
					// Back and Menu are not consumed, so the dialog's own handling still applies,
					// including cancelling, because the dialog is cancelable.
					proceed = false;
				}
				else {
					// Every other key press only records its character. Because any press is taken
					// by this first branch, the digit, delete and arrow branches below are reached
					// on key release.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {

						if (lastRecText == null)
							lastRecText = "";
						lastRecText += (char) event.getUnicodeChar();

					} else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_0) {
						// Digits are appended through UpdateNumInput on release, and the delete
						// key removes the last character.
						UpdateNumInput(txtFinalQty, "0");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_1) {
						UpdateNumInput(txtFinalQty, "1");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_2) {
						UpdateNumInput(txtFinalQty, "2");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_3) {
						UpdateNumInput(txtFinalQty, "3");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_4) {
						UpdateNumInput(txtFinalQty, "4");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_5) {
						UpdateNumInput(txtFinalQty, "5");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_6) {
						UpdateNumInput(txtFinalQty, "6");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_7) {
						UpdateNumInput(txtFinalQty, "7");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_8) {
						UpdateNumInput(txtFinalQty, "8");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_9) {
						UpdateNumInput(txtFinalQty, "9");
					}

					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
						UpdateNumInput(txtFinalQty, "-");
					}
					
					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
						// Left and right move the lot selection, while up and down step the
						// quantity by whole units.
						chooseLotFromKeyBoard(KeyEvent.KEYCODE_DPAD_RIGHT);
					}
					
					
					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
						chooseLotFromKeyBoard(KeyEvent.KEYCODE_DPAD_LEFT);
					}
					
					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
						IncreaseDecreaseFinalQty(txtFinalQty, KeyEvent.KEYCODE_DPAD_UP);
					}
					
					
					else if (event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_UP
							&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
						IncreaseDecreaseFinalQty(txtFinalQty, KeyEvent.KEYCODE_DPAD_DOWN);
					}
					
				}

				return proceed;
			}
		});

		// The views must be bound before the header and unit labels below are written.
		this.GrabControls();
		
		String header = inputData.ItemCode + " - " + inputData.Model;
		DescriptionTextView.setText(header);
		DescriptionTextView.setTextColor(Color.parseColor("#000000"));

		if (this.inputData.BasicMM != null) {
			// The unit labels change only when the line has a unit name; otherwise the layout's
			// text stays.
			this.txtBasicUnit.setText(" σε " + inputData.BasicMM + ": ");
		}

		if (this.inputData.AlternativeMM != null) {
			this.txtAlternativeUnit.setText(" σε " + inputData.AlternativeMM + ": ");
		}

		this.ConfigureControls();

		// The activity holds this dialog in ld while it is shown; the dismiss listener clears it,
		// and so does DismissDialog.
		this.callActivity.ld = this;
		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				callActivity.ld = null;
			}
		});

		this.dialog.show();
	}

	/**
	 * Steps the lot selection one row right (DPAD_RIGHT) or left (DPAD_LEFT), clamped to
	 * the list bounds. On the first press the position is found from SelectedLot; afterwards, or
	 * once a row is tapped, curPos is used. If SelectedLot is not in the list, row 0 is selected
	 * and curPos stays -1.
	 */
	private void chooseLotFromKeyBoard(int keyCode) {
		
		if (SelectedLot != null) {
			int pos = 0;

			if (curPos == -1) {
				for (int i = 0; i < data.size(); i++) {

					if (SelectedLot.equals(data.get(i).LotCode)) {
						pos = i;
						curPos = i;

						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							if (pos < data.size() - 1) {
								pos++;
								curPos++;
							}
						} else {
							if (pos > 0) {
								pos--;
								curPos--;
							}
						}
						break;
					}

				}
			} else {
				pos = curPos;

				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (pos < data.size() - 1) {
						pos++;
						curPos++;
					}
				} else {
					if (pos > 0) {
						pos--;
						curPos--;
					}
				}
			}

			// Example: three rows with SelectedLot on row 1 and curPos -1; right gives pos and
			// curPos 2, and a second right stays at 2. Errors while updating the adapter, such as
			// reading row 0 of an empty list, are swallowed.
			try {
				dla.SetSelection(pos);
				dla.notifyDataSetChanged();
				SelectedLot = data.get(pos).LotCode;
				SelectedLotWarehouse = data.get(pos).Warehouse;
			} catch (Exception ex) {

			}

		}
	}

	/**
	 * Up (DPAD_UP) adds 1 and down (DPAD_DOWN) subtracts 1 but never goes below 0. Text
	 * that is not a whole number, such as "2,5", is left unchanged.
	 */
	private void IncreaseDecreaseFinalQty(TextView qty, int KeyCode) {
		String qtyStr = qty.getText().toString();		
		int qtyInt;
		
			
		try {
			
			// parseInt accepts only whole numbers, so decimal or comma input ends in the empty
			// catch.
			qtyInt = Integer.parseInt(qtyStr);
			
			if( KeyCode == KeyEvent.KEYCODE_DPAD_UP ){
				
				qtyInt = qtyInt + 1;
				
			}else if( KeyCode == KeyEvent.KEYCODE_DPAD_DOWN ){
			
				if( qtyInt > 0 )
					qtyInt = qtyInt - 1;
			}
			
			// The round trip drops leading zeros, so 007 with up becomes 8.
			qtyStr = Integer.toString( qtyInt );						
			qty.setText(qtyStr);
			
				
		} catch (Exception e) {		
		}
		
	}


	/**
	 * Expects the dialog_qty_layout_send content set by ShowDialog; an id missing from that layout
	 * leaves its field null.
	 */
	public void GrabControls() {
		this.listLots = this.dialog.findViewById(R.id.listLots);
		this.txtFinalQty = this.dialog
				.findViewById(R.id.txtFinalQty);
		this.txtBasicUnit = this.dialog
				.findViewById(R.id.textView211);
		this.txtAlternativeUnit = this.dialog
				.findViewById(R.id.textView411);
		this.txtTargetQty = this.dialog
				.findViewById(R.id.txtTargetQty);
		this.txtAlternativeQty = this.dialog
				.findViewById(R.id.txtTargetQty4);
		this.Num0 = this.dialog.findViewById(R.id.num0);
		this.Num00 = this.dialog.findViewById(R.id.num00);
		this.Num1 = this.dialog.findViewById(R.id.num1);
		this.Num2 = this.dialog.findViewById(R.id.num2);
		this.Num3 = this.dialog.findViewById(R.id.num3);
		this.Num4 = this.dialog.findViewById(R.id.num4);
		this.Num5 = this.dialog.findViewById(R.id.num5);
		this.Num6 = this.dialog.findViewById(R.id.num6);
		this.Num7 = this.dialog.findViewById(R.id.num7);
		this.Num8 = this.dialog.findViewById(R.id.num8);
		this.Num9 = this.dialog.findViewById(R.id.num9);
		this.NumDot = this.dialog.findViewById(R.id.numDot);
		this.NumComplete = this.dialog
				.findViewById(R.id.numComplete);
		this.NumReg = this.dialog.findViewById(R.id.numEnter);
		this.NumBack = this.dialog.findViewById(R.id.numBack);
		this.rlNumpad = this.dialog
				.findViewById(R.id.rlNumpad);
		this.rlLots = this.dialog.findViewById(R.id.rlLots);
		this.DescriptionTextView = this.dialog.findViewById(R.id.DescForDialog);
	}

	/**
	 * Wires the numpad, writes the target quantities and picks the initial lot; it must run after
	 * GrabControls.
	 */
	public void ConfigureControls() {
		// Each button gets a listener bound to txtFinalQty with a token: a digit, 00, a comma for
		// the decimal key or - for backspace. These are the same tokens the key listener passes to
		// UpdateNumInput.
		Num0.setOnClickListener(new NumPadClickListener(txtFinalQty, "0"));
		Num00.setOnClickListener(new NumPadClickListener(txtFinalQty, "00"));
		Num1.setOnClickListener(new NumPadClickListener(txtFinalQty, "1"));
		Num2.setOnClickListener(new NumPadClickListener(txtFinalQty, "2"));
		Num3.setOnClickListener(new NumPadClickListener(txtFinalQty, "3"));
		Num4.setOnClickListener(new NumPadClickListener(txtFinalQty, "4"));
		Num5.setOnClickListener(new NumPadClickListener(txtFinalQty, "5"));
		Num6.setOnClickListener(new NumPadClickListener(txtFinalQty, "6"));
		Num7.setOnClickListener(new NumPadClickListener(txtFinalQty, "7"));
		Num8.setOnClickListener(new NumPadClickListener(txtFinalQty, "8"));
		Num9.setOnClickListener(new NumPadClickListener(txtFinalQty, "9"));
		NumDot.setOnClickListener(new NumPadClickListener(txtFinalQty, ","));
		NumBack.setOnClickListener(new NumPadClickListener(txtFinalQty, "-"));
		// Complete sends the quantity and closes the dialog on success; the enter button below
		// sends and keeps the dialog open for another lot.
		NumComplete.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				 
				AddItemWithChecks(true, null);
				
				
				
			}
		});

		this.NumReg.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				AddItemWithChecks(false, null);

			}
		});

		// String.valueOf of a float includes a decimal point, as in 12.0, so GetNeededQty can
		// parse it back.
		this.txtTargetQty.setText(String.valueOf(this.MaximumQuantity));

		try {
			if (this.inputData.AlternativeQuantity <= 0) {
				this.txtAlternativeQty.setText("");
			} else {
				this.txtAlternativeQty.setText(String
						.valueOf(this.inputData.AlternativeQuantity));
			}

		} catch (Exception ex) {

		}

		// Lines without lot management get an empty list and no lot area, so no lot can be
		// selected and AddItemWithChecks does not ask for one.
		if (!this.NeedsLots()) {
			data = new ArrayList<LotModel>();
			rlLots.setVisibility(View.GONE);
		}

		if (this.inputData != null && this.inputData.LotMgmt != null
				&& this.inputData.LotMgmt == 0) {
			listLots.setVisibility(View.GONE);
		}

		// Placeholder rows are dropped before the adapter is built, and both the adapter and the
		// item listener use the trimmed list held in data.
		if (this.data != null) {
			// The row matched in the constructor is found again in the trimmed list.
			LotModel matched = this.SelectedLotPos > -1 && this.SelectedLotPos < this.data.size() ? this.data.get(this.SelectedLotPos) : null;
			this.data = TrimListToShow();
			if (matched != null) this.SelectedLotPos = this.data.indexOf(matched);
			this.dla = new DialogLotAdapter_send(this.data, this.callActivity, true);
			this.listLots.setAdapter(this.dla);

			if (this.NeedsLots()) {
				this.listLots
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								dla.SetSelection(position);
								dla.notifyDataSetChanged();
								curPos = position;

								SelectedLot = data.get(position).LotCode;
								SelectedLotWarehouse = data.get(position).Warehouse;
							}
						});

				// A code that matched no row in the constructor is looked up again in each row by
				// barcode, then alternative code, then primary code. The row is highlighted, but
				// SelectedLot keeps the code as given.
				if (this.SelectedLot != null && !this.SelectedLot.equals("")
						&& this.SelectedLotPos == -1) {
					int ps = 0;
					for (LotModel l : data) {
						if (l != null && l.LotBarcode != null
								&& l.LotBarcode.equals(this.SelectedLot)) {
							this.dla.SetSelection(ps);
							break;
						}

						 else if (l != null && l.AlternativeLotCode != null
								&& l.AlternativeLotCode.equals(this.SelectedLot)) {
							this.dla.SetSelection(ps);
							break;
						} 
						 
						 else if (l != null && l.LotCode != null && l.LotCode.equals(this.SelectedLot)) {
								this.dla.SetSelection(ps);
								break;
							} 

						ps++;
					}
				} else if (this.SelectedLotPos != -1) {
					// Otherwise the row matched in the constructor is highlighted and scrolled
					// into view.
					this.dla.SetSelection(this.SelectedLotPos);
					this.dla.notifyDataSetChanged();
					this.AutoScrollList(this.SelectedLotPos);
				}

			}

			DecimalFormat df = new DecimalFormat("#.##");

			if (this.initQty > 0) {
				this.txtFinalQty.setText(df.format(this.initQty));
			}

			// When nothing is chosen yet, a lot-managed line defaults to the first trimmed row and
			// that row's warehouse.
			if (this.NeedsLots() && this.SelectedLot == null
					&& this.SelectedLotPos == -1 && this.listLots != null
					&& this.data != null && this.data.size() > 0) {

				this.dla.SetSelection(0);
				this.dla.notifyDataSetChanged();
				this.SelectedLot = this.data.get(0).LotCode;
				this.SelectedLotWarehouse = this.data.get(0).Warehouse;
			}

		}
	}

	/**
	 * Synchronized with UpdateData on this instance. ld is cleared even when no dialog was ever
	 * shown. Otherwise the dialog closes and either postDismiss runs or, when none was given, the
	 * activity checks whether the whole order can be closed.
	 */
	public void DismissDialog(Runnable postDismiss) {
		synchronized (this) {
			this.callActivity.ld = null;
			if (this.dialog != null) {
				this.dialog.dismiss();
				if (postDismiss != null)
					postDismiss.run();
				else
					this.callActivity.CheckCloseOrderAll();

			}
		}
	}

	/**
	 * The list handed to the adapter is refilled in place rather than replaced. The current lot is
	 * searched by primary code, then alternative code, then barcode; a match sets that row's
	 * IsChecked, and no match clears the lot and warehouse. Example: if SelectedLot B2 is absent
	 * from the new rows, nothing is selected. A null updateData throws in addAll after the clear;
	 * the exception is caught and the list is left empty.
	 */
	public void UpdateData(ArrayList<LotModel> updateData) {
		synchronized (this) {
			// Does nothing until ConfigureControls has built the adapter.
			if (this.data != null && this.dla != null) {
				try {
					this.data.clear();
					this.data.addAll(updateData);

					if (this.SelectedLot != null && !this.SelectedLot.equals("")) {
						int find = -1;
						int cind = 0;

						for (LotModel lItem : this.data) {
							if (lItem != null && lItem.LotCode != null
									&& lItem.LotCode.equals(this.SelectedLot)) {
								find = cind;
								break;
							}

							else if (lItem != null
									&& lItem.AlternativeLotCode != null
									&& lItem.AlternativeLotCode
											.equals(this.SelectedLot)) {
								find = cind;
								break;
							}

							else if (lItem != null && lItem.LotBarcode != null
									&& lItem.LotBarcode.equals(this.SelectedLot)) {
								find = cind;
								break;
							}

							cind++;
						}

						if (find >= 0) {
							this.data.get(find).IsChecked = true;
						} else {
							this.SelectedLot = null;
							this.SelectedLotWarehouse = null;
						}

					}

					if (this.data.size() > 0) {
						this.dla.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	}

	/**
	 * Takes the order code from the activity's data. makeQtyChecks is passed through to the server
	 * call; within this class it is false only after the user has confirmed an over-target
	 * quantity.
	 */
	public void AddItem(float Qty, String Lot, boolean Close,
			Runnable dismissRun, boolean makeQtyChecks, String lWarehouse) {
		InsertItemTask iit = new InsertItemTask(Lot, Qty,
				this.inputData.ItemCode, this.callActivity.data.OrderCode,
				Close, this.OrderLineID, makeQtyChecks, lWarehouse, this.inputData.Model);

		if (dismissRun != null) {
			iit.SetDismissRun(dismissRun);
		}
		// Runs asynchronously; the outcome is handled in InsertItemTask.onPostExecute.
		iit.execute();
	}

	/**
	 * Validation messages are collected, one per line, and shown together. The quantity, with ","
	 * read as the decimal point, must parse as a number above 0, and lot-managed lines need a
	 * chosen lot. A quantity above the remaining target needs confirmation when over-sending is
	 * allowed; the confirmed send skips the server quantity checks.
	 */
	public void AddItemWithChecks(final boolean CloseAfter,
			Runnable dismissRun) {
		String finalQty = this.txtFinalQty.getText().toString();

		String err = "";

		if (this.NeedsLots() && (this.SelectedLot == null || this.SelectedLot.equals(""))) {
			err += "-Πρέπει να επιλέξετε παρτίδα";
		}

		float fQty = 0;
		try {
			// Example: 2,5 becomes 2.5; empty or non-numeric text leaves 0, which fails the check
			// below.
			fQty = Float.parseFloat(finalQty.replace(",", "."));
		} catch (Exception ex) {

		}

		if (fQty <= 0) {
			if (!err.equals("")) {
				err += "\n";
			}

			err += "-Η ποσότητα πρεπει να είναι αριθμός >0.";
		}

		if (!err.equals("")) {
			UtilFuncs.PrintToast(this.callActivity, err, true);
		} else {
			// Example: with 4 left to send and 6 typed, the user is asked to confirm or, with
			// over-sending off, the field is reset to 0.
			if (fQty > this.MaximumQuantity) {
				if (AppSession._config.isAllowOverSend()) {
					final float ffQty = fQty;
					final Runnable fDismissRun = dismissRun;
					UtilFuncs
							.ShowYesNoDialog_Yes_first(
									callActivity,
									"Ενημέρωση",
									"Έχετε υπερβεί την απαιτούμενη ποσότητα. Θέλετε να συνεχίσετε;",
									new Runnable() {
										@Override
										public void run() {
											AddItem(ffQty, SelectedLot,
													CloseAfter, fDismissRun,
													false, SelectedLotWarehouse);
										}
									}, null);

				} else {
					err += "-Έχετε υπερβεί την απαιτούμενη ποσότητα.";
					this.txtFinalQty.setText("0");
					UtilFuncs.PrintErrorToast(this.callActivity, err, true);
				}
			} else {
				// Within the target, the server still applies its quantity checks.
				this.AddItem(fQty, this.SelectedLot, CloseAfter, dismissRun,true, this.SelectedLotWarehouse);
			}
		}
	}

	/**
	 * Called after a successful send that keeps the dialog open. With SelectedLot null, the arrow
	 * keys do not move the selection until a row is tapped again.
	 */
	public void ResetOptions() {

		this.SelectedLot = null;
		this.SelectedLotWarehouse = null;
		this.txtFinalQty.setText("0");
		this.dla.SetSelection(-1);
		this.dla.notifyDataSetChanged();

	}

	/**
	 * Returns null when no line data was given.
	 */
	public String GetItemCode() {
		if (this.inputData == null) {
			return null;
		}

		return this.inputData.ItemCode;
	}

	/**
	 * Applies one token to the text. A - deletes the last character, turns a single character into
	 * 0 and leaves empty text as is. Other tokens are appended unless they would add a second
	 * comma or the text already has 9 or more characters. A lone 0 is replaced by any token except
	 * 0 or 00, which are ignored. Examples: 0 then 7 gives 7, 12 then 3 gives 123, and 0 then 00
	 * stays 0.
	 */
	public static void UpdateNumInput(TextView txtUpdate, String append) {
		if (txtUpdate != null) {
			String curTxt = txtUpdate.getText().toString();

			if (append.equals("-")) {
				if (curTxt.length() == 1) {
					txtUpdate.setText("0");
				} else if (curTxt.length() > 1) {
					txtUpdate.setText(curTxt.substring(0, curTxt.length() - 1));
				}
			} else {
				if (curTxt.contains(",") && append.contains(",")) {

				} else if (curTxt.length() < 9) {
					if (curTxt.equalsIgnoreCase("0")
							&& !append.equalsIgnoreCase("0")
							&& !append.equalsIgnoreCase("00")) {
						txtUpdate.setText(append);
					} else if (!(curTxt.equalsIgnoreCase("0") && (append
							.equalsIgnoreCase("0") || append
							.equalsIgnoreCase("00")))) {
						txtUpdate.setText(txtUpdate.getText().toString()
								+ append);
					}
				}
			}

			curTxt = txtUpdate.getText().toString();
		}

	}

	/**
	 * Matches the same way as the constructor, by alternative or primary code, stores the primary
	 * code as SelectedLot and highlights the row when the adapter exists.
	 */
	private void ScanforLot(String sLot) {

		if (this.data != null && sLot != null && !sLot.equals("")) {
			for (int i = 0; i < this.data.size(); i++) {
				if (this.data.get(i).AlternativeLotCode != null
						&& sLot.equals(this.data.get(i).AlternativeLotCode)
						|| this.data.get(i).LotCode != null
						&& sLot.equals(this.data.get(i).LotCode)) {
					this.SelectedLotPos = i;
					sLot = this.data.get(i).LotCode;
					break;
				}
			}

			this.SelectedLot = sLot;

			if (this.dla != null) {
				this.dla.SetSelection(this.SelectedLotPos);
				this.dla.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Keeps a row when either code, after trimming, is something other than empty or -; a null
	 * code counts as -. Example: LotCode A1 with a null alternative is kept, while a null LotCode
	 * with a blank alternative is dropped. The lot area is hidden when no rows remain.
	 */
	private ArrayList<LotModel> TrimListToShow() {
		ArrayList<LotModel> trimLots = new ArrayList<LotModel>();
		
		for (int i = 0; i < this.data.size(); i++) {
			
			LotModel item = this.data.get(i);
			
			String alternativeLot = item.AlternativeLotCode == null ? "-" : item.AlternativeLotCode;
			String lot = item.LotCode == null ? "-" : item.LotCode;

			lot = lot.trim();
			alternativeLot = alternativeLot.trim();
			
			if( (lot.equals("-") || lot.equals("") || lot.equals(" ")) && (alternativeLot.equals("-") || alternativeLot.equals("") || alternativeLot.equals(" ")) ){
				
			}else{
				trimLots.add(item);
			}
			
			
		}
		
		
		if( trimLots.size() == 0 )
			rlLots.setVisibility(View.GONE);
		
		return trimLots;
	}

	/**
	 * Removes placeholder rows from data itself instead of building a new list, using the same
	 * test as TrimListToShow. It then re-checks a single remaining row and replaces data with a
	 * new empty list if that row is a placeholder.
	 */
	private void clearDataFromEmptyLots(){
		
		for (int i = 0; i < this.data.size(); i++) {
			
			LotModel item = this.data.get(i);
			
			String alternativeLot = item.AlternativeLotCode == null ? "-" : item.AlternativeLotCode;
			String lot = item.LotCode == null ? "-" : item.LotCode;

			lot = lot.trim();
			alternativeLot = alternativeLot.trim();
			
			if( (lot.equals("-") || lot.equals("") || lot.equals(" ")) && (alternativeLot.equals("-") || alternativeLot.equals("") || alternativeLot.equals(" ")) ){
				this.data.remove(i);
				i = 0;
			}
			
		}
		
		
		if( this.data.size() == 1 ){
			LotModel item = this.data.get(0);
			
			String alternativeLot = item.AlternativeLotCode == null ? "-" : item.AlternativeLotCode;
			String lot = item.LotCode == null ? "-" : item.LotCode;

			lot = lot.trim();
			
			if( (lot.equals("-") || lot.equals("") || lot.equals(" ")) && (alternativeLot.equals("-") || alternativeLot.equals("") || alternativeLot.equals(" ")) ){
				this.data.remove(0);
				this.data = new ArrayList<LotModel>();
			}
		}
		
		
	}

	/**
	 * The scroll is animated, so the row may still be moving into view after this returns.
	 */
	private void AutoScrollList(int position) {

		this.listLots.smoothScrollToPosition(position);
	}

	/**
	 * Performs one insert call for one quantity and lot; the static counter makes a second task
	 * started while one is running cancel itself.
	 */
	private class InsertItemTask extends AsyncTask<Void, Void, OpStatusCartJson> {

		private String lotCode;
		private float qty;
		private String ItemCode;
		private String Order_Code;
		private boolean close;
		private Runnable dismissRun;
		private String LineRecID;
		private boolean makeQtyChecks;
		private String lotWarehouse;
		private String Model;
		

		/**
		 * The dismiss action starts as null and is set afterwards through SetDismissRun.
		 */
		public InsertItemTask(String lCode, float q, String icode, String rid,
				boolean c, String OrLineID, boolean makeQtyChecks, String lWarehouse, String ModelToSend) {
			lotCode = lCode;
			qty = q;
			ItemCode = icode;
			Order_Code = rid;
			close = c;
			dismissRun = null;
			LineRecID = OrLineID;
			this.makeQtyChecks = makeQtyChecks;
			this.lotWarehouse = lWarehouse;
			this.Model = ModelToSend;

		}

		/**
		 * An AsyncTask can execute only once, so the retry is a new task with the same values and
		 * the server quantity checks turned off.
		 */
		public void ReRunWithoutChecks() {
			InsertItemTask iit = new InsertItemTask(lotCode, qty, ItemCode,
					Order_Code, close, LineRecID, false, lotWarehouse, Model);
			iit.SetDismissRun(this.dismissRun);
			iit.execute();
		}

		public void SetDismissRun(Runnable r) {
			this.dismissRun = r;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Example: a second tap while a send is running raises the counter to 2, so this task
			// cancels itself and lowers the counter back to 1 while the first send continues.
			taskisrunning++;

			if (taskisrunning > 1) {
				this.cancel(true);
				try {
					UtilFuncs.hideProgressDialog();
				} catch (Exception ex) {

				}

				taskisrunning--;
			} else if (taskisrunning == 1) {
				// Only the task that holds the counter shows the progress dialog.
				UtilFuncs.showProgressDialog(callActivity,
						"Εισαγωγή προϊόντος...");
			}
		}

		@Override
		protected void onPostExecute(OpStatusCartJson opStatusJson) {
			super.onPostExecute(opStatusJson);

			// The counter is released before any follow-up, so a retry from the confirmation below
			// can start.
			UtilFuncs.hideProgressDialog();
			taskisrunning--;

			if (opStatusJson != null) {
				if (opStatusJson.Status != null
						&& opStatusJson.Status.equals("OK")) {
					if (opStatusJson.CartData != null) {
						callActivity.BindItems(opStatusJson.CartData);
					}

					// Example: with 10 remaining, sending 4 leaves 6, so the dialog resets for
					// another lot unless close was requested; sending the last 6 reaches 0 and
					// always dismisses.
					MaximumQuantity -= this.qty;
					try {
						txtTargetQty.setText(String.valueOf(MaximumQuantity));
					} catch (Exception ex) {
					}

					if (MaximumQuantity <= 0) {
						DismissDialog(this.dismissRun);
					} else {
						if (this.close) {
							DismissDialog(this.dismissRun);
						} else {
							ResetOptions();
						}
					}
				} else if (opStatusJson.Status != null
						&& opStatusJson.Status.equals("OVERCOME_ITEM_QTY")) {
					// The server rejected an over-target quantity. When over-sending is allowed,
					// yes resends without checks and no zeroes the quantity.
					if (AppSession._config.isAllowOverSend()) {
						UtilFuncs
								.ShowYesNoDialog_Yes_first(
										callActivity,
										"Ενημέρωση",
										"Έχετε υπερβεί την απαιτούμενη ποσότητα. Θέλετε να συνεχίσετε;",
										new Runnable() {
											@Override
											public void run() {
												ReRunWithoutChecks();
											}
										}, new Runnable() {
											@Override
											public void run() {
												try {
													txtFinalQty.setText("0");
												} catch (Exception ex) {

												}
											}
										});
					} else {
						UtilFuncs
								.PrintErrorToast(
										callActivity,
										"Έχετε υπερβεί την απαιτούμενη ποσότητα!",
										false);
						try {
							txtFinalQty.setText("0");
						} catch (Exception ex) {

						}
					}
				} else if (opStatusJson.Status != null
						&& opStatusJson.Status.equals("LOT_QTY_NOT_ENOUGH")) {

					// The chosen lot holds less than the quantity, so the field is zeroed for a
					// new amount to be entered.
					UtilFuncs
							.PrintErrorToast(
									callActivity,
									"Δεν υπάρχει αρκετή διαθέσιμη ποσότητα",
									false);
					txtFinalQty.setText("0");
				} else {
					UtilFuncs
							.PrintErrorToast(
									callActivity,
									"Πρόβλημα κατα την εισαγωγή του προϊόντος στο σύστημα",
									false);
				}
			} else {
				// A null result is treated as a connection failure.
				UtilFuncs.PrintErrorToast(callActivity,
						"Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο", false);
			}
		}

		@Override
		protected OpStatusCartJson doInBackground(Void... params) {
			OpStatusCartJson json = null;

			// The service call runs only while this is the single active task; otherwise the task
			// releases its count, cancels itself and returns null.
			if (taskisrunning == 1) {
				json = ServicesSend.GET_InsertItemInOrder(Order_Code, ItemCode,
						qty, lotCode, true, LineRecID, makeQtyChecks, this.lotWarehouse, this.Model);
			} else {
				taskisrunning--;
				this.cancel(true);
				try {
					UtilFuncs.hideProgressDialog();
				} catch (Exception ex) {

				}
			}

			return json;
		}

	}

}
