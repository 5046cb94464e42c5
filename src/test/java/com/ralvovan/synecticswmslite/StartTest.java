/*
 * Drives the launch activity through Robolectric to check the Settings form, the drawer menu, the
 * back key, the storage permission requests and the web page activity. Each test begins from
 * setUp, which clears the app's static session and grants storage access, so only the permissions
 * test sees the request path. Activities are built with start(), and the main looper is drained
 * after clicks so that posted work, dialogs and toasts exist before the assertions read them
 * through the shared TestSupport helpers.
 */
package com.ralvovan.synecticswmslite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.network.URLs;
import com.ralvovan.synecticswmslite.network.URLsSend;
import com.ralvovan.synecticswmslite.others.UtilFuncs;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrdersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.ralvovan.synecticswmslite.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, Settings, the drawer menu, storage permissions and the web page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test. It stops statics from an earlier test leaking in, and because both
     * storage permissions are granted, the launch does not stop at a permission request.
     */
    @Before
    public void setUp() {
        resetApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds the activity through create, start and resume, then drains the main looper so
     * anything the launch posted has run before the caller looks.
     */
    private MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Fills a text field by id; the view must be an EditText or the cast throws
     * ClassCastException.
     */
    private static void type(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView's current text as a String, so an EditText works here too.
     */
    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsSettingsAndWithValidConfigOpensSendOrders() {
        MainActivity a = start();
        assertEquals(a.getString(R.string.title_settings), text(a, R.id.txtTitle));
        assertNotNull(a.findViewById(R.id.btnSave));
        // With no stored configuration the launch stays on Settings and starts no other activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // configure stores a valid config and resetApp is not called in between, so the second
        // launch sees it and goes straight on to SendOrdersActivity.
        configure(8080, "U1", false, false, false);
        MainActivity b = start();
        assertEquals(SendOrdersActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSaveStoresConfigAndReopeningRestoresIt() {
        MainActivity a = start();
        type(a, R.id.etxtServer, "127.0.0.1");
        type(a, R.id.etxtPort, "8080");
        type(a, R.id.etxtCompany, "Demo");
        type(a, R.id.etxtCompanyCode, "C1");
        // The interval is typed as 30, but the assertions below expect 60 in both the stored JSON
        // and the reopened form.
        type(a, R.id.etxtInterval, "30");
        type(a, R.id.etxtUserCode, "U1");
        type(a, R.id.editPrinterIP, "127.0.0.1");
        ((CheckBox) a.findViewById(R.id.chkOverReceive)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.chkUnderReceive)).setChecked(true);
        ((Spinner) a.findViewById(R.id.dropdownDevice)).setSelection(1);
        ((Spinner) a.findViewById(R.id.dropdownentation)).setSelection(1);
        a.findViewById(R.id.btnSave).performClick();
        idle();

        // Settings are kept as one JSON string under the app_config preference; the over-send box
        // is never ticked, so it must come out as false.
        String json = UtilFuncs.getPref("app_config", a, "");
        assertTrue(json, json.contains("\"Server\":\"127.0.0.1\"") && json.contains("\"Interval\":60")
                && json.contains("\"AllowOverReceive\":true") && json.contains("\"AllowOverSend\":false"));
        // Saving also repoints both service base links at the typed server and port.
        assertEquals("http://127.0.0.1:8080/RalvovanWMSTracker/Service", URLs.APIBaseURL);
        assertEquals("http://127.0.0.1:8080/RalvovanWMSTrackerOrders/Service", URLsSend.APIBaseURL);
        assertEquals(a.getString(R.string.settings_save_ok), toast());
        // The save ends by starting ExitActivity, which is recorded on the application rather than
        // on the activity.
        Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        // Statics are cleared but preferences are not, so the second launch can only refill the
        // form from the stored JSON.
        resetApp();
        MainActivity b = start();
        assertEquals("127.0.0.1", text(b, R.id.etxtServer));
        assertEquals("8080", text(b, R.id.etxtPort));
        assertEquals("Demo", text(b, R.id.etxtCompany));
        assertEquals("C1", text(b, R.id.etxtCompanyCode));
        assertEquals("60", text(b, R.id.etxtInterval));
        assertEquals("U1", text(b, R.id.etxtUserCode));
        assertEquals("127.0.0.1", text(b, R.id.editPrinterIP));
        assertTrue(((CheckBox) b.findViewById(R.id.chkOverReceive)).isChecked());
        assertFalse(((CheckBox) b.findViewById(R.id.chkOverSend)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.chkUnderReceive)).isChecked());
        assertEquals(1, ((Spinner) b.findViewById(R.id.dropdownDevice)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) b.findViewById(R.id.dropdownentation)).getSelectedItemPosition());
    }

    @Test
    public void settingsMistakesAreListedAndNothingIsStored() {
        MainActivity a = start();
        // Server is left empty, port is not a number and an interval of 5 is rejected, so one
        // alert lists three items in server, port, interval order, each prefixed by a dash and
        // joined by newlines.
        type(a, R.id.etxtPort, "x");
        type(a, R.id.etxtCompany, "Demo");
        type(a, R.id.etxtInterval, "5");
        type(a, R.id.etxtUserCode, "U1");
        a.findViewById(R.id.btnSave).performClick();
        idle();

        assertEquals("-" + a.getString(R.string.warning_server_required) + "\n-" + a.getString(R.string.error_invalid_port)
                + "\n-" + a.getString(R.string.warning_interval_invalid), message(alert()));
        // A failed check writes nothing: the preference still reads as the default empty string
        // and no activity is started.
        assertEquals("", UtilFuncs.getPref("app_config", a, ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void drawerMenuItemsDoWhatTheyName() {
        MainActivity a = start();
        ListView list = a.findViewById(R.id.list_view);
        // The drawer layout starts hidden; the menu image shows it, and it then holds six entries.
        assertEquals(View.GONE, a.findViewById(R.id.drawer_layout).getVisibility());
        a.findViewById(R.id.OpenLeftMenuImg).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.drawer_layout).getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Ρυθμίσεις", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertEquals("Έξοδος", ((TextView) list.getAdapter().getView(5, null, list)).getText().toString());

        ShadowActivity sa = shadowOf(a);
        // Position 1 is the Settings entry, which is already on screen, so clicking it starts
        // nothing.
        list.performItemClick(null, 1, 1);
        assertNull(sa.getNextStartedActivity());

        // Position 2 needs a configuration: without one it shows an alert, and once configure has
        // run, the same click opens SendOrdersActivity.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("Πρέπει να συμπληρώσετε πρώτα τις απαιτούμενες ρυθμίσεις!", message(alert()));
        configure(8080, "U1", false, false, false);
        list.performItemClick(null, 2, 2);
        assertEquals(SendOrdersActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

        // Position 3 wraps a plain-text ACTION_SEND in a chooser, so the share intent is read back
        // from the chooser's EXTRA_INTENT.
        list.performItemClick(null, 3, 3);
        Intent chooser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());

        // Position 4 hands the site address to WebViewActivity in the site extra.
        list.performItemClick(null, 4, 4);
        Intent web = sa.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://company.example/", web.getStringExtra("site"));

        // Position 5 asks for confirmation first; only the yes button starts ExitActivity.
        list.performItemClick(null, 5, 5);
        idle();
        AlertDialog exit = alert();
        assertEquals(a.getString(R.string.prompt_exit_app), message(exit));
        press(exit, a.getString(R.string.label_yes));
        Intent ended = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), ended.getComponent().getClassName());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainActivity a = start();
        a.findViewById(R.id.OpenLeftMenuImg).performClick();
        // openDrawer without animation opens the drawer at once. The first back press only closes
        // it and the activity keeps running; with the drawer closed, the next press finishes the
        // activity.
        a.mDrawerLayout.openDrawer(a.mDrawerList, false);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.mDrawerLayout.closeDrawer(a.mDrawerList, false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void storagePermissionsAreAskedReadThenWriteThenFoldersMade() {
        // Denying both permissions before the build makes the launch take the request path that
        // setUp otherwise skips.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ShadowActivity.PermissionsRequest r1 = shadowOf(a).getLastRequestedPermission();
        // Only READ is asked for first; WRITE is requested only after READ's result is delivered.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, r1.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow grant is set as well as passing GRANTED, so any permission check the activity
        // makes agrees with the callback result.
        a.onRequestPermissionsResult(r1.requestCode, r1.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.PermissionsRequest r2 = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, r2.requestedPermissions);
        File base = new File(Environment.getExternalStorageDirectory(), "Ralvovan WMS Files");
        // No folders are made while WRITE is still pending; granting it creates the base folder
        // together with its Temp subfolder.
        assertFalse(base.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(r2.requestCode, r2.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(base, "Temp").isDirectory());
    }

    @Test
    public void webPageLoadsTheSiteExtraAndFinishesWithout() {
        // The site extra is loaded into the wbSite WebView unchanged.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("site", "http://127.0.0.1/info");
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals("http://127.0.0.1/info", shadowOf((WebView) w.findViewById(R.id.wbSite)).getLastLoadedUrl());
        assertFalse(w.isFinishing());

        // Without the extra the activity finishes itself during create, so only create is run.
        WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class).create().get();
        assertTrue(none.isFinishing());
    }
}
