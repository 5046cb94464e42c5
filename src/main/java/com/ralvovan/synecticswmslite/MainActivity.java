/*
 * Hosts the app's single drawer-based screen: onCreate builds the left menu, shows
 * SettingsFragment under the tag "mainfrag", and on first launch jumps straight to
 * SendOrdersActivity when a stored configuration parses and is valid. Drawer item clicks swap the
 * fragment, open other activities, share the app or confirm exit, and every click ends by closing
 * the drawer. Storage permissions are tracked in the static flags of RuntimePermissions and
 * requested one at a time: CheckPermissions asks for read, then onRequestPermissionsResult records
 * each grant and calls CheckPermissions again to ask for write, and the app folders are created
 * only once both flags are set, or at once below API 23.
 */
package com.ralvovan.synecticswmslite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.ralvovan.synecticswmslite.adapters.LeftMenuAdapter;
import com.ralvovan.synecticswmslite.fragments.SettingsFragment;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.models.AppConfig;
import com.ralvovan.synecticswmslite.others.AppConstants;
import com.ralvovan.synecticswmslite.others.AppData;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.RuntimePermissions;
import com.ralvovan.synecticswmslite.others.UtilFuncs;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrdersActivity;

public class MainActivity extends FragmentActivity {
    private TextView txtTitle;

    /**
     * Image button that opens or closes the drawer; its listener also makes the hidden drawer
     * layout visible again before opening.
     */
    private ImageView ToggleDrawerImg;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    public ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(MainActivity.this.getApplication(), "YOUR_MINT_API_KEY");

        DeviceHandler.setOrientation(this);
        setContentView(R.layout.activity_main);
        txtTitle = findViewById(R.id.txtTitle);
        // load slide menu items
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_view);
        ToggleDrawerImg = findViewById(R.id.OpenLeftMenuImg);

        // Attaches the drawer_shadow drawable to the start-edge drawer.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        LayoutInflater inflater = getLayoutInflater();
        // The header is inflated with the list as parent but not attached, so addHeaderView can
        // add it; it then takes list position 0, which shifts the menu items to positions 1 and up
        // in DrawerItemClickListener.
        View listHeaderView = inflater.inflate(R.layout.header_navigation_drawer, mDrawerList, false);
        mDrawerList.addHeaderView(listHeaderView);

        mDrawerList.setAdapter(new LeftMenuAdapter(this));
        // Slide menu item click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerList.setBackground(getResources().getDrawable(R.drawable.left_menu_grad_back_f));

        // getDimension returns pixels as a float, truncated here, so despite the variable's name
        // the list width is set in pixels.
        int widthDP = (int) getResources().getDimension(R.dimen.drawer_width_travel);
        mDrawerList.getLayoutParams().width = widthDP;

        // on first time display view for first nav item
        if (savedInstanceState == null) {
            SettingsFragment mainfrag = new SettingsFragment();

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.FragmentContainer, mainfrag, "mainfrag").commit();

            try {
                mDrawerLayout.closeDrawer(mDrawerList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty default means a missing preference takes the same path as an empty one and
            // skips parsing.
            String configData = UtilFuncs.getPref(AppConstants.APP_CONFIG_KEY, this.getApplicationContext(), "");

            if (configData != null && !configData.equals("")) {

                AppConfig ac = AppConfig.ParseData(configData);
                // Only a configuration that parses and passes IsValid skips the settings screen;
                // otherwise the user stays on SettingsFragment to fill it in.
                if (ac != null && ac.IsValid()) {

                    Intent od = new Intent(this, SendOrdersActivity.class);
                    startActivity(od);
                }
            }

        }

        ToggleDrawerImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The drawer layout is hidden with GONE whenever the drawer closes, so it must be
                // set VISIBLE before openDrawer or nothing would appear.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.setVisibility(View.VISIBLE);
                    mDrawerLayout.openDrawer(Gravity.START);
                }

            }
        });

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Hiding the whole layout on close is what forces the toggle button to restore
                // visibility before each open.
                mDrawerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        if (Build.VERSION.SDK_INT >= 23) {

            // Seeds the static flags from the permissions already granted, so CheckPermissions
            // only requests what is still missing.
            RuntimePermissions.ReadExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            RuntimePermissions.WriteExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            CheckPermissions();
        } else
            AppData.CreateAppFolders(this);
    }

    /**
     * Sets the header title; a null argument shows an empty title.
     */
    public void SetTitle(String str) {
        if (str == null)
            str = "";
        txtTitle.setText(str);
    }

    @Override
    public void onBackPressed() {
        // Falls back to normal back handling if the drawer views are not set yet; otherwise an
        // open drawer is closed first instead of leaving the screen.
        if (mDrawerLayout == null || mDrawerList == null)
            super.onBackPressed();
        else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitActivity.exitApplication(getBaseContext());
    }

    /**
     * Maps drawer positions to actions: 1 settings, 2 send orders, 3 share, 4 web site, 5 exit;
     * position 0 is the header and does nothing but close the drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("mainfrag");

            // SELECT SETTINGS
            if (position == 1) {
                // Replaces the fragment only when one is already shown under "mainfrag" and it is
                // not SettingsFragment; a null lookup leaves things unchanged.
                if (f != null && !(f instanceof SettingsFragment)) {
                    SettingsFragment newHomeFrag = new SettingsFragment();
                    FragmentManager fm = getSupportFragmentManager();
                    fm.beginTransaction().replace(R.id.FragmentContainer, newHomeFrag, "mainfrag").commit();
                }
            } else if (position == 2) {
                // Checks the in-memory AppSession config rather than the stored preference; if it
                // is missing or invalid, a message dialog is shown instead of opening
                // SendOrdersActivity.
                if (AppSession._config == null || !AppSession._config.IsValid()) {
                    UtilFuncs.showMessageWithOkButton(MainActivity.this, "Ειδοποίηση", "Πρέπει να συμπληρώσετε πρώτα τις απαιτούμενες ρυθμίσεις!");
                } else {
                    Intent i = new Intent(MainActivity.this, SendOrdersActivity.class);
                    startActivity(i);
                }
            }
            // SHARE APP
            else if (position == 3) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://company.example/");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.message_share_app)));
            } else if (position == 4) {
                OpenSite();
            } else if (position == 5) {
                // Exit
                AlertDialog.Builder bld = new AlertDialog.Builder(MainActivity.this);
                AlertDialog a = bld.create();
                // Not cancelable, so the user must pick yes or no; the negative button has an
                // empty handler and just dismisses.
                a.setCancelable(false);
                a.setTitle(getString(R.string.label_exit));
                a.setMessage(getString(R.string.prompt_exit_app));
                a.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExitActivity.exitApplication(getBaseContext());
                    }
                });
                a.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.label_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                a.show();
            }

            // Runs after every branch, including the exit dialog, so the drawer closes whatever
            // was picked.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    public void OpenSite() {

        Intent iSite = new Intent(this, WebViewActivity.class);
        iSite.putExtra("site", "http://company.example/");
        startActivity(iSite);
    }

    /**
     * Requests at most one permission per call, read before write, and returns false when a
     * request was sent; folder creation runs only when both flags are already true. Below API 23
     * it does nothing and returns true.
     */
    public boolean CheckPermissions() {
        boolean hasAll = true;

        if (Build.VERSION.SDK_INT >= 23) {

            if (!RuntimePermissions.ReadExternal) {
                // The flag can be stale, so the live permission state is rechecked before
                // prompting; if it is already granted, neither request is sent and the flag stays
                // false.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            RuntimePermissions.READ_EXTERNAL_STATE_CODE);
                    hasAll = false;
                }
            } else if (!RuntimePermissions.WriteExternal) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            RuntimePermissions.WRITE_EXTERNAL_STATE_CODE);
                    hasAll = false;
                }
            } else {
                AppData.CreateAppFolders(this);
            }

        }

        return hasAll;
    }

    /**
     * Reports whether both storage permissions are held, without requesting anything; each one
     * counts as held if its flag is set or the live check grants it.
     */
    public boolean HasAllPermissions() {
        boolean hasAll = true;

        if (Build.VERSION.SDK_INT >= 23) {

            if (!RuntimePermissions.ReadExternal) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    hasAll = false;
            }
            if (!RuntimePermissions.WriteExternal) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    hasAll = false;
            }

        }

        return hasAll;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, since CheckPermissions always requests one permission at
        // a time; a denial changes no flag and stops the chain.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The OR assignments set only the flag matching the request code and never clear the
            // other, e.g. a granted read request sets ReadExternal true, keeps WriteExternal as it
            // was, and the next CheckPermissions call then asks for write.
            RuntimePermissions.ReadExternal |= requestCode == RuntimePermissions.READ_EXTERNAL_STATE_CODE;
            RuntimePermissions.WriteExternal |= requestCode == RuntimePermissions.WRITE_EXTERNAL_STATE_CODE;
            CheckPermissions();
        }
    }
}
