/*
 * A settings screen that loads the saved app configuration into its form controls, checks what the
 * user enters, stores it as a JSON string in preferences and then exits the app. onCreateView runs
 * GrabControls, ConfigureControls and RestoreAppConfig in that order. The later two read the
 * control fields and spinner adapters that GrabControls sets. Saving and restoring both update
 * shared static state: the base links in URLs and URLsSend, DeviceHandler.Device and
 * DeviceHandler.Orientation, and AppSession._config. A save click runs CheckFormValues, then
 * SaveAppConfig, then closeApp.
 */
package com.ralvovan.synecticswmslite.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvovan.synecticswmslite.ExitActivity;
import com.ralvovan.synecticswmslite.MainActivity;
import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.models.AppConfig;
import com.ralvovan.synecticswmslite.network.URLs;
import com.ralvovan.synecticswmslite.network.URLsSend;
import com.ralvovan.synecticswmslite.others.AppConstants;
import com.ralvovan.synecticswmslite.others.AppSession;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

/**
 * The control fields stay null until GrabControls runs from onCreateView, and every other method
 * dereferences them.
 */
public class SettingsFragment extends Fragment implements View.OnKeyListener {

    private EditText txtServer;
    private EditText txtPort;
    private EditText txtCompanyName;
    private EditText txtCompanyCode;
    private EditText txtInterval;
    private EditText txtUserCode;
    private EditText txtPrinterIP;
    private CheckBox chkOverReceive;
    private CheckBox chkOverSend;
    private CheckBox chkUnderReceive;
    private Spinner dropDown;
    private Spinner dropDownOrientation;
    private Button btnSave;

    public SettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).SetTitle(getActivity().getString(R.string.title_settings));

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The order matters: ConfigureControls and RestoreAppConfig dereference the fields set
        // here, and ApplyConfig needs the spinner adapters already attached to look up positions.
        GrabControls(rootView);
        ConfigureControls();
        RestoreAppConfig();

        return rootView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void GrabControls(View v) {
        txtServer = v.findViewById(R.id.etxtServer);
        // The keyboard handling is applied to the six text fields but not to the printer IP field.
        DeviceHandler.hideKeyboardforEditText(txtServer);
        txtPort = v.findViewById(R.id.etxtPort);
        DeviceHandler.hideKeyboardforEditText(txtPort);
        txtCompanyName = v.findViewById(R.id.etxtCompany);
        DeviceHandler.hideKeyboardforEditText(txtCompanyName);
        txtCompanyCode = v.findViewById(R.id.etxtCompanyCode);
        DeviceHandler.hideKeyboardforEditText(txtCompanyCode);
        txtInterval = v.findViewById(R.id.etxtInterval);
        DeviceHandler.hideKeyboardforEditText(txtInterval);
        txtUserCode = v.findViewById(R.id.etxtUserCode);
        DeviceHandler.hideKeyboardforEditText(txtUserCode);

        txtPrinterIP= v.findViewById(R.id.editPrinterIP);

        chkOverSend = v.findViewById(R.id.chkOverSend);
        chkOverReceive = v.findViewById(R.id.chkOverReceive);
        dropDown = v.findViewById(R.id.dropdownDevice);
        // The adapter is set right after lookup because ApplyConfig casts getAdapter() to
        // ArrayAdapter and searches it by text.
        setSpinnerAdapterDevice();

        dropDownOrientation = v.findViewById(R.id.dropdownentation);
        setSpinnerAdapterOrientation();

        chkUnderReceive =v.findViewById(R.id.chkUnderReceive);
        btnSave = v.findViewById(R.id.btnSave);
    }

    private void setSpinnerAdapterDevice(){
        // The spinner items come from the string-array resource in its order, so an item's adapter
        // position is its index in that array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.devices_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropDown.setAdapter(adapter);
    }
    private void setSpinnerAdapterOrientation(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.orientation_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropDownOrientation.setAdapter(adapter);
    }

    public void ConfigureControls() {

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving and exiting happen only when every check passes; closeApp runs even when
                // SaveAppConfig returns false.
                if (CheckFormValues()) {
                    SaveAppConfig();
                    closeApp();
                }

            }
        });
    }

    public void closeApp()
    {
        ExitActivity.exitApplication(getContext()) ;
    }
    /**
     * Reads every control into a new AppConfig and points the URL base links and DeviceHandler at
     * the new values before writing to preferences. Those static changes therefore stay in place
     * even if the write fails. It returns false only when the write or the success toast throws.
     */
    public boolean SaveAppConfig() {
        boolean res = true;
        String server = txtServer.getText().toString().trim();
        String port = txtPort.getText().toString().trim();
        String company = txtCompanyName.getText().toString().trim();
        String company_code = txtCompanyCode.getText().toString().trim();
        String user_code = txtUserCode.getText().toString().trim();
        String printerip = txtPrinterIP.getText().toString().trim();
        boolean overSend = chkOverSend.isChecked();
        boolean overReceive = chkOverReceive.isChecked();
        boolean underReceive = chkUnderReceive.isChecked();

        String selectedDevice = dropDown.getSelectedItem().toString();
        String selectedOrientation =dropDownOrientation.getSelectedItem().toString();

        // The interval is raised to at least 60: "30" gives 60, "abc" gives 60 through the catch,
        // and "120" stays 120.
        Integer interv;
        try {
             interv = Integer.parseInt(txtInterval.getText().toString().trim());
             interv = (interv == null) ? 0 : interv;
             if (interv < 60)
                 interv = 60;

        }catch (Exception e){
            interv = 60;
        }

        // Both link holders get the raw trimmed server and port strings, since validation has
        // already required them.
        URLs.SetNewBaseLink(server, port);
        URLsSend.SetNewBaseLink(server, port);
        AppConfig ac = new AppConfig();
        ac.setServer(server);
        ac.setPort(port);
        ac.setCompanyName(company);
        ac.setCompanyCode(company_code);
        ac.setInterval(interv);
        ac.setUserCode(user_code);
        ac.setPrinterIP(printerip);
        ac.setAllowOverReceive(overReceive);
        ac.setAllowOverSend(overSend);
        ac.setAllowUnderReceive(underReceive);
        ac.setSelectedDevice(selectedDevice);
        ac.setSelectedOrientation(selectedOrientation);
        DeviceHandler.Device = ac.getSelectedDevice();
        DeviceHandler.Orientation = ac.getSelectedOrientation();


        String jString = ac.toJsonString();

        try {
            UtilFuncs.putPref(AppConstants.APP_CONFIG_KEY, jString, getActivity().getApplicationContext());
            UtilFuncs.PrintToast(getActivity().getApplicationContext(), getActivity().getString(R.string.settings_save_ok), true);
            // The session config is replaced only after the preference write and the toast
            // succeed.
            AppSession._config = ac;
        } catch (Exception e) {
            UtilFuncs.PrintToast(getActivity().getApplicationContext(), getActivity().getString(R.string.settings_save_error), true);
            res = false;
        }

        return res;
    }

    /**
     * Returns true only when a non-empty stored string parses into an AppConfig, which is then
     * pushed into the session and the controls. The "" default means nothing has been saved, and
     * in that case the form stays empty.
     */
    public boolean RestoreAppConfig() {
        boolean res = false;
        String savedConfig = UtilFuncs.getPref(AppConstants.APP_CONFIG_KEY, getActivity().getApplicationContext(), "");
        if (savedConfig != null && !savedConfig.equals("")) {
            AppConfig ac = AppConfig.ParseData(savedConfig);
            if (ac != null) {
                AppSession._config = ac;
                ApplyConfig(ac);
                res = true;
                // The base links are reset only when the stored config has both a server and a
                // port.
                if (ac.getServer() != null && ac.getPort() != null) {
                    URLs.SetNewBaseLink(ac.getServer(), ac.getPort());
                    URLsSend.SetNewBaseLink(ac.getServer(), ac.getPort());
                }
                if(ac.getSelectedOrientation() != null && ac.getSelectedDevice() != null){
                    if(DeviceHandler.Orientation == null)
                        DeviceHandler.Orientation= ac.getSelectedOrientation();
                    if (DeviceHandler.Device == null)
                        DeviceHandler.Device = ac.getSelectedDevice();
                }
            }


        }
        return res;
    }

    /**
     * Fills the form from a config and turns each missing value into a default. Null strings
     * become "", a null or empty port becomes "80", and a null interval becomes 0. Each spinner is
     * selected by finding the stored text in its adapter, and the DeviceHandler globals are then
     * set from that position.
     */
    public void ApplyConfig(AppConfig ac) {
        if (ac != null) {
            String server = ac.getServer();
            server = (server == null) ? "" : server;

            String port = ac.getPort();
            port = (port == null || port.equals("")) ? "80" : port;

            String company_name = ac.getCompanyName();
            company_name = (company_name == null) ? "" : company_name;

            String company_code = ac.getCompanyCode();
            company_code = (company_code == null) ? "" : company_code;

            String printer_ip = ac.getPrinterIP();
            printer_ip = (printer_ip == null) ? "" : printer_ip;

            Integer interv = ac.getInterval();
            interv = (interv == null) ? 0 : interv;

            String user_code = ac.getUserCode();
            user_code = (user_code == null) ? "" : user_code;

            String selectedDevice= ac.getSelectedDevice();
            selectedDevice = (selectedDevice == null) ? "" : selectedDevice;

            String selectedOrientation= ac.getSelectedOrientation();
            selectedOrientation = (selectedOrientation == null) ? "" : selectedOrientation;




            txtServer.setText(server);
            txtPort.setText(port);
            txtCompanyName.setText(company_name);
            txtCompanyCode.setText(company_code);
            txtPrinterIP.setText(printer_ip);
            txtInterval.setText(String.valueOf(interv));
            txtUserCode.setText(user_code);
            chkOverReceive.setChecked(ac.isAllowOverReceive());
            chkOverSend.setChecked(ac.isAllowOverSend());
            chkUnderReceive.setChecked(ac.isAllowUnderReceive());
            ArrayAdapter myAdap = (ArrayAdapter) dropDown.getAdapter(); //cast to an ArrayAdapter
            // getPosition returns -1 when the stored text is not in the array, for example the ""
            // default. That falls to the else branch, so the device becomes the HandledDevice
            // string.
            int spinnerPosition = myAdap.getPosition(selectedDevice);
            //set the default according to value
            dropDown.setSelection(spinnerPosition);
            // The DeviceHandler value comes from the position, not from the selected item's text.
            // Index 0 maps to the Pad string and any other index maps to HandledDevice.
            if(spinnerPosition==0){
                DeviceHandler.Device = SettingsFragment.this.getContext().getResources().getString(R.string.Pad);
            }else{
                DeviceHandler.Device = SettingsFragment.this.getContext().getResources().getString(R.string.HandledDevice);
            }

            ArrayAdapter myAdap2 = (ArrayAdapter) dropDownOrientation.getAdapter(); //cast to an ArrayAdapter
            int spinnerPosition2 = myAdap2.getPosition(selectedOrientation);
            //set the default according to value
            dropDownOrientation.setSelection(spinnerPosition2);
            // The same rule applies to orientation: index 0 maps to Landscape, and anything else,
            // including -1, maps to Portrait.
            if(spinnerPosition2==0){
                DeviceHandler.Orientation = SettingsFragment.this.getContext().getResources().getString(R.string.Landscape);
            }else{
                DeviceHandler.Orientation = SettingsFragment.this.getContext().getResources().getString(R.string.Portrait);
            }


        }
    }

    /**
     * Applies every rule and gathers all failures into one message, then shows a single dialog.
     * The rules are: a non-empty server, a positive integer port, a non-empty company, an integer
     * interval of at least 10, and a non-empty user code. Company code and printer IP are not
     * checked.
     */
    private boolean CheckFormValues() {
        String Server = txtServer.getText().toString().trim();
        String Port = txtPort.getText().toString().trim();
        String Company = txtCompanyName.getText().toString().trim();
        txtCompanyCode.getText().toString().trim();
        String sInterv = txtInterval.getText().toString().trim();
        String user_code = txtUserCode.getText().toString().trim();
        boolean IsValid = true;
        String err = "";

        if (Server == null || Server.equals("")) {
            IsValid = false;
            // Each entry starts with "-". Later entries add "\n" only when err already holds text,
            // so an empty server and port "abc" give "-<server required>\n-<invalid port>".
            err+="-"+getString(R.string.warning_server_required);
        }

        if (Port != null && !Port.equals("")) {
            //Check if port is valid integer

                try {
                    // Non-digit text and values beyond int range, such as "99999999999", throw and
                    // go to the catch. They get the same message as zero or a negative port.
                    Integer p = Integer.parseInt(Port);
                    if(p<=0){
                        IsValid = false;
                        if (!err.equals("")) {
                            err += "\n";
                        }
                        err += "-" + getString(R.string.error_invalid_port);
                    }
                }catch (Exception e){
                    IsValid = false;
                    if (!err.equals("")) {
                        err += "\n";
                    }
                    err += "-" + getString(R.string.error_invalid_port);
                }

        } else {
            IsValid = false;
            if (!err.equals("")) {
                err += "\n";
            }
            err += "-" + getString(R.string.warning_server_port_required);
        }

        if (Company == null || Company.equals("")) {
            IsValid = false;
            if (!err.equals("")) {
                err += "\n";
            }
            err += "-" + getString(R.string.warning_company_required);
        }

        if (sInterv != null && !sInterv.equals("")) {
            try {
                Integer p = Integer.parseInt(sInterv);
                // Intervals from 10 to 59 pass here, but SaveAppConfig stores them as 60.
                if(p < 10){
                    IsValid = false;
                    if (!err.equals("")) {
                        err += "\n";
                    }
                    err += "-" + getString(R.string.warning_interval_invalid);
                }

            }catch (Exception e){
                IsValid = false;
                if (!err.equals("")) {
                    err += "\n";
                }
                err += "-" + getString(R.string.warning_interval_invalid);
            }

        } else {
            IsValid = false;
            if (!err.equals("")) {
                err += "\n";
            }
            err += "-" + getString(R.string.warning_interval_required);
        }

        if(user_code == null || user_code.equals("")){
            IsValid = false;
            if (!err.equals("")) {
                err += "\n";
            }
            err += "-" + getString(R.string.warning_user_code_required);
        }

        if(!IsValid)
            UtilFuncs.showMessageWithOkButton(getActivity(), getString(R.string.label_warning), err);

        return IsValid;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on key-down is only logged. The method returns false in every case, so the key
        // event is never consumed and other handlers still receive it.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                Log.d(">>Enter: ", "Enter Pressed");
                return false;
            }
        }
        return false;
    }

}
