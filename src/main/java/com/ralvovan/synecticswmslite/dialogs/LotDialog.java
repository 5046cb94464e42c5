/*
 * Runs a modal dialog in which the user enters a quantity, and picks or types a lot when the order
 * line needs one, for a single order line of OrderDetailsActivity, and then sends that line to the
 * server. ShowDialog builds the Dialog, GrabControls finds its views and ConfigureControls filters
 * the lot list, binds the adapter and wires the listeners, so views can only be used after
 * ShowDialog has run. The on-screen pad writes either into the quantity field or into the lot
 * field, depending on the last SetDialogButtons call. A scanner key starts the poll thread, which
 * hands scanned text to checkForScanBarcode for matching against the lots. Submitting goes through
 * AddItemWithChecks and AddItem to InsertItemTask, which updates the activity, lowers
 * MaximumQuantity and then closes or resets the dialog, while callActivity.ld points at this
 * instance for as long as it is shown.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.OrderDetailsActivity;
import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.StaticMethods.ProgramaticalAppConstants;
import com.ralvovan.synecticswmslite.adapters.DialogLotAdapter;
import com.ralvovan.synecticswmslite.handlers.LotPadClickListener;
import com.ralvovan.synecticswmslite.handlers.NumPadClickListener;
import com.ralvovan.synecticswmslite.json.OrderLineJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusCartJson;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.models.LotModel;
import com.ralvovan.synecticswmslite.network.Services;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

public class LotDialog {
    private Dialog dialog;
    private OrderDetailsActivity callActivity;

    /**
     * Index in data of the lot last matched by SearchForLot, used to select and scroll to it after
     * a scan. It stays -1 until a match is found.
     */
    private int SelectedLotPos = -1;
    /**
     * Lot sent with the insert and required by AddItemWithChecks when NeedsLots is true. After a
     * scan it holds the scanned text, which can be an AlternativeLotCode rather than a LotCode.
     */
    public String SelectedLot = null;
    public String SelectedLotWarehouse = null;
    public float SelectedQuantity = 0.0f;
    /**
     * Remaining quantity shown in txtTargetQty. Each successful insert subtracts its quantity, and
     * the dialog closes once this reaches 0 or below.
     */
    public float MaximumQuantity = 0.0f;
    public OrderLineJson inputData;
    private int inputIndex;
    /**
     * Lots shown by dla. ConfigureControls replaces it with the filtered list that the adapter is
     * built on, so later changes to it, such as AddLot putting a row at index 0 or UpdateData,
     * appear in the list after notifyDataSetChanged.
     */
    private ArrayList<LotModel> data;
    DialogLotAdapter dla;
    public float initQty = 0.0f;

    private Button NumDot,NumReg,NumBack,Num0,Num1,Num2,Num3,Num4,Num5,Num6,
                   Num7,Num8,Num9,NumComplete,Num00;
    /**
     * The 26 letter buttons A to Z, filled in order by GrabControls. They only type anything while
     * the pad is in lot mode.
     */
    private Button [] BtnKeys;

    private LinearLayout llQuantites;
    private FrameLayout frmNewLot;
    private RelativeLayout rlNumpad, rlLots;
    private TextView txtFinalQty,txtTargetQty,DescriptionTextView,txtLotFill;
    private EditText txtQty, txtNewLot;

    private ListView listLots;

    private String lastRecText = "";

    /**
     * Cursor used by chooseLotFromKeyBoard. At -1 the next move starts from the position of
     * SelectedLot; otherwise it starts from the last position moved to.
     */
    private int curPos = -1;

    /**
     * Polls every TIME_TO_RESPOND ms and posts checkForScanBarcode to the UI thread, because it
     * reads and writes views. The loop ends once the thread is interrupted, either by its own flag
     * or while sleeping. Each scanner trigger runs it on a new thread.
     */
    private final Runnable poll = new Runnable() {
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(ProgramaticalAppConstants.TIME_TO_RESPOND);
                    callActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkForScanBarcode();
                        }
                    });
                }
            } catch (InterruptedException e) {}
        }
    };
    /**
     * The current poll thread. It is replaced on each scanner key release and interrupted when
     * scanned text is handled or the dialog is dismissed.
     */
    private Thread timer = new Thread(poll);

    //region Constructors-Getters-Setters
    public LotDialog(OrderDetailsActivity callActivity, OrderLineJson ojData, int indexData, float MaxQty,
                     ArrayList<LotModel> lotData ,float iQty, String sLot)  {
        this.callActivity = callActivity;
        this.inputData = ojData;
        this.inputIndex = indexData;
        // focusOn is static, so this resets the flag for every LotDialog to the value used when
        // the quantity panel is active.
        focusOn = true;

        // A non-positive MaxQty falls back to the line's ItemQty: with MaxQty 0 and ItemQty 12,
        // the target starts at 12.
        if(MaxQty <= 0.0f){
            MaximumQuantity = inputData.ItemQty;
        }
        else{
            MaximumQuantity = MaxQty;
        }

        data = lotData;
        // dla is still null here because ConfigureControls has not run, so UpdateData does nothing
        // and data is simply the list that was passed in.
        UpdateData(data);
        initQty = iQty;
        initQty = 0.0f;
        // An empty string counts the same as null, so only a non-empty lot code is preselected.
        if(sLot != null && sLot.equals("") == false){
            SelectedLot = sLot;
        }
    }
    /**
     * Returns the target quantity parsed from txtTargetQty. It returns 0 before the views exist or
     * when the text is not a float.
     */
    public float GetNeededQty(){
        float f = 0f;
        if( txtTargetQty != null ){
            try{
                f =  Float.parseFloat(txtTargetQty.getText().toString());
            }catch(NumberFormatException ex){}
        }
        return f;
    }
    /**
     * Parses txtFinalQty the same way, returning 0 before GrabControls runs or on text that will
     * not parse. GrabControls hides this view; the quantity itself is typed into txtQty.
     */
    public float GetFinalQty(){
        float f = 0f;
        if( txtFinalQty != null ){
            try{
                f =  Float.parseFloat(txtFinalQty.getText().toString());
            }catch(NumberFormatException ex){}
        }
        return f;
    }
    /**
     * Lot management applies only when LotMgmt is non-null and its byte value is exactly 1. This
     * decides whether the lot list is shown and whether AddItemWithChecks requires a lot.
     */
    public boolean NeedsLots(){
        return inputData != null && inputData.LotMgmt != null && inputData.LotMgmt.byteValue() == 1;
    }
    //endregion
    public void IncreaseQty(){
        // Adds 1 to txtFinalQty and formats the sum with at most two decimals, so "2.5" becomes
        // "3.5" in a locale whose decimal separator is a dot. Text that does not parse is left
        // unchanged and the exception is printed.
        if( txtFinalQty != null ){
            try{
                DecimalFormat df = new DecimalFormat("#.##");
                float f    = Float.parseFloat(txtFinalQty.getText().toString());
                txtFinalQty.setText(df.format(f + 1f));
            }catch(NumberFormatException ex){
                ex.printStackTrace();
            }
        }
    }


    /**
     * Called on the UI thread by poll. It does nothing until text appears in txtNewLot, then
     * matches that text against the lot codes and alternative codes, selecting a match or adding
     * the text as a new custom lot through AddLot.
     */
    private void checkForScanBarcode(){
        if(!txtNewLot.getText().toString().equals("")){

            // Stopping the poll first means the text is handled once. Any poll already posted
            // finds the field cleared by both branches below and returns at the first check.
            if(timer.isAlive()){
                timer.interrupt();
            }

            if(txtNewLot.getText().toString() != null &&
                    txtNewLot.getText().toString().equals("") == false && dla!= null){
                boolean flag = SearchForLot(txtNewLot.getText().toString());
                if(flag == false) {
                    AddLot();
                }else {

                    // SearchForLot has already set the selection. This branch also clears the
                    // field and scrolls the list to the matched row.
                    SelectedLot = txtNewLot.getText().toString();
                    txtNewLot.setText("");
                    dla.SetSelection(SelectedLotPos);
                    dla.notifyDataSetChanged();
                    AutoScrollList(SelectedLotPos);

                }
            }
        }
    }

    //region Dialog
    public void ShowDialog(){
        // The Dialog is reused across calls, but setContentView inflates the layout again, so
        // GrabControls must run after it to pick up the new views.
        if(dialog==null) {
            dialog = new Dialog(callActivity,R.style.CustomDialogTheme);
        }

        dialog.setContentView(R.layout.dialog_qty_layout);

        dialog.setCancelable(true);

            // The scanner is expected to send KEYCODE_UNKNOWN. On key down, focus moves to the lot
            // field and the quantity is cleared. On key up, a new poll thread starts and waits for
            // text in the lot field.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                        txtNewLot.requestFocus();
                        txtQty.setText("");
                    } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                        // A thread runs only once, so each trigger runs the poll on a new one.
                        if(timer.isAlive())
                            timer.interrupt();
                        timer = new Thread(poll);
                        timer.start();
                    } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // The lot is added first and focus then moves to the quantity, so the user
                        // types the amount next.
                        if (txtNewLot.getText().toString().length() > 0 && txtQty.getText().toString().equals("")) {
                            AddLot();
                            txtQty.requestFocus();
                        } else if (txtNewLot.getText().toString().length() > 0 && txtQty.getText().toString().length() > 0) {
                            String qty = txtQty.getText().toString();
                            AddLot();
                            txtQty.setText(qty);

                            if (txtQty.getText().toString().equals("")) {
                                txtQty.requestFocus();
                            }

                            AddItemWithChecks(true, null);
                        } else {
                            // With lot management, the line is submitted only when some lot row is
                            // checked. Otherwise the dialog closes without inserting anything.
                            boolean hasLot;
                            if (NeedsLots()) {
                                hasLot = false;
                                for (LotModel _lm : data) {
                                    if (_lm != null && _lm.IsChecked == true) {
                                        hasLot = true;
                                        break;
                                    }
                                }
                                if (hasLot) {
                                    AddItemWithChecks(true, null);
                                } else {
                                    DismissDialog(null);
                                }

                            } else {
                                // Without lot management, the quantity must parse as a non-zero
                                // integer. "3" is submitted, while "", "0", "00" and "2,5" all
                                // close the dialog, because a failed parse leaves txt empty.
                                String txt0 = txtQty.getText().toString();
                                String txt = "";
                                try {
                                    txt += Integer.parseInt(txt0);
                                } catch (Exception ex) {

                                }
                                if (txt == null || txt.equals("") || txt.equals("0")) {
                                    DismissDialog(null);
                                } else {
                                    AddItemWithChecks(true, null);
                                }

                            }
                        }

                    }

                    // Returning false lets the key event go on to its default handling as well.
                    return false;

                }
            });

        // Views must be looked up before the title is set and before ConfigureControls reads them.
        GrabControls();

        //region Set-Title
        DescriptionTextView.setText(inputData.ItemDesc);
        DescriptionTextView.setTextColor(Color.parseColor("#000000"));
        //endregion

        ConfigureControls();

        // Registers this dialog with the activity. The dismiss listener and DismissDialog both
        // clear the registration.
        callActivity.ld = this;

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callActivity.ld = null;
            }
        });

        // Only now is dla built, so a preselected lot can be searched for and scrolled to.
        if(SelectedLot != null && SelectedLot.equals("")==false && dla != null){

            boolean autoScroll = SearchForLot(SelectedLot);
            if(autoScroll == true){
                AutoScrollList(SelectedLotPos);
            }

        }

        dialog.show();
    }





    /**
     * Scans data in order and compares the barcode with LotCode and then with AlternativeLotCode
     * on each row, so the first row matching either code wins. On a match it sets SelectedLot to
     * the barcode, selects the row in the adapter and records its index, leaving
     * SelectedLotWarehouse as it was. It returns false when nothing matches or when data or dla is
     * null. Focus moves to the quantity field whenever both lists exist, found or not.
     */
    private boolean SearchForLot(String barcode){
        boolean found = false;
        if(data != null && dla != null)
        {
            for(int il=0;il< data.size();il++){
                if(data.get(il).LotCode != null && data.get(il).LotCode.equals(barcode)){
                    SelectedLot = barcode;
                    dla.SetSelection(il);
                    dla.notifyDataSetChanged();
                    SelectedLotPos = il;
                    found = true;
                    break;
                }else if(data.get(il).AlternativeLotCode != null && data.get(il).AlternativeLotCode.equals(barcode)){
                    SelectedLot = barcode;
                    dla.SetSelection(il);
                    dla.notifyDataSetChanged();
                    SelectedLotPos = il;
                    found = true;
                    break;
                }
            }
            txtQty.requestFocus();
        }
        return found;
    }


    /**
     * Moves the selection one row: DPAD_RIGHT goes forward and any other key goes back, clamped to
     * between 0 and size-1. With 3 lots and index 2 selected, RIGHT stays at 2 and LEFT gives 1.
     * If curPos is -1 and SelectedLot matches no LotCode, pos stays 0 and the first lot is chosen.
     * Nothing happens while SelectedLot is null.
     */
    private  void chooseLotFromKeyBoard(int keyCode){


        if(SelectedLot != null){
            int pos = 0;
            if(curPos == -1) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).LotCode.equals(SelectedLot)) {
                        pos = i;
                        curPos = i;
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (pos < data.size() - 1) {
                                pos += 1;
                                curPos += 1;
                            }
                        } else {
                            if (pos > 0) {
                                pos -= 1;
                                curPos -= 1;
                            }
                        }
                        break;
                    }
                }
            }else {
                pos = curPos;

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (pos < data.size() - 1) {
                        pos += 1;
                        curPos += 1;
                    }
                } else {
                    if (pos > 0) {
                        pos -= 1;
                        curPos -= 1;
                    }
                }
            }
            dla.SetSelection(pos);
            dla.notifyDataSetChanged();
            SelectedLot = data.get(pos).LotCode;
            SelectedLotWarehouse = data.get(pos).Warehouse;
        }
    }
    /**
     * DPAD_UP adds 1 and DPAD_DOWN subtracts 1, stopping at 0. Any other key rewrites the same
     * number, and non-integer text such as "2,5" fails the parse and is left untouched.
     */
    private void IncreaseDecreaseFinalQty(TextView qty,int KeyCode){
        String qtyStr =  qty.getText().toString();
        try {
            int qtyInt = Integer.parseInt(qtyStr);
            if(KeyCode == KeyEvent.KEYCODE_DPAD_UP){
              qtyInt +=1;
            }else if (KeyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                if(qtyInt > 0){
                    qtyInt -=1;
                }
            }
            qtyStr = Integer.toString(qtyInt);
            qty.setText(qtyStr);
        } catch(Exception e) {

        }
    }


    //endregion

    //region Grab_Configure_Controls
    public void GrabControls(){
        // Every field set here is read later without null checks, so each id must exist in
        // dialog_qty_layout.
        txtQty = dialog.findViewById(R.id.txtFinalQtyEdit);
        txtNewLot = dialog.findViewById(R.id.txtNewLotEdit);
        llQuantites = dialog.findViewById(R.id.llQuantities);
        frmNewLot = dialog.findViewById(R.id.frmNewLot);
        listLots = dialog.findViewById(R.id.listLots);
        txtFinalQty = dialog.findViewById(R.id.txtFinalQty);
        txtFinalQty.setVisibility(View.GONE);
        txtTargetQty = dialog.findViewById(R.id.txtTargetQty);
        // The lot pad writes into the same field that scanned text arrives in.
        txtLotFill = txtNewLot;
        DescriptionTextView = dialog.findViewById(R.id.DescForDialog);

        Num0 = dialog.findViewById(R.id.num0);
        Num00 = dialog.findViewById(R.id.num00);
        Num1 = dialog.findViewById(R.id.num1);
        Num2 = dialog.findViewById(R.id.num2);
        Num3 = dialog.findViewById(R.id.num3);
        Num4 = dialog.findViewById(R.id.num4);
        Num5 = dialog.findViewById(R.id.num5);
        Num6 = dialog.findViewById(R.id.num6);
        Num7 = dialog.findViewById(R.id.num7);
        Num8 = dialog.findViewById(R.id.num8);
        Num9 = dialog.findViewById(R.id.num9);
        NumDot = dialog.findViewById(R.id.numDot);

        NumComplete = dialog.findViewById(R.id.numComplete);
        NumReg = dialog.findViewById(R.id.numEnter);
        NumBack = dialog.findViewById(R.id.numBack);

        rlNumpad = dialog.findViewById(R.id.rlNumpad);
        rlLots = dialog.findViewById(R.id.rlLots);

        // Index 0 is A and index 25 is Z. SetDialogButtons binds every slot, so a missing button
        // would fail there.
        BtnKeys =  new Button[26];
        BtnKeys[0] = dialog.findViewById(R.id.btnA);
        BtnKeys[1] = dialog.findViewById(R.id.btnB);
        BtnKeys[2] = dialog.findViewById(R.id.btnC);
        BtnKeys[3] = dialog.findViewById(R.id.btnD);
        BtnKeys[4] = dialog.findViewById(R.id.btnE);
        BtnKeys[5] = dialog.findViewById(R.id.btnF);
        BtnKeys[6] = dialog.findViewById(R.id.btnG);
        BtnKeys[7] = dialog.findViewById(R.id.btnH);
        BtnKeys[8] = dialog.findViewById(R.id.btnI);
        BtnKeys[9] = dialog.findViewById(R.id.btnJ);
        BtnKeys[10] = dialog.findViewById(R.id.btnK);
        BtnKeys[11] = dialog.findViewById(R.id.btnL);
        BtnKeys[12] = dialog.findViewById(R.id.btnM);
        BtnKeys[13] = dialog.findViewById(R.id.btnN);
        BtnKeys[14] = dialog.findViewById(R.id.btnO);
        BtnKeys[15] = dialog.findViewById(R.id.btnP);
        BtnKeys[16] = dialog.findViewById(R.id.btnQ);
        BtnKeys[17] = dialog.findViewById(R.id.btnR);
        BtnKeys[18] = dialog.findViewById(R.id.btnS);
        BtnKeys[19] = dialog.findViewById(R.id.btnT);
        BtnKeys[20] = dialog.findViewById(R.id.btnU);
        BtnKeys[21] = dialog.findViewById(R.id.btnV);
        BtnKeys[22] = dialog.findViewById(R.id.btnW);
        BtnKeys[23] = dialog.findViewById(R.id.btnX);
        BtnKeys[24] = dialog.findViewById(R.id.btnY);
        BtnKeys[25] = dialog.findViewById(R.id.btnZ);


    }
    /**
     * Static, so it is shared by every LotDialog. It is true while the quantity panel is active
     * and false while the lot panel is.
     */
    public static boolean focusOn = true;

    public void ConfigureControls(){

        // Tapping a panel switches which field the pad writes into.
        llQuantites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDialogButtons(true);
                focusOn = true;

            }
        });

        frmNewLot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SetDialogButtons(false);
                focusOn = false;

            }
        });

        SetDialogButtons(true);

        // Shown as a float string, so a maximum of 5 appears as "5.0".
        txtTargetQty.setText(String.valueOf(MaximumQuantity));

       // Without lot management the list is emptied and hidden, so TrimListToShow returns an empty
       // list.
       if(NeedsLots()==false){
            data = new ArrayList<LotModel>();
            rlLots.setVisibility(View.GONE);
        }
       // Keeps only rows with a usable code. data now refers to the new list, and the adapter is
       // built on that same list.
       data = TrimListToShow();
       dla = new DialogLotAdapter(data,callActivity,false);
       listLots.setAdapter(dla);

        if (NeedsLots()  && SelectedLot != null) {

            if (listLots != null &&  data != null &&  data.size() > 0) {

                //Pre Select lot if preselected
                if(SelectedLot != null && SelectedLot.equals("")==false){
                    SearchForLot(SelectedLot);
                }
            }
            else if(listLots != null &&  data != null && data.size()==0){

            }else {
                SetDialogButtons(false);
            }
        }

        if(NeedsLots()){
            // Tapping a row selects it and copies its LotCode and Warehouse. curPos is not
            // changed.
            listLots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dla.SetSelection(position);
                    dla.notifyDataSetChanged();
                    SelectedLot = data.get(position).LotCode;
                    SelectedLotWarehouse = data.get(position).Warehouse;
                }
            });
            // A second pass that matches SelectedLot against LotBarcode, which SearchForLot does
            // not compare, and selects the first such row.
            if(SelectedLot != null && SelectedLot.equals("")==false){
                int ps = 0;
                for(LotModel l : data) {
                    if (l != null && l.LotBarcode != null && l.LotBarcode.equals(SelectedLot)){
                        dla.SetSelection(ps);
                        break;
                    }
                    ps++;
                }
            }

        }

        if ( initQty > 0 ) {
            txtQty.setText("0");

        }

    }
    //endregion
    private void SetDialogButtons(boolean isQuantity){
        // Every call rebinds all pad buttons, so the last mode chosen decides what each key does.
        if(isQuantity){
            llQuantites.setBackgroundResource(R.drawable.num_screen_selected);
            frmNewLot.setBackgroundResource(R.drawable.num_screen_inactive);
            // In quantity mode the digits go to txtQty. The dot key passes "," and the back key
            // passes "-".
            Num0.setOnClickListener(new NumPadClickListener(txtQty,"0"));
            Num00.setOnClickListener(new NumPadClickListener(txtQty,"00"));
            Num1.setOnClickListener(new NumPadClickListener(txtQty,"1"));
            Num2.setOnClickListener(new NumPadClickListener(txtQty,"2"));
            Num3.setOnClickListener(new NumPadClickListener(txtQty,"3"));
            Num4.setOnClickListener(new NumPadClickListener(txtQty,"4"));
            Num5.setOnClickListener(new NumPadClickListener(txtQty,"5"));
            Num6.setOnClickListener(new NumPadClickListener(txtQty,"6"));
            Num7.setOnClickListener(new NumPadClickListener(txtQty,"7"));
            Num8.setOnClickListener(new NumPadClickListener(txtQty,"8"));
            Num9.setOnClickListener(new NumPadClickListener(txtQty,"9"));
            NumDot.setOnClickListener(new NumPadClickListener(txtQty,","));
            NumBack.setOnClickListener(new NumPadClickListener(txtQty,"-"));
            // Letter keys get listeners that do nothing, so they type nothing in quantity mode.
            for (final Button b : BtnKeys) {
             b.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                 }
             });
            }

            // Follows the same rules as Enter with an empty lot field: it submits with
            // close-on-success, or it closes the dialog without inserting.
            NumComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean hasLot;
                        if (NeedsLots()) {
                            hasLot = false;
                            for (LotModel _lm : data) {
                                if (_lm != null && _lm.IsChecked == true) {
                                    hasLot = true;
                                    break;
                                }
                            }
                            if (hasLot) {
                                AddItemWithChecks(true,null);
                            } else {
                                DismissDialog(null);
                            }

                        } else {
                            String txt0 = txtQty.getText().toString();
                            String txt = "";
                            try{txt += Integer.parseInt(txt0);}catch(Exception ex){

                            }
                            if (txt == null
                                    || txt.equals("") || txt.equals("0")) {
                                DismissDialog(null);
                            } else {
                                AddItemWithChecks(true,null);
                            }

                        }
                }
            });

            // Submits without close-on-success. On success the dialog stays open for another entry
            // unless the remaining quantity has reached 0.
            NumReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddItemWithChecks(false,null);
                }
            });

        }else{
            // In lot mode the digits and each letter button's own text go to the lot field. The
            // dot key does nothing, and complete and enter both add the typed lot.
            llQuantites.setBackgroundResource(R.drawable.num_screen_inactive);
            frmNewLot.setBackgroundResource(R.drawable.num_screen_selected);
            Num0.setOnClickListener(new LotPadClickListener(txtLotFill,"0"));
            Num00.setOnClickListener(new LotPadClickListener(txtLotFill,"00"));
            Num1.setOnClickListener(new LotPadClickListener(txtLotFill,"1"));
            Num2.setOnClickListener(new LotPadClickListener(txtLotFill,"2"));
            Num3.setOnClickListener(new LotPadClickListener(txtLotFill,"3"));
            Num4.setOnClickListener(new LotPadClickListener(txtLotFill,"4"));
            Num5.setOnClickListener(new LotPadClickListener(txtLotFill,"5"));
            Num6.setOnClickListener(new LotPadClickListener(txtLotFill,"6"));
            Num7.setOnClickListener(new LotPadClickListener(txtLotFill,"7"));
            Num8.setOnClickListener(new LotPadClickListener(txtLotFill,"8"));
            Num9.setOnClickListener(new LotPadClickListener(txtLotFill,"9"));
            NumBack.setOnClickListener(new LotPadClickListener(txtLotFill,"-"));

            for (final Button b : BtnKeys) {
                b.setOnClickListener(new LotPadClickListener(txtLotFill,b.getText().toString()));
            }

            NumDot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            NumComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddLot();
                }
            });

            NumReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddLot();
                }
            });

        }
    }
    /**
     * Builds a custom LotModel from the typed text, makes it the only checked row and puts it at
     * the top of the list. It then clears the lot and quantity fields and returns the pad to
     * quantity mode. The warehouse is null because the lot does not come from the server list.
     */
    public void AddLot(){
        String newLot = txtNewLot.getText().toString();
        if(newLot.length()>0){
            LotModel lm = new LotModel(newLot,true);
            lm.AlternativeLotCode = null;
            lm.IsCustom = true;

            SelectedLot = newLot;
            SelectedLotWarehouse = null;
           for( LotModel _lm : data){ _lm.IsChecked=false; }

            data.add(0,lm);

            dla.notifyDataSetChanged();

            txtNewLot.setText("");
            txtQty.setText("");
            SetDialogButtons(true);
        }else{
            UtilFuncs.PrintErrorToast(callActivity,
                    "Πρέπει να συμπληρώσετε όνομα παρτίδας!", false);
        }
    }
    //region DismissDialog
    public void DismissDialog(final Runnable postDismiss){
        synchronized (this) {

            if(timer.isAlive()){
                timer.interrupt();
            }

            callActivity.ld = null;
            if (dialog != null) {
                dialog.dismiss();
                if (postDismiss != null) {
                    postDismiss.run();
                } else {
                    callActivity.CheckCloseOrderAll();
                }
            }
        }
    }
    //endregion
    public ArrayList<LotModel> deleteLot( ArrayList<LotModel> updateData, ArrayList<FinalOrderLineItem> LotTodelete ){
        for(int i =0 ; i< updateData.size();i++){

            for ( int j=0 ; j < LotTodelete.size() ; j++ ){

                if (Objects.equals(updateData.get(i).LotCode, LotTodelete.get(j).ItemLot)){

                    updateData.remove(i);
                    i--;
                    break;

                }

            }

        }
        return updateData;
    }
    //region UpdateData
    public void UpdateData(ArrayList<LotModel> updateData){
        // Does nothing until ConfigureControls has created the adapter.
        if(this.data != null && dla != null ) {
            try {
                // The current list is passed to LotModel.ClearNonCustomData before the new lots
                // are appended, and rows with no usable code are then removed.
                LotModel.ClearNonCustomData(this.data);
                this.data.addAll(updateData);

                clearDataFromEmptyLots();


                // The selection is found again in the new list by LotCode, AlternativeLotCode or
                // LotBarcode. If it is gone, the lot and its warehouse are cleared.
                if (SelectedLot != null && SelectedLot.equals("") == false) {
                    int find = -1;
                    int cind = 0;
                    for (LotModel lItem : this.data) {
                        if (lItem != null && lItem.LotCode != null && lItem.LotCode.equals(SelectedLot)) {
                            find = cind;
                            break;
                        } else if (lItem != null && lItem.AlternativeLotCode != null && lItem.AlternativeLotCode.equals(SelectedLot)) {
                            find = cind;
                            break;
                        } else if (lItem != null && lItem.LotBarcode != null && lItem.LotBarcode.equals(SelectedLot)) {
                            find = cind;
                            break;
                        }
                        ++cind;
                    }
                    if (find >= 0) {
                        this.data.get(find).IsChecked = true;
                    } else {
                        SelectedLot = null;
                        SelectedLotWarehouse = null;
                    }
                }


                // When the list is empty the adapter is not notified.
                if (this.data.size() > 0) {
                    dla.notifyDataSetChanged();
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }

    //endregion
    //region InsertItemInOrderTask
    public void AddItem(String Order_GID, String Item_GID,
                        String Item_code, String lotCd, float Qty, boolean Close){

        // The first attempt always runs with the server-side checks enabled.
        InsertItemTask iit = new InsertItemTask(Order_GID,Item_code,Item_GID,lotCd,Qty,Close,true);
        iit.execute();
    }
    /**
     * Both checks run before the error is shown. A lot is required when NeedsLots is true, and the
     * quantity, with "," read as the decimal point, must parse as a float greater than 0. Two
     * failures are joined with a newline.
     */
    public void AddItemWithChecks(final boolean CloseAfter, final Runnable dismissRun){

        String finalQty = txtQty.getText().toString();

        String err = "";

        if(NeedsLots() && (SelectedLot == null || SelectedLot.equals("")==true))
        {
            err += "-Πρέπει να επιλέξετε παρτίδα";
        }

        float fQty = 0f;
        try{
            // A comma is read as the decimal point, so "2,5" gives 2.5. Text that will not parse
            // leaves 0, which fails the check below.
            fQty = Float.parseFloat(finalQty.replace(",", "."));
        }catch(Exception ex){

        }

        if(fQty <= 0){
            if(err.equals("")==false){err += "\n";}
            err += "-Η ποσότητα πρεπει να είναι αριθμός >0.";
        }

        if(err.equals("")==false){
            UtilFuncs.PrintToast(callActivity, err, true);
        }else {
            // SelectedLot is sent even when lots are not required, in which case it can be null.
            AddItem(callActivity.data.OrderGID,
                    inputData.ItemGID, inputData.ItemCode, SelectedLot, fQty, CloseAfter);
        }
    }
    /**
     * Runs after a successful insert that keeps the dialog open: the lot choice is cleared, the
     * quantity goes back to "0" and no row is selected. curPos is not reset.
     */
    public void ResetOptions(){
        SelectedLot = null;
        SelectedLotWarehouse = null;
        txtQty.setText("0");

        dla.SetSelection(-1);
        dla.notifyDataSetChanged();
    }

    public String GetItemCode(){
        return inputData == null ? null : inputData.ItemCode;
    }
    /**
     * onPreExecute shows a progress dialog, doInBackground calls the service, and onPostExecute
     * handles the returned status on the UI thread.
     */
    private class InsertItemTask extends AsyncTask<Void, Void, OpStatusCartJson> {
        private String OrderGID;
        private String ItemCode;
        private String ItemGID;
        private String lotCode;
        private float qty;
        private boolean close;
        private Runnable dismissRun;
        /**
         * Passed on to the service. It is true on the first attempt and false on the retry after
         * the user confirms going over a limit.
         */
        private boolean makeChecks;


        /**
         * An AsyncTask instance executes only once, so the retry builds a new task with the same
         * values, its dismiss callback and the checks turned off.
         */
        public void RunNonCheckTask(){
            InsertItemTask iit = new InsertItemTask(OrderGID,ItemCode,ItemGID,lotCode,qty,close,false);
            if(dismissRun != null){
                iit.SetDismissRun(dismissRun);
            }
            iit.execute();
        }

        public InsertItemTask(String Order_GID, String icode, String iGID, String lCode, float q, boolean c, boolean MakeChecks){
            lotCode = lCode;
            qty = q;
            ItemCode = icode;
            OrderGID = Order_GID;
            ItemGID = iGID;
            close = c;
            // AddItem never sets this, so a successful close then calls DismissDialog with null,
            // which runs CheckCloseOrderAll.
            dismissRun = null;
            makeChecks = MakeChecks;
        }
        public void SetDismissRun(Runnable r){
            dismissRun = r;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilFuncs.showProgressDialog(callActivity, "Εισαγωγή προϊόντος...");
        }

        @Override
        protected void onPostExecute(OpStatusCartJson opStatusJson) {
            super.onPostExecute(opStatusJson);
            UtilFuncs.hideProgressDialog();

            if (opStatusJson != null) {
                if (opStatusJson.Status != null && opStatusJson.Status.equals("OK")) {
                    if(opStatusJson.CartData != null) {
                        callActivity.BindItems(opStatusJson.CartData);
                    }
                    // The sent quantity is subtracted from the remaining one: a maximum of 10 with
                    // 4 inserted shows "6.0".
                    MaximumQuantity -= qty;
                    txtTargetQty.setText(String.valueOf(MaximumQuantity));

                    if(close == true){
                        DismissDialog(dismissRun);
                    }else if(MaximumQuantity <= 0){
                        DismissDialog(null);
                    }
                    else{
                        ResetOptions();
                    }
                }
                else if (opStatusJson.Status != null && opStatusJson.Status.equals("OVERCOME_TOTAL_QUANTITY")) {
                    if(AppSession._config.isAllowOverReceive()) {
                        UtilFuncs.ShowYesNoDialog_Yes_first(callActivity,
                                "Ειδοποίηση","Υπερβαίνετε τη συνολική ποσότητα της παραγγελίας, θέλετε να συνεχίσετε;", new Runnable() {
                            @Override
                            public void run() {
                                RunNonCheckTask();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                txtQty.setText("0");
                            }
                        });
                    }else{
                        UtilFuncs.PrintErrorToast(callActivity, "Υπερβαίνετε τη συνολική ποσότητα της παραγγελίας!", false);
                        txtQty.setText("0");
                    }
                }
                else if (opStatusJson.Status != null && opStatusJson.Status.equals("OVERCOME_ITEM_QUANTITY")) {
                    if(AppSession._config.isAllowOverReceive()) {
                        UtilFuncs.ShowYesNoDialog_Yes_first(callActivity,
                                "Ειδοποίηση","Υπερβαίνετε τη συνολική ποσότητα του προϊόντος, θέλετε να συνεχίσετε;", new Runnable() {
                            @Override
                            public void run() {
                                RunNonCheckTask();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                txtQty.setText("0");
                            }
                        });
                    }else{
                        UtilFuncs.PrintErrorToast(callActivity, "Υπερβαίνετε τη συνολική ποσότητα του προϊόντος!", false);
                        txtQty.setText("0");
                    }

                }
                else if (opStatusJson.Status != null && opStatusJson.Status.equals("OVERCOME_LOT_QUANTITY")) {
                    if(AppSession._config.isAllowOverReceive()) {
                        UtilFuncs.ShowYesNoDialog_Yes_first(callActivity,
                                "Ειδοποίηση","Υπερβαίνετε τη συνολική ποσότητα της παρτίδας, θέλετε να συνεχίσετε;", new Runnable() {
                            @Override
                            public void run() {
                                RunNonCheckTask();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                txtQty.setText("0");
                            }
                        });
                    }else{
                        UtilFuncs.PrintErrorToast(callActivity, "Υπερβαίνετε τη συνολική ποσότητα της παρτίδας!", false);
                        txtQty.setText("0");
                    }
                }
                else {
                    UtilFuncs.PrintErrorToast(callActivity, "Πρόβλημα κατα την εισαγωγή του προϊόντος στο σύστημα", false);
                }
            } else {
                UtilFuncs.PrintErrorToast(callActivity, "Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο", false);
            }
        }
        @Override
        protected OpStatusCartJson doInBackground(Void... voids) {

            // Runs off the UI thread, so it touches no views.
            return Services.GET_InsertItemInOrder(OrderGID, ItemCode, ItemGID, qty, lotCode,makeChecks);
        }
    }





    /**
     * Editing rules for the quantity field. "-" deletes the last character, and with one character
     * left it sets "0", while empty text stays empty. Nothing is appended once the text has 9
     * characters or when a second "," is added. A lone "0" is replaced by a digit, so "0" plus "5"
     * gives "5". "0" plus "0" or "00" stays "0", and "12" plus "00" gives "1200".
     */
    public static void UpdateNumInput(TextView txtUpdate, String append) {
        if(txtUpdate != null){
            String curTxt = txtUpdate.getText().toString();
            if(append.equals("-")){
                if(curTxt.length() == 1) {
                    txtUpdate.setText("0");
                }
                else if(curTxt.length() > 1) {
                    txtUpdate.setText(curTxt.substring(0, curTxt.length() - 1));
                }
            }else{
                if(      (curTxt.contains(",")==true && append.contains(",")==true) ||
                        curTxt.length() >= 9){
                    //Nothing
                }else if(curTxt.equalsIgnoreCase("0")==true && append.equalsIgnoreCase("0")==false && append.equalsIgnoreCase("00")==false){
                    txtUpdate.setText(append);
                }else if(curTxt.equalsIgnoreCase("0")==true && (append.equalsIgnoreCase("0")==true || append.equalsIgnoreCase("00")==true)){
                    //Do Nothing
                }else {
                    txtUpdate.setText(txtUpdate.getText().toString() + append);
                }
            }
            curTxt = txtUpdate.getText().toString();
        }
    }
    /**
     * Editing rules for the lot field. "-" deletes the last character, down to an empty field. Any
     * other text is appended until the field holds 20 characters.
     */
    public static void UpdateLotInput(TextView txtUpdate, String append) {
        if(txtUpdate != null){
            String curTxt = txtUpdate.getText().toString();
            if(append.equals("-")){
                if(curTxt.length() == 1) {
                    txtUpdate.setText("");
                }
                else if(curTxt.length() > 1) {
                    txtUpdate.setText(curTxt.substring(0, curTxt.length() - 1));
                }
            }else{
                if(curTxt.length() >= 20){
                    //Nothing
                }else {
                    txtUpdate.setText(txtUpdate.getText().toString() + append);
                }
            }
        }
    }


    //LOT LIST///////////////////////////////////////////////////////

    private ArrayList<LotModel> TrimListToShow(){
        // Keeps a row if its LotCode or its AlternativeLotCode, after trimming, is neither "-" nor
        // empty, with null counting as "-". A row with LotCode null and AlternativeLotCode "A1" is
        // kept, while one with both null or both " - " is dropped. It reads data and txtNewLot, so
        // it must run after GrabControls.
        ArrayList<LotModel> trimLots = new ArrayList<LotModel>();
        for(int i=0;i<data.size();i++) {
            LotModel item = data.get(i);

            String alternativeLot;
            if (item.AlternativeLotCode == null) {
                alternativeLot = "-";
            }else {
                alternativeLot = item.AlternativeLotCode;
            }

            String lot;
            if (item.LotCode == null) {
                lot = "-";
            }else {
                lot = item.LotCode;
            }
            lot = lot.trim();
            alternativeLot = alternativeLot.trim();

            if(     (lot.equals("-") == false && lot.equals("") == false && lot.equals(" ") == false)
                    ||
                    (alternativeLot.equals("-") == false && alternativeLot.equals("") == false && alternativeLot.equals(" ") == false)
            ){
                trimLots.add(item);
            }
        }
        // With no lot to pick from, focus goes to the field for typing or scanning a new lot.
        if(trimLots.size() == 0){
            txtNewLot.requestFocus();
        }
        return trimLots;
    }



    /**
     * Applies the same keep rule as TrimListToShow, but removes the failing rows from data in
     * place.
     */
    private void clearDataFromEmptyLots(){
        for(int i=0;i<data.size();i++){


           LotModel item = data.get(i);

        String alternativeLot;
        if (item.AlternativeLotCode == null) {
            alternativeLot = "-";
        }else {
            alternativeLot = item.AlternativeLotCode;
        }

        String lot;
        if (item.LotCode == null) {
            lot = "-";
        }else {
            lot = item.LotCode;
        }
        lot = lot.trim();
        alternativeLot = alternativeLot.trim();

        if(     (lot.equals("-") == false && lot.equals("") == false && lot.equals(" ") == false)
                ||
                (alternativeLot.equals("-") == false && alternativeLot.equals("") == false && alternativeLot.equals(" ") == false)
        ){
            lot.trim();
            alternativeLot.trim();
        }else {
            data.remove(i);
            // restart the scan from the first element after the loop increment
            i = -1;
            // Only shrinks the list's capacity; its contents stay the same.
            data.trimToSize();
        }

        }

    }



    /**
     * Called only after a successful search, so position is a valid row index.
     */
    private void AutoScrollList(int position){
        listLots.smoothScrollToPosition(position);
    }

    //END LOTLIST////////////////////////////////////////////////////////////////////

}
