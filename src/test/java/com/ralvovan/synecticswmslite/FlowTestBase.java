package com.ralvovan.synecticswmslite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.json.OrderEntryJson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.LabelPrinter;
import standin.WarehouseServer;

import static com.ralvovan.synecticswmslite.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/** The flows run against the server and printer stand-ins, fresh for each test. */
public abstract class FlowTestBase {
    protected WarehouseServer server;
    protected LabelPrinter printer;
    protected int port;

    @Before
    public void startHosts() throws Exception {
        resetApp();
        server = new WarehouseServer(WarehouseServer.DATA_FILE);
        port = server.start(0);
        printer = new LabelPrinter(false);
        printer.start();
    }

    /** Screens are closed after each test, so that their threads leave the next test alone. */
    @After
    public void stopHosts() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--)
            screens.get(i).pause().stop().destroy();
        server.stop();
        printer.stop();
    }

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    protected <T extends Activity> T launch(Class<T> c, Intent i) {
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        screens.add(ac);
        return ac.get();
    }

    /** Leaves a screen for good: it pauses, stops and is destroyed. */
    protected void close(Activity a) {
        for (ActivityController<? extends Activity> c : screens)
            if (c.get() == a) {
                c.pause().stop().destroy();
                screens.remove(c);
                return;
            }
        throw new AssertionError("not a launched screen");
    }

    /** True while some thread runs code of the class's inner classes (its own threads' bodies). */
    protected static boolean running(Class<?> c) {
        for (StackTraceElement[] frames : Thread.getAllStackTraces().values())
            for (StackTraceElement f : frames)
                if (f.getClassName().startsWith(c.getName() + "$"))
                    return true;
        return false;
    }

    /** Opens the screen the given intent names, as the host does for startActivity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent i) throws ClassNotFoundException {
        return launch((Class<T>) Class.forName(i.getComponent().getClassName()), i);
    }

    /** True while a progress dialog is up: a request is under way. */
    protected static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing())
                return true;
        return false;
    }

    /** Real time passes: the screens' own threads wait in it (the debouncer's 200 ms). */
    protected static void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** Waits for the activity to start another screen and returns that intent. */
    protected static Intent waitForStart(Activity a) {
        ShadowActivity sa = shadowOf(a);
        Intent[] got = new Intent[1];
        waitFor("a started screen", () -> (got[0] = sa.getNextStartedActivity()) != null);
        return got[0];
    }

    /** The scanner: its text lands in the field, then its trigger arrives as an unknown key. */
    protected static void scan(Activity a, TextView field, String text) {
        field.setText(text);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
    }

    /** Another device's request to the server stand-in; returns the answer. */
    protected String http(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static int position(List<OrderEntryJson> orders, String code) {
        for (int i = 0; i < orders.size(); i++)
            if (orders.get(i).OrderCode.equals(code))
                return i;
        throw new AssertionError(code + " not listed");
    }

    /** Taps a line of an order's details. */
    protected static void tapLine(Activity details, int pos) {
        ListView lines = details.findViewById(R.id.listInitOrders);
        lines.performItemClick(row(lines, pos), pos, pos);
        idle();
    }

    protected static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    protected static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
