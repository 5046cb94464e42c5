/*
 * Runs the send-orders screens under Robolectric against the local warehouse server and label
 * printer that FlowTestBase starts for each test: the sorted list and its refresh, claiming
 * orders, scanning, the details with their lot dialog, deleting picked lines, closing with a box
 * count, and printing the closed order. list configures the session and launches
 * SendOrdersActivity straight away, details taps an order there and opens the details it starts
 * once their data has loaded, and pick seeds picked lines over HTTP as another device would.
 * Expectations are read from the screens' data and views, from Robolectric's toasts and dialogs,
 * and from the server's and printer's own records.
 */
package com.ralvovan.synecticswmslite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrderDetailsActivity;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.WarehouseServer;

import static com.ralvovan.synecticswmslite.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Send orders, from the list to the printed order. */
@RunWith(RobolectricTestRunner.class)
public class SendFlowTest extends FlowTestBase {
    /**
     * Send service path on the server, distinct from the receive one; pick() and the tests append
     * endpoints to it.
     */
    private static final String SEND = "/RalvovanWMSTrackerOrders/Service/";

    private SendOrdersActivity list(String user) {
        // Configured before launch, as the list starts loading once it is created.
        configure(port, user, false, false, false);
        SendOrdersActivity a = launch(SendOrdersActivity.class, null);
        // A toast also ends the wait, so a user without orders or a failed first load does not
        // stall here.
        waitFor("the first load", () -> !a.data.isEmpty() || toast() != null);
        return a;
    }

    private static ListView orders(SendOrdersActivity a) {
        return a.findViewById(R.id.listOrders);
    }

    /** Taps the order in the list and opens the details screen that the list starts. */
    private SendOrderDetailsActivity details(String code) throws Exception {
        SendOrdersActivity a = list("U1");
        int pos = position(a.data, code);
        orders(a).performItemClick(row(orders(a), pos), pos, pos);
        return opened(waitForStart(a));
    }

    /** Opens the details screen the intent names and waits for its data. */
    private SendOrderDetailsActivity opened(Intent i) throws Exception {
        SendOrderDetailsActivity d = open(i);
        // barcode_data must be filled and no progress dialog showing, so the load has ended before
        // taps or scans.
        waitFor("the order's data", () -> d.barcode_data.size() > 0 && !busy());
        return d;
    }

    private void pick(String order, String line, String item, String qty, String lot) throws Exception {
        // Picks a line for the given order line ID with the server's quantity check on; values go
        // into the query as given, unencoded.
        http(SEND + "InsertItem?OrderCode=" + order + "&ItemCode=" + item + "&Quantity=" + qty + "&LotCode=" + lot
                + "&ScanData=true&OrderLineID=" + line + "&CheckQuantity=true&fCompanyCode=C1&ItemModel=M");
    }

    private static Dialog lotDialog(SendOrderDetailsActivity d) {
        // Fails unless ld holds an open lot dialog, and returns the dialog TestSupport finds, for
        // its views and showing state.
        assertNotNull("LotDialogSend is open", d.ld);
        return dialog();
    }

    @Test
    public void listLoadsInTheCurrentSortAndCyclesIt() throws Exception {
        SendOrdersActivity a = list("U1");
        // The initial sort, delivery date ascending, is expected to put SO-1002 first.
        assertEquals(Arrays.asList("SO-1002", "SO-1001"), Arrays.asList(a.data.get(0).OrderCode, a.data.get(1).OrderCode));
        View first = row(orders(a), 0);
        assertEquals("SO-1002", text(first, R.id.txtListOrder));
        assertEquals("2026-12-08", text(first, R.id.txtDeliveryDate));
        assertEquals(R.drawable.sphere_blue, shadowOf(((ImageView) first.findViewById(R.id.SphereOrderStatus)).getDrawable()).getCreatedFromResId());
        // Row 1, with nothing scanned yet, hides its box icon; it turns visible after the refresh
        // below.
        assertEquals(View.INVISIBLE, row(orders(a), 1).findViewById(R.id.theBoxIcon).getVisibility());
        // a row whose order has no reason, reused for one that has
        assertEquals(View.GONE, first.findViewById(R.id.ADResoningHolder).getVisibility());
        // Reusing row 0's view for order 1 must show the reason holder again, so the adapter sets
        // visibility both ways rather than only hiding.
        orders(a).getAdapter().getView(1, first, orders(a));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ADResoningHolder).getVisibility());
        ImageView arrow = a.findViewById(R.id.imgSortDeliveryDate);
        assertEquals(R.drawable.up_sort, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // Header taps cycle the sort: delivery date descending, then order date descending; the
        // sorter layout goes back to delivery date ascending with the up arrow.
        a.findViewById(R.id.txtHeaderDeliveryDate).performClick();
        waitFor("delivery date descending", () -> a.data.get(0).OrderCode.equals("SO-1001"));
        assertEquals(R.drawable.down_sort, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.txtHeaderDeliveryDate).performClick();
        waitFor("order date descending", () -> a.data.get(0).OrderCode.equals("SO-1002"));
        a.findViewById(R.id.SorterLayout).performClick();
        waitFor("back to delivery date ascending", () -> !busy());
        assertEquals(R.drawable.up_sort, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // A unit picked over HTTP on SO-1001 shows up after a refresh as TotalScanned 1.0 on row
        // 1.
        pick("SO-1001", "1001-2", "ITM-200", "1.0", "0");
        a.findViewById(R.id.imgRefresh).performClick();
        waitFor("the refreshed list", () -> a.data.get(1).TotalScanned == 1.0);
        assertEquals(View.VISIBLE, row(orders(a), 1).findViewById(R.id.theBoxIcon).getVisibility());

        server.stop();
        ShadowToast.reset();
        a.findViewById(R.id.imgRefresh).performClick();
        waitForToast("Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!");
        // A failed refresh reports the connection error and keeps the two rows already shown.
        assertEquals(2, orders(a).getAdapter().getCount());
    }

    @Test
    public void withoutSettingsTheListReportsTheConnectionAndItsRefreshLivesOn() throws Exception {
        // No configure call, so the list runs without settings. Uncaught exceptions from any
        // thread are collected instead of ending the run, and the old handler is put back in
        // finally so later tests keep it.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            launch(SendOrdersActivity.class, null);
            waitForToast("Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!");
            pause(31000); // the refresh without settings waits 30 s
            // The 31 s pause outlasts the refresh's wait, so a crash in that refresh would be
            // collected by then.
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aUserWithNoOrdersIsToldSo() {
        // U9 has no send orders, so the list stays empty and a no-data toast is shown.
        SendOrdersActivity a = list("U9");
        assertEquals("Δεν βρέθηκαν δεδομένα!", toast());
        assertEquals(0, orders(a).getAdapter().getCount());
    }

    @Test
    public void tappingAFreeOrderClaimsItAndOpensItsDetails() throws Exception {
        SendOrdersActivity a = list("U1");
        int pos = position(a.data, "SO-1001");
        // SO-1001 is free, so a tap claims it for U1 at once and starts the details with the order
        // in the data extra.
        orders(a).performItemClick(row(orders(a), pos), pos, pos);
        Intent i = waitForStart(a);
        assertEquals(SendOrderDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("SO-1001", ((OrderEntryJson) i.getSerializableExtra("data")).OrderCode);
        assertEquals("U1", server.sendOrder("SO-1001").ScanUser);
    }

    @Test
    public void anOrderHeldByAnotherUserAsksBeforeTheTakeover() throws Exception {
        SendOrdersActivity a = list("U1");
        int pos = position(a.data, "SO-1002");
        orders(a).performItemClick(row(orders(a), pos), pos, pos);
        waitFor("the takeover prompt", () -> alert() != null && message(alert()).contains("U2"));
        // Until the question is answered the server still names U2.
        assertEquals("U2", server.sendOrder("SO-1002").ScanUser);
        Collections.reverse(a.data); // a background refresh reorders the list meanwhile
        // The list is reversed before Yes, so the answer must act on the order tapped, not on the
        // row now at that position.
        press(alert(), "Ναι");
        Intent i = waitForStart(a);
        assertEquals(SendOrderDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("SO-1002", ((OrderEntryJson) i.getSerializableExtra("data")).OrderCode);
        assertEquals("U1", server.sendOrder("SO-1002").ScanUser);

        // its line has no lot-management flag
        SendOrderDetailsActivity d = opened(i);
        // That line's tap must still open the lot dialog.
        tapLine(d, 0);
        assertTrue(lotDialog(d).isShowing());
    }

    @Test
    public void scanningOrderBarcodesOpensTheOrderScanAfterScan() throws Exception {
        SendOrdersActivity a = list("U1");
        a.data.add(new OrderEntryJson()); // a listed order with neither barcode nor code
        ((BaseAdapter) orders(a).getAdapter()).notifyDataSetChanged();
        EditText field = a.findViewById(R.id.txtScanBarcode);
        // Scanning B1001 must start SO-1001's details even with the empty entry in the list.
        scan(a, field, "B1001");
        assertEquals("SO-1001", ((OrderEntryJson) waitForStart(a).getSerializableExtra("data")).OrderCode);
        // An unknown code gives the no-match toast and clears the field for the next scan.
        scan(a, field, "ZZ");
        waitForToast("Ο κωδικός που σκανάρατε (ZZ) δεν αντιστοιχεί σε παραγγελία!");
        assertEquals("", field.getText().toString());
    }

    @Test
    public void detailsShowTheOrderItsLinesAndPickedLines() throws Exception {
        pick("SO-1001", "1001-1", "ITM-100", "2.0", "L100A");
        SendOrderDetailsActivity d = details("SO-1001");
        assertEquals("Κωδ:  SO-1001", text(d.getWindow().getDecorView(), R.id.txtOrderCode));
        assertEquals("Πελ.:  Market A", text(d.getWindow().getDecorView(), R.id.txtClientCode));
        // The header is expected to show the order's total quantity, 8.0, and the picked total,
        // 2.0.
        assertEquals("Ποσότητα:  8.0", text(d.getWindow().getDecorView(), R.id.txtTotalQuantity));
        assertEquals("2.0", text(d.getWindow().getDecorView(), R.id.txtFinalQty));
        ListView lines = d.findViewById(R.id.listInitOrders);
        assertEquals(0xffe87416, background(row(lines, 0).findViewById(R.id.llBack)));
        assertEquals(0xffdce84b, background(row(lines, 1).findViewById(R.id.llBack)));
        ListView pickedList = d.findViewById(R.id.listFinalOrders);
        assertEquals(1, pickedList.getAdapter().getCount());
        assertEquals("L100A", text(row(pickedList, 0), R.id.txtListItemLot));
        // ITM-100's lots come for the line's warehouse only
        assertEquals(3, d.barcode_data.get(0).ItemAvailabilityLots.size());
        // a line with no model, its row reused for one with a model
        View noModel = row(lines, 1);
        assertEquals(View.GONE, noModel.findViewById(R.id.txtModelHolder).getVisibility());
        lines.getAdapter().getView(0, noModel, lines);
        assertEquals(View.VISIBLE, noModel.findViewById(R.id.txtModelHolder).getVisibility());

        d.findViewById(R.id.showhideBtn).performClick();
        // Advancing the main looper's clock by 500 ms lets the show/hide change finish before the
        // weights are read: the left pane goes to 0 and the right to 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, ((LinearLayout.LayoutParams) d.findViewById(R.id.rlLeft).getLayoutParams()).weight, 0.01);
        assertEquals(100f, ((LinearLayout.LayoutParams) d.findViewById(R.id.rlRight).getLayoutParams()).weight, 0.01);

        close(d);
        // Closing must end the ownership poll; running() finds threads inside
        // SendOrderDetailsActivity's inner classes.
        waitFor("the ownership poll to end", () -> !running(SendOrderDetailsActivity.class));
    }

    @Test
    public void anotherUsersClaimClosesTheDetails() throws Exception {
        SendOrderDetailsActivity d = details("SO-1001");
        // Another user claiming SO-1001 on the server must, within 30000 ms, bring up the takeover
        // notice, whose OK finishes the details.
        http(SEND + "UpdateScanUserCode?OrderCode=SO-1001&ScanUserCode=U2");
        waitFor("the takeover notice", () -> alert() != null && message(alert()).equals("Εγινε ανάληψη παραγγελίας απο άλλο χρήστη!"), 30000);
        press(alert(), "OK");
        assertTrue(d.isFinishing());
    }

    @Test
    public void scanningPicksOrOpensTheLineAndRejectsUnknownBarcodes() throws Exception {
        SendOrderDetailsActivity d = details("SO-1001");
        EditText field = d.findViewById(R.id.scanBarcodeTextView);
        // Here setting the text alone acts as a scan, with no key event; a product barcode picks 1
        // unit of ITM-200 without opening a dialog.
        field.setText("5200000000200");
        waitFor("the picked line", () -> server.pickedOf("SO-1001").size() == 1);
        assertNull(d.ld);
        WarehouseServer.Picked p = server.pickedOf("SO-1001").get(0);
        assertEquals("ITM-200", p.ItemCode);
        assertEquals(1f, p.ItemQty, 0);
        waitFor("the cart", () -> ((ListView) d.findViewById(R.id.listFinalOrders)).getAdapter().getCount() == 1);

        // 300 ms of real time pass between scans, more than the debouncer's 200 ms.
        pause(300);
        // An alternative lot code opens the lot dialog with the lot's own code, L100B, selected.
        field.setText("AL100B");
        idle();
        lotDialog(d);
        assertEquals("L100B", d.ld.SelectedLot);
        d.ld.DismissDialog(() -> { });

        pause(300);
        field.setText("L100D"); // a lot's own code; this lot has no alternative code
        idle();
        lotDialog(d);
        assertEquals("L100D", d.ld.SelectedLot);
        d.ld.DismissDialog(() -> { });

        pause(300);
        // A code matching no product or lot gives the no-match toast and clears the field.
        field.setText("999");
        idle();
        assertEquals("Ο κωδικός που σκανάρατε (999) δεν αντιστοιχεί σε παραγγελία!", toast());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void tappingALineOpensItsLotDialog() throws Exception {
        SendOrderDetailsActivity d = details("SO-1001");
        tapLine(d, 0);
        Dialog dlg = lotDialog(d);
        assertTrue(dlg.isShowing());
        assertEquals("ITM-100 - M1", text(dlg.getWindow().getDecorView(), R.id.DescForDialog));
        assertEquals("5.0", text(dlg.getWindow().getDecorView(), R.id.txtTargetQty));
    }

    @Test
    public void lotDialogSendsTheQuantityAndLotAndChecksThem() throws Exception {
        SendOrderDetailsActivity d = details("SO-1001");
        tapLine(d, 0);
        Dialog dlg = lotDialog(d);
        View v = dlg.getWindow().getDecorView();
        ListView lots = v.findViewById(R.id.listLots);
        assertEquals(3, lots.getAdapter().getCount());
        // Lot row 1 lacks 3 available units: a toast, the quantity reset to 0, and nothing picked.
        lots.performItemClick(row(lots, 1), 1, 1);
        v.findViewById(R.id.num3).performClick();
        assertEquals("3", text(v, R.id.txtFinalQty));
        v.findViewById(R.id.numComplete).performClick();
        waitForToast("Δεν υπάρχει αρκετή διαθέσιμη ποσότητα");
        assertEquals("0", text(v, R.id.txtFinalQty));
        assertTrue(server.pickedOf("SO-1001").isEmpty());

        lots.performItemClick(row(lots, 0), 0, 0);
        v.findViewById(R.id.num1).performClick();
        // The dot key writes a comma in the field, yet 1,5 reaches the server as 1.5, with lot
        // L100A and its warehouse W1, and the dialog closes.
        v.findViewById(R.id.numDot).performClick();
        v.findViewById(R.id.num5).performClick();
        assertEquals("1,5", text(v, R.id.txtFinalQty));
        v.findViewById(R.id.numComplete).performClick();
        waitFor("the cart", () -> ((ListView) d.findViewById(R.id.listFinalOrders)).getAdapter().getCount() == 1);
        assertFalse(dlg.isShowing());
        WarehouseServer.Picked p = server.pickedOf("SO-1001").get(0);
        assertEquals("L100A", p.ItemLot);
        assertEquals("W1", p.ItemLotWarehouse);
        assertEquals(1.5f, p.ItemQty, 0);

        // 3.5 remain: 4 is refused while over-sending is off
        pause(300);
        tapLine(d, 0);
        View v2 = lotDialog(d).getWindow().getDecorView();
        assertEquals("3.5", text(v2, R.id.txtTargetQty));
        v2.findViewById(R.id.num4).performClick();
        v2.findViewById(R.id.numComplete).performClick();
        idle();
        assertEquals("-Έχετε υπερβεί την απαιτούμενη ποσότητα.", toast());
        assertEquals("0", text(v2, R.id.txtFinalQty));

        // The refused dialog is closed by hand before the flag changes; with over-sending on, 4
        // units raise a question and Yes posts them as a second picked line.
        d.ld.DismissDialog(() -> { });
        AppSession._config.setAllowOverSend(true);
        pause(300);
        tapLine(d, 0);
        View v3 = lotDialog(d).getWindow().getDecorView();
        v3.findViewById(R.id.num4).performClick();
        v3.findViewById(R.id.numComplete).performClick();
        idle();
        press(alert(), "Ναι");
        waitFor("the over-pick", () -> server.pickedOf("SO-1001").size() == 2);
        assertEquals(4f, server.pickedOf("SO-1001").get(1).ItemQty, 0);
    }

    @Test
    public void deletingAPickedLineAsksThenRemovesIt() throws Exception {
        pick("SO-1001", "1001-2", "ITM-200", "1.0", "0");
        SendOrderDetailsActivity d = details("SO-1001");
        ListView pickedList = d.findViewById(R.id.listFinalOrders);
        assertEquals(1, pickedList.getAdapter().getCount());
        // The delete icon asks first; Yes empties the cart and removes the line on the server.
        row(pickedList, 0).findViewById(R.id.imgDel).performClick();
        idle();
        assertEquals("Θέλετε να διαγράψετε αυτό το προϊόν;", message(alert()));
        press(alert(), "Ναι");
        waitFor("the emptied cart", () -> pickedList.getAdapter().getCount() == 0);
        assertTrue(server.pickedOf("SO-1001").isEmpty());
    }

    @Test
    public void closingAShortOrderIsRefusedThenTakesTheBoxNumberAndOffersToPrint() throws Exception {
        pick("SO-1001", "1001-1", "ITM-100", "5.0", "L100A");
        pick("SO-1001", "1001-2", "ITM-200", "2.0", "0");
        SendOrderDetailsActivity d = details("SO-1001");
        // Earlier dialogs are cleared so the checks below see only those the close raises.
        ShadowDialog.reset();
        d.findViewById(R.id.btnCloseOrder).performClick();
        idle();
        // 5 and 2 units leave the order short, so closing is refused by a toast and no question is
        // asked.
        assertEquals("Δεν έχετε συλλέξει όλη την ποσότητα", toast());
        assertNull(alert());

        // the line's last unit, scanned: its two picked lines together make up the order line
        ((EditText) d.findViewById(R.id.scanBarcodeTextView)).setText("5200000000200");
        // The scanned unit adds a third picked line; with the order now complete, close goes
        // straight to the box dialog.
        waitFor("the cart", () -> ((ListView) d.findViewById(R.id.listFinalOrders)).getAdapter().getCount() == 3);
        ShadowDialog.reset();
        d.findViewById(R.id.btnCloseOrder).performClick();
        idle();
        View kola = dialog().getWindow().getDecorView();
        assertNotNull("the box dialog, with no short prompt", kola.findViewById(R.id.kolatextfield));
        ((EditText) kola.findViewById(R.id.kolatextfield)).setText("0");
        // A box count of 0 is refused with Invalid value! and the order stays open.
        kola.findViewById(R.id.kolaDialogCloseOrder).performClick();
        idle();
        assertEquals("Invalid value!", toast());
        assertEquals(0, server.sendOrder("SO-1001").OrderStatus);

        ((EditText) kola.findViewById(R.id.kolatextfield)).setText("2");
        ((EditText) kola.findViewById(R.id.Commetextfield)).setText("Fragile");
        // 2 boxes and a comment close the order: status 1, the box count and comment on the first
        // picked line, and the close button replaced by the print button.
        kola.findViewById(R.id.kolaDialogCloseOrder).performClick();
        waitForToast("Η παραγγελία έκλεισε με επιτυχία!");
        assertEquals(1, server.sendOrder("SO-1001").OrderStatus);
        WarehouseServer.Picked p = server.pickedOf("SO-1001").get(0);
        assertEquals(2, p.Kollanumber);
        assertEquals("Fragile", p.Comments);
        assertEquals(View.GONE, d.findViewById(R.id.btnCloseOrder).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnPrintOrder).getVisibility());

        AlertDialog print = alert();
        assertEquals("Θέλετε να εκτυπώσετε την  παραγγελία;", message(print));
        // The print question follows the close; Yes sends two copies, one per box as the last test
        // shows, and the print button sends two more.
        press(print, "Ναι");
        waitFor("both copies", () -> printer.printed().size() == 2);
        d.findViewById(R.id.btnPrintOrder).performClick();
        idle();
        press(alert(), "Ναι");
        waitFor("both copies again", () -> printer.printed().size() == 4);
    }

    @Test
    public void withUnderReceiveAShortOrderAsksAndClosesOnYes() throws Exception {
        pick("SO-1001", "1001-1", "ITM-100", "5.0", "L100A");
        pick("SO-1001", "1001-2", "ITM-200", "2.0", "0");
        SendOrderDetailsActivity d = details("SO-1001");
        // Under-receive is set after the details open and still governs the short close, which now
        // asks instead of refusing.
        AppSession._config.setAllowUnderReceive(true);
        d.findViewById(R.id.btnCloseOrder).performClick();
        idle();
        assertEquals("Δεν έχετε συλλέξει όλη τη ποσότητα, είσαστε σίγουροι ότι θέλετε να κλείσετε τη παραγγελία;", message(alert()));
        // No leaves the order open.
        press(alert(), "Όχι");
        assertEquals(0, server.sendOrder("SO-1001").OrderStatus);

        d.findViewById(R.id.btnCloseOrder).performClick();
        idle();
        // Yes leads to the box dialog; after the close, No on the print question finishes the
        // screen and nothing is printed.
        press(alert(), "Ναι");
        View kola = dialog().getWindow().getDecorView();
        ((EditText) kola.findViewById(R.id.kolatextfield)).setText("1");
        kola.findViewById(R.id.kolaDialogCloseOrder).performClick();
        waitForToast("Η παραγγελία έκλεισε με επιτυχία!");
        assertEquals(1, server.sendOrder("SO-1001").OrderStatus);
        press(alert(), "Όχι");
        assertTrue(d.isFinishing());
        assertTrue(printer.printed().isEmpty());
    }

    @Test
    public void printingAClosedOrderSendsEachCopyToThePrinter() throws Exception {
        // SO-1001 is claimed, picked, closed with 2 boxes over HTTP, then given one more line
        // without the quantity check, so the closed order shows one boxed line and one modelled
        // line.
        http(SEND + "UpdateScanUserCode?OrderCode=SO-1001&ScanUserCode=U1");
        pick("SO-1001", "1001-2", "ITM-200", "3.0", "0");
        http(SEND + "CloseOrder?OrderCode=SO-1001&ScanUserCode=U1&kolanumber=2&Comments=x");
        http(SEND + "InsertItem?OrderCode=SO-1001&ItemCode=ITM-100&Quantity=1.0&LotCode=L100A&ScanData=true&OrderLineID=1001-1"
                + "&CheckQuantity=false&fCompanyCode=C1&ItemModel=M1");
        SendOrderDetailsActivity d = details("SO-1001");
        // each row reused for the other line shows what that line has: box and comments, or a model
        ListView pickedList = d.findViewById(R.id.listFinalOrders);
        View boxed = row(pickedList, 0), modelled = row(pickedList, 1);
        // Each row's view is reused for the other line, so the adapter must turn on the holders
        // the other line needs.
        pickedList.getAdapter().getView(1, boxed, pickedList);
        pickedList.getAdapter().getView(0, modelled, pickedList);
        assertEquals(View.VISIBLE, boxed.findViewById(R.id.ModelHolder).getVisibility());
        assertEquals(View.VISIBLE, modelled.findViewById(R.id.kollaholder).getVisibility());
        assertEquals(View.VISIBLE, modelled.findViewById(R.id.CommentsHolder).getVisibility());
        // A closed order opens with the close button hidden.
        assertEquals(View.GONE, d.findViewById(R.id.btnCloseOrder).getVisibility());
        d.findViewById(R.id.btnPrintOrder).performClick();
        idle();
        press(alert(), "Ναι");
        waitForToast("Η παραγγελία εκτυπώθηκε με επιτυχία!");
        waitFor("both copies", () -> printer.printed().size() == 2);
        // One copy per box, numbered out of the box count, each starting with the order code.
        assertTrue(printer.printed().get(0).contains("BOX 1 / 2"));
        assertTrue(printer.printed().get(1).contains("BOX 2 / 2"));
        assertTrue(printer.printed().get(0).startsWith("ORDER SO-1001"));

        // With the printer stopped the print fails with its own toast; with the server stopped
        // too, a different toast follows and no progress dialog is left up.
        printer.stop();
        d.findViewById(R.id.btnPrintOrder).performClick();
        idle();
        press(alert(), "Ναι");
        waitForToast("Υπήρξε Πρόβλημα κατα την εκτύπωσης της παραγγελίας");

        server.stop();
        d.findViewById(R.id.btnPrintOrder).performClick();
        idle();
        press(alert(), "Ναι");
        waitForToast("Υπήρξε πρόβλημα κατα την εκτύπωση!");
        assertFalse(busy());
    }
}
