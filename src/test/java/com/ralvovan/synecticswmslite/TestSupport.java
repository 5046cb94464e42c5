/*
 * Holds the steps the Robolectric tests share: clearing the app's static session, storing a ready
 * configuration, draining the main looper, waiting for results posted from background work, and
 * reading or pressing the latest toast and dialog. The toast and dialog readers rely on
 * Robolectric's shadows recording the most recent one, which is why resetApp also resets those
 * records. All members are static and the private constructor blocks instances.
 */
package com.ralvovan.synecticswmslite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import com.ralvovan.synecticswmslite.dialogs.LotDialog;
import com.ralvovan.synecticswmslite.dialogs.LotDialogSend;
import com.ralvovan.synecticswmslite.models.AppConfig;
import com.ralvovan.synecticswmslite.network.URLs;
import com.ralvovan.synecticswmslite.network.URLsSend;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.RuntimePermissions;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's static state, the main looper, dialogs and toasts. */
public final class TestSupport {
    /**
     * Private so the class is used only through its static members.
     */
    private TestSupport() {
    }

    /** The app keeps its session in statics that outlive one test: start each from nothing. */
    public static void resetApp() {
        AppSession._config = null;
        AppSession._active_order = null;
        AppSession._orders = null;
        AppSession._active_send_order = null;
        AppSession._send_orders = null;
        LotDialogSend.taskisrunning = 0;
        LotDialog.focusOn = true;
        RuntimePermissions.ReadExternal = false;
        RuntimePermissions.WriteExternal = false;
        URLs.APIBaseURL = "";
        URLsSend.APIBaseURL = "";
        // Without resetting these shadows, toast() and alert() could return a toast or dialog
        // shown by an earlier test.
        ShadowToast.reset();
        ShadowDialog.reset();
    }

    /** Stores a valid configuration the way Settings does, pointed at a server on this machine. */
    public static AppConfig configure(int port, String user, boolean overReceive, boolean overSend, boolean underReceive) {
        AppConfig ac = new AppConfig();
        ac.setServer("127.0.0.1");
        ac.setPort(String.valueOf(port));
        ac.setCompanyName("Demo");
        ac.setCompanyCode("C1");
        ac.setInterval(60);
        ac.setUserCode(user);
        ac.setPrinterIP("127.0.0.1");
        ac.setAllowOverReceive(overReceive);
        ac.setAllowOverSend(overSend);
        ac.setAllowUnderReceive(underReceive);
        // Both the stored preference and the in-memory session are set, so an activity that reads
        // either one sees the config; the base links are then set the same way a save sets them.
        UtilFuncs.putPref("app_config", ac.toJsonString(), RuntimeEnvironment.getApplication());
        AppSession._config = ac;
        URLs.SetNewBaseLink(ac.getServer(), ac.getPort());
        URLsSend.SetNewBaseLink(ac.getServer(), ac.getPort());
        return ac;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background work posts its results there. */
    public static void waitFor(String what, BooleanSupplier cond) {
        waitFor(what, cond, 15000);
    }

    /**
     * Each pass drains the looper before checking, so results posted by background threads get a
     * chance to run. The deadline is checked only after the condition, so a condition that turns
     * true on the last pass still passes.
     */
    public static void waitFor(String what, BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (cond.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                // The 20 ms pause gives background threads time to post; an interrupt is rethrown
                // unchecked to end the test.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String toast() {
        // Returns null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        // Calling equals on the expected text avoids a NullPointerException while no toast exists
        // yet.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    public static AlertDialog alert() {
        // The cast throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static String message(AlertDialog d) {
        // String.valueOf turns a null message into the text null instead of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Presses the dialog's button that reads the given text. */
    public static void press(AlertDialog d, String text) {
        // Buttons are tried positive, negative, then neutral. Absent ones are null and skipped,
        // and contentEquals compares against the CharSequence label.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button b = d.getButton(which);
            if (b != null && text.contentEquals(b.getText())) {
                assertTrue(b.performClick());
                // Draining after the click lets the listener's posted work finish before the
                // caller checks.
                idle();
                return;
            }
        }
        fail("no button " + text);
    }

    public static Dialog dialog() {
        // Unlike alert(), returns the latest dialog of any type, including ones that are not an
        // AlertDialog.
        return ShadowDialog.getLatestDialog();
    }
}
