/*
 * Runs the receive-orders screens under Robolectric against the local warehouse server and label
 * printer that FlowTestBase starts for each test, covering the orders menu, the list of orders,
 * one order's details with its lot dialog, and deleting, printing and closing. The helpers chain:
 * menu configures the session for a user and launches the menu, list taps Receive and opens the
 * list the menu started, and details taps an order's row and opens its details once loaded. Server
 * data is changed with plain HTTP calls to the receive service, as another device would, and
 * checked through the server's records for documents such as G2001, which backs order RO-2001.
 */
package com.ralvovan.synecticswmslite;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.WarehouseServer;

import static com.ralvovan.synecticswmslite.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Receive orders, started from PreOrdersActivity as the host opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFlowTest extends FlowTestBase {
    /**
     * Receive service path on the server; receive() and the tests append an endpoint name and
     * query to it.
     */
    private static final String RECEIVE = "/RalvovanWMSTracker/Service/";

    private PreOrdersActivity menu(String user) {
        // Configured before launch, so the menu is created with this user and the server's port.
        configure(port, user, false, false, false);
        return launch(PreOrdersActivity.class, null);
    }

    private OrdersActivity list(String user) throws Exception {
        PreOrdersActivity m = menu(user);
        m.findViewById(R.id.btnReceive).performClick();
        // Robolectric records the menu's startActivity intent without starting anything, so open()
        // launches the named list from it.
        OrdersActivity a = open(shadowOf(m).getNextStartedActivity());
        // The list loads in the background; a toast also ends the wait, so a user with no orders
        // or a failed load does not hang here.
        waitFor("the first load", () -> !a.data.isEmpty() || toast() != null);
        return a;
    }

    private static ListView orders(OrdersActivity a) {
        return a.findViewById(R.id.listOrders);
    }

    private OrderDetailsActivity details(OrdersActivity a, String code) throws Exception {
        // The row is found by order code in the list's own data, so the test does not depend on
        // the current sort.
        int pos = position(a.data, code);
        orders(a).performItemClick(row(orders(a), pos), pos, pos);
        return opened(waitForStart(a));
    }

    /** Opens the details screen the intent names and waits for its data. */
    private OrderDetailsActivity opened(Intent i) throws Exception {
        OrderDetailsActivity d = open(i);
        // Both the filled barcode_data and the gone progress dialog are needed before taps or
        // scans, as the load is still under way while the dialog shows.
        waitFor("the order's data", () -> d.barcode_data.size() > 0 && !busy());
        return d;
    }

    private OrderDetailsActivity details(String code) throws Exception {
        return details(list("U1"), code);
    }

    private void receive(String item, String itemGid, String qty, String lot) throws Exception {
        // Posts a received line for document G2001 directly to the server; values go into the
        // query unencoded, so callers pass plain ones.
        http(RECEIVE + "InsertItem?DocumentGID=G2001&ItemCode=" + item + "&ItemGID=" + itemGid + "&Quantity=" + qty
                + "&LotCode=" + lot + "&CheckQty=false");
    }

    private static View lotDialog(OrderDetailsActivity d) {
        // Fails unless the details screen holds an open lot dialog in ld and the dialog
        // TestSupport finds is showing; returns its decor view for finding the dialog's widgets.
        assertNotNull("LotDialog is open", d.ld);
        Dialog dlg = dialog();
        assertTrue(dlg.isShowing());
        return dlg.getWindow().getDecorView();
    }

    private List<WarehouseServer.Picked> received() {
        // Received lines for G2001, the document behind RO-2001.
        return server.pickedOf("G2001");
    }

    @Test
    public void ordersMenuOpensReceiveAndSendAndBackFinishes() {
        // Expects the menu's title, Receive starting OrdersActivity, Send starting
        // SendOrdersActivity, and back finishing the menu.
        PreOrdersActivity m = menu("U1");
        assertEquals(m.getString(R.string.act_title_orders), text(m.getWindow().getDecorView(), R.id.txtTitle));
        m.findViewById(R.id.btnReceive).performClick();
        assertEquals(OrdersActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.findViewById(R.id.btnSend).performClick();
        assertEquals(SendOrdersActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.findViewById(R.id.imgBack).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void receiveListLoadsSortsAndRefreshes() throws Exception {
        OrdersActivity a = list("U1");
        assertEquals(a.getString(R.string.act_title_receive_orders), text(a.getWindow().getDecorView(), R.id.txtTitle));
        // RO-2002 is expected first under the initial ascending sort, RO-2001 second in both the
        // data and the drawn row.
        assertEquals("RO-2002", a.data.get(0).OrderCode);
        assertEquals("RO-2001", text(row(orders(a), 1), R.id.txtListOrder));
        ImageView arrow = a.findViewById(R.id.imgDateSort);
        assertEquals(R.drawable.up_sort, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // A header tap reverses the sort and flips the arrow to the descending drawable.
        a.findViewById(R.id.txtDate).performClick();
        waitFor("delivery date descending", () -> a.data.get(0).OrderCode.equals("RO-2001"));
        assertEquals(R.drawable.down_sort, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // Closing G2002 on the server leaves only RO-2001 in the refreshed list.
        http(RECEIVE + "CloseOrder?OrderGID=G2002");
        a.findViewById(R.id.imgRefresh).performClick();
        waitFor("the refreshed list", () -> a.data.size() == 1);

        server.stop();
        // Clearing earlier toasts means the expected connection-error toast can only come from
        // this refresh, made with the server stopped.
        ShadowToast.reset();
        a.findViewById(R.id.imgRefresh).performClick();
        waitForToast("Υπήρξε πρόβλημα με τη σύνδεση στο διαδίκτυο!");
    }

    @Test
    public void aUserWithNoReceiveOrdersIsToldSo() throws Exception {
        // U9 has no receive orders in the server's data, so the list stays empty and a no-data
        // toast is shown.
        OrdersActivity a = list("U9");
        assertEquals("Δεν βρέθηκαν δεδομένα!", toast());
        assertEquals(0, orders(a).getAdapter().getCount());
    }

    @Test
    public void tappingAnOrderHeldByAnotherUserAsksThenClaimsIt() throws Exception {
        OrdersActivity a = list("U1");
        int pos = position(a.data, "RO-2002");
        orders(a).performItemClick(row(orders(a), pos), pos, pos);
        idle();
        // RO-2002 is held by U2, so the tap raises a question naming U2 instead of opening the
        // details.
        assertTrue(message(alert()).contains("U2"));
        Collections.reverse(a.data); // a background refresh reorders the list meanwhile
        // Yes must act on the order tapped, not on what now sits at that position; the server then
        // records U1 as scanner and status 3 for G2002.
        press(alert(), "Ναι");
        Intent i = waitForStart(a);
        assertEquals(OrderDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("RO-2002", ((OrderEntryJson) i.getSerializableExtra("data")).OrderCode);
        assertEquals("U1", server.receiveOrder("G2002").ScanUser);
        assertEquals(3, server.receiveOrder("G2002").StatusID);

        // its line has no lot-management flag
        OrderDetailsActivity d = opened(i);
        // A tap on that line must still open the lot dialog.
        tapLine(d, 0);
        lotDialog(d);
    }

    @Test
    public void scanningOpensAMatchingOrderAndShortScansNeverMatch() throws Exception {
        OrdersActivity a = list("U1");
        EditText field = a.findViewById(R.id.txtScanBarcode);
        // R2 is expected to match no order and gives the no-match toast; R2001 opens RO-2001 and
        // claims it for U1.
        scan(a, field, "R2");
        waitForToast("Ο κωδικός που σκανάρατε (R2) δεν αντιστοιχεί σε παραγγελία!");
        scan(a, field, "R2001");
        assertEquals("RO-2001", ((OrderEntryJson) waitForStart(a).getSerializableExtra("data")).OrderCode);
        assertEquals("U1", server.receiveOrder("G2001").ScanUser);
    }

    @Test
    public void detailsShowTheOrderAndItsReceivedLines() throws Exception {
        // One ITM-200 unit is received before the details open, so the screen loads it with the
        // order.
        receive("ITM-200", "I200", "1.0", "0");
        OrderDetailsActivity d = details("RO-2001");
        View root = d.getWindow().getDecorView();
        assertEquals("Κωδ:  RO-2001", text(root, R.id.txtOrderCode));
        assertEquals("Προμήθ.:  Farm A", text(root, R.id.txtClientCode));
        assertEquals("Κωδ.Προμηθ.:  SP1", text(root, R.id.txtTotalQuantity));
        ListView lines = d.findViewById(R.id.listInitOrders);
        assertEquals(0xffdce84b, background(row(lines, 0).findViewById(R.id.llBack)));
        assertEquals(0xffe87416, background(row(lines, 1).findViewById(R.id.llBack)));
        ListView got = d.findViewById(R.id.listFinalOrders);
        assertEquals(1, got.getAdapter().getCount());
        assertEquals("ITM-200", text(row(got, 0), R.id.txtListItemCode));

        // Closing the details must end its background ownership poll; running() looks for threads
        // inside OrderDetailsActivity's inner classes.
        close(d);
        waitFor("the ownership poll to end", () -> !running(OrderDetailsActivity.class));
    }

    @Test
    public void anOrderThatLeavesTheListIsCancelledOnTheDetails() throws Exception {
        // setInterval(10) is set on the config before the menu launches; after G2001 is closed on
        // the server, the cancelled notice must appear within 30000 ms and its OK finishes the
        // screen.
        configure(port, "U1", false, false, false).setInterval(10);
        PreOrdersActivity m = launch(PreOrdersActivity.class, null);
        m.findViewById(R.id.btnReceive).performClick();
        OrdersActivity a = open(shadowOf(m).getNextStartedActivity());
        waitFor("the first load", () -> !a.data.isEmpty());
        OrderDetailsActivity d = details(a, "RO-2001");
        http(RECEIVE + "CloseOrder?OrderGID=G2001");
        waitFor("the cancelled notice", () -> alert() != null && message(alert()).equals("Η παραγγελία ακυρώθηκε"), 30000);
        press(alert(), "OK");
        assertTrue(d.isFinishing());
    }

    @Test
    public void scansAndTapsOpenTheLotDialogForTheirLine() throws Exception {
        OrderDetailsActivity d = details("RO-2001");
        EditText field = d.findViewById(R.id.scanBarcodeTextView);
        // A product barcode opens the dialog for its item; a lot code opens the dialog for the
        // lot's item with that lot already selected.
        scan(d, field, "5200000000200");
        waitFor("the product's dialog", () -> d.ld != null);
        assertEquals("ITM-200", d.ld.GetItemCode());
        d.ld.DismissDialog(() -> { });

        // Real time passes before each next scan or tap, so the timed waits in the screen's own
        // threads run out.
        pause(1100);
        scan(d, field, "LB100A");
        waitFor("the lot's dialog", () -> d.ld != null);
        assertEquals("ITM-100", d.ld.GetItemCode());
        assertEquals("LB100A", d.ld.SelectedLot);
        d.ld.DismissDialog(() -> { });

        pause(1100);
        // A tap opens the same dialog for the tapped line, here ITM-200 with its description
        // shown.
        tapLine(d, 1);
        assertEquals("ITM-200", d.ld.GetItemCode());
        assertEquals("Honey 500g", text(lotDialog(d), R.id.DescForDialog));
    }

    @Test
    public void lotDialogPostsListedAndNewLotsAndReportsMissingValues() throws Exception {
        OrderDetailsActivity d = details("RO-2001");
        tapLine(d, 0);
        View v = lotDialog(d);
        // Entering with no lot and no quantity lists both missing values in one toast.
        v.findViewById(R.id.numEnter).performClick();
        assertEquals("-Πρέπει να επιλέξετε παρτίδα\n-Η ποσότητα πρεπει να είναι αριθμός >0.", toast());

        ListView lots = v.findViewById(R.id.listLots);
        lots.performItemClick(row(lots, 0), 0, 0);
        // Pad keys write into the quantity field; complete posts lot L100A with quantity 1 and
        // clears ld.
        v.findViewById(R.id.num1).performClick();
        assertEquals("1", text(v, R.id.txtFinalQtyEdit));
        v.findViewById(R.id.numComplete).performClick();
        waitFor("the received list", () -> ((ListView) d.findViewById(R.id.listFinalOrders)).getAdapter().getCount() == 1);
        assertEquals("L100A", received().get(0).ItemLot);
        assertEquals(1f, received().get(0).ItemQty, 0);
        assertNull(d.ld);

        pause(1100);
        tapLine(d, 0);
        View v2 = lotDialog(d);
        ((EditText) v2.findViewById(R.id.txtNewLotEdit)).setText("NEW&7");
        ((EditText) v2.findViewById(R.id.txtFinalQtyEdit)).setText("0,5");
        // A typed lot with an ampersand and a comma decimal, sent by the Enter key: the server
        // must get NEW&7 and 0.5, so the lot is encoded in the request and the comma read as a
        // decimal point.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("the typed new lot", () -> received().size() == 2);
        assertEquals("NEW&7", received().get(1).ItemLot);
        assertEquals(0.5f, received().get(1).ItemQty, 0);

        // scanned lots, one after the other: a listed one is chosen, an unknown one is added
        pause(1100);
        tapLine(d, 0);
        Dialog dlg = dialog();
        EditText lotField = lotDialog(d).findViewById(R.id.txtNewLotEdit);
        // The scanner's trigger arrives as key down and key up of an unknown key around the text;
        // a lot already in the list gets selected.
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        lotField.setText("AL100B");
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
        waitFor("the scanned listed lot", () -> "AL100B".equals(d.ld.SelectedLot));
        // this one's text arrives after the trigger
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        // With the text arriving 600 ms after key up, the dialog must still pick it up and take
        // SCAN9 as a new lot.
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
        pause(600);
        lotField.setText("SCAN9");
        waitFor("the scanned new lot", () -> "SCAN9".equals(d.ld.SelectedLot));
        ((EditText) dlg.findViewById(R.id.txtFinalQtyEdit)).setText("1");
        dlg.findViewById(R.id.numComplete).performClick();
        waitFor("the scanned lot's line", () -> received().size() == 3);
        assertEquals("SCAN9", received().get(2).ItemLot);

        // a new lot pressed on the lot pad, then its quantity on the numpad
        pause(1100);
        tapLine(d, 0);
        View v4 = lotDialog(d);
        // After frmNewLot, pad keys write into the new-lot field; the first complete moves on to
        // the quantity, so num1 sets it and the second complete posts PX7 with 1.
        v4.findViewById(R.id.frmNewLot).performClick();
        v4.findViewById(R.id.btnP).performClick();
        v4.findViewById(R.id.btnX).performClick();
        v4.findViewById(R.id.num7).performClick();
        assertEquals("PX7", text(v4, R.id.txtNewLotEdit));
        v4.findViewById(R.id.numComplete).performClick();
        v4.findViewById(R.id.num1).performClick();
        v4.findViewById(R.id.numComplete).performClick();
        waitFor("the pad lot's line", () -> received().size() == 4);
        assertEquals("PX7", received().get(3).ItemLot);
        assertEquals(1f, received().get(3).ItemQty, 0);
    }

    @Test
    public void overQuantitiesAreRefusedUnlessOverReceiveIsAllowed() throws Exception {
        OrderDetailsActivity d = details("RO-2001");
        tapLine(d, 0);
        View v = lotDialog(d);
        ListView lots = v.findViewById(R.id.listLots);
        // Lot row 1 with 3 is expected to break the lot's total: a toast and the quantity reset to
        // 0.
        lots.performItemClick(row(lots, 1), 1, 1);
        ((EditText) v.findViewById(R.id.txtFinalQtyEdit)).setText("3");
        v.findViewById(R.id.numComplete).performClick();
        waitForToast("Υπερβαίνετε τη συνολική ποσότητα της παρτίδας!");
        assertEquals("0", text(v, R.id.txtFinalQtyEdit));

        ((EditText) v.findViewById(R.id.txtFinalQtyEdit)).setText("5");
        // 5 on the same lot is refused with the product-total toast instead, and nothing is
        // posted.
        v.findViewById(R.id.numComplete).performClick();
        waitForToast("Υπερβαίνετε τη συνολική ποσότητα του προϊόντος!");
        assertTrue(received().isEmpty());

        // With over-receive allowed, 5 on lot row 0 raises a question about the product's total,
        // and Yes posts it.
        AppSession._config.setAllowOverReceive(true);
        lots.performItemClick(row(lots, 0), 0, 0);
        ((EditText) v.findViewById(R.id.txtFinalQtyEdit)).setText("5");
        v.findViewById(R.id.numComplete).performClick();
        waitFor("the question", () -> alert() != null && message(alert()).contains("του προϊόντος"));
        press(alert(), "Ναι");
        waitFor("the over-receipt", () -> received().size() == 1);
        assertEquals(5f, received().get(0).ItemQty, 0);

        pause(1100);
        AppSession._config.setAllowOverReceive(false);
        tapLine(d, 1);
        View v2 = lotDialog(d);
        ((EditText) v2.findViewById(R.id.txtFinalQtyEdit)).setText("2");
        v2.findViewById(R.id.numComplete).performClick();
        waitForToast("Υπερβαίνετε τη συνολική ποσότητα της παραγγελίας!");
        assertEquals(1, received().size());
    }

    @Test
    public void deletingAReceivedLineAsksThenRemovesIt() throws Exception {
        receive("ITM-200", "I200", "1.0", "0");
        OrderDetailsActivity d = details("RO-2001");
        ListView got = d.findViewById(R.id.listFinalOrders);
        // The row's delete icon asks first; Yes empties the list and removes the line on the
        // server.
        row(got, 0).findViewById(R.id.imgDel).performClick();
        idle();
        assertEquals("Θέλετε να διαγράψετε αυτό το προϊόν;", message(alert()));
        press(alert(), "Ναι");
        waitFor("the emptied list", () -> got.getAdapter().getCount() == 0);
        assertTrue(received().isEmpty());
    }

    @Test
    public void printDialogSendsBoxAndLabelPrintRequests() throws Exception {
        receive("ITM-200", "I200", "1.0", "0");
        OrderDetailsActivity d = details("RO-2001");
        String scanId = String.valueOf(received().get(0).ScanID);
        ListView got = d.findViewById(R.id.listFinalOrders);
        // The print icon opens a dialog with separate box and label copy counts.
        row(got, 0).findViewById(R.id.imgPrint).performClick();
        idle();
        View p = dialog().getWindow().getDecorView();
        ((EditText) p.findViewById(R.id.textFieldBox)).setText("3");
        p.findViewById(R.id.toPrintBoxCopies).performClick();
        // 3 box copies yield a confirmation toast and a PrintItem request with the line's scan ID,
        // type box and 3 copies.
        waitForToast("Το αίτημα σας καταχωρήθηκε! 3 εκτυπώσεις κουτιού ετοιμάζονται!");
        WarehouseServer.PrintRequest box = server.printRequests().get(0);
        assertEquals(Arrays.asList("PrintItem", scanId, "box", "3"), Arrays.asList(box.endpoint, box.id, box.type, box.copies));

        ((EditText) p.findViewById(R.id.textFieldBottle)).setText("0");
        // With 0 label copies the test expects the Invalid value! toast and also a second request,
        // of type label with 0 copies.
        p.findViewById(R.id.toPrintBottleCopies).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("Invalid value!"));
        waitFor("the second request", () -> server.printRequests().size() == 2);
        WarehouseServer.PrintRequest label = server.printRequests().get(1);
        assertEquals(Arrays.asList("label", "0"), Arrays.asList(label.type, label.copies));
    }

    @Test
    public void closingFollowsTheTotals() throws Exception {
        receive("ITM-100", "I100", "4.0", "L100A");
        OrdersActivity a = list("U1");
        OrderDetailsActivity d = details(a, "RO-2001");
        // With only 4 units of ITM-100 received, closing asks for confirmation; No leaves the
        // order open, status 0.
        d.findViewById(R.id.btnCloseOrder).performClick();
        idle();
        assertEquals("Δεν έχετε συλλέξει όλη τη ποσότητα, είσαστε σίγουροι ότι θέλετε να κλείσετε τη παραγγελία;", message(alert()));
        press(alert(), "Όχι");
        assertEquals(0, server.receiveOrder("G2001").OrderStatus);

        // Three more ITM-200 units push the total over; freshly opened details then refuse to
        // close with a toast.
        receive("ITM-200", "I200", "3.0", "0");
        OrderDetailsActivity over = details(a, "RO-2001");
        over.findViewById(R.id.btnCloseOrder).performClick();
        idle();
        assertEquals("Έχετε υπερβεί τη συνολική ποσότητα της παραγγελίας!", toast());
        assertEquals(0, server.receiveOrder("G2001").OrderStatus);
    }

    @Test
    public void anExactTotalClosesAtOnce() throws Exception {
        receive("ITM-100", "I100", "4.0", "L100A");
        receive("ITM-200", "I200", "2.0", "0");
        OrderDetailsActivity d = details("RO-2001");
        // 4 and 2 units make the exact total, so key down of Enter closes without a question;
        // status becomes 1 and OK finishes the screen.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the success dialog", () -> alert() != null && message(alert()).equals("Η παραγγελία έκλεισε με επιτυχία!"));
        assertEquals(1, server.receiveOrder("G2001").OrderStatus);
        press(alert(), "OK");
        assertTrue(d.isFinishing());
    }
}
