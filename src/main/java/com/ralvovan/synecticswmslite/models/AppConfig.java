/*
 * Holds server, company, user, printer, device and over/under receive and send settings, loaded
 * from JSON by ParseData and written back by toJsonString. Gson maps the private fields by their
 * exact names, so JSON keys must match them. IsValid checks that the required connection and user
 * values are usable.
 */
package com.ralvovan.synecticswmslite.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AppConfig {
    private String Server;
    /**
     * Kept as text; IsValid parses it and requires a number of at least 10.
     */
    private String Port;
    private String CompanyName;
    private String CompanyCode;
    private String PrinterIP;
    private String selectedDevice;
    private String selectedOrientation;
    private String UserCode;
    /**
     * Stays 0 when absent from the JSON, which IsValid rejects since it needs at least 10.
     */
    private int Interval;
    /**
     * The three Allow flags default to false when missing from the JSON.
     */
    private boolean AllowOverReceive;
    private boolean AllowOverSend;
    private boolean AllowUnderReceive;

    /**
     * Checks if the settings are valid
     * @return true if server, company name and user code are set and port and interval are at least 10
     */
    public boolean IsValid() {
        boolean valid = false;

        // Each later check is ANDed onto valid or can only clear it, so any null or empty Server,
        // CompanyName or UserCode yields false; CompanyCode and PrinterIP are not checked.
        valid = ((this.Server != null) && (!this.Server.equals("")));
        valid = valid && ((this.CompanyName != null) && (!this.CompanyName.equals("")));
        valid = valid && ((this.UserCode != null) && (!this.UserCode.equals("")));
        try {
            // A null or non-numeric Port throws NumberFormatException and fails validation; e.g.
            // "8080" passes, while "9" and "abc" fail.
            int p = Integer.parseInt(this.Port);
            if (p < 10) {
                valid = false;
            }
        } catch(Exception ex) {
            valid = false;
        }

        try {
            if (this.Interval < 10) {
                valid = false;
            }
        } catch(Exception ex) {
            valid = false;
        }
        return valid;
    }
    public int getInterval() {
        return this.Interval;
    }
    public void setInterval(int interval) {
        this.Interval = interval;
    }
    public String getServer() {
        return this.Server;
    }
    public void setServer(String server) {
        this.Server = server;
    }
    public String getPort() {
        return this.Port;
    }
    public void setPort(String port) {
        this.Port = port;
    }
    public String getCompanyName() {
        return this.CompanyName;
    }
    public void setCompanyName(String c) { this.CompanyName = c; }
    public String getCompanyCode(){
        return this.CompanyCode;
    }
    public void setCompanyCode(String c ) {
        this.CompanyCode = c;
    }
    public void setPrinterIP(String ip) { this.PrinterIP = ip; }
    public String getPrinterIP() {
        return this.PrinterIP;
    }
    public void setSelectedDevice(String s) {
        this.selectedDevice = s;
    }
    public void setSelectedOrientation(String s) {
        this.selectedOrientation = s;
    }
    public String getSelectedDevice() { return this.selectedDevice; }
    public String getSelectedOrientation() {
        return this.selectedOrientation;
    }
    public String getUserCode() {
        return this.UserCode;
    }
    public void setUserCode(String s) {
        this.UserCode = s;
    }
    public AppConfig() { }

    /**
     * Parses the json stream in the api call
     * @param raw_data - The json stream
     * @return - The object stream in memory
     */
    public static AppConfig ParseData(String raw_data) {
        AppConfig config  = new AppConfig();
        try {
            //Fetch the json and parse it to the object
            Gson jConverter = new Gson();
            Type DataType = new TypeToken<AppConfig>(){}.getType();
            // Gson returns null for null or empty text, and malformed JSON is caught below, so
            // both cases give the caller null.
            config = jConverter.fromJson(raw_data, DataType);
        } catch (Exception ex) {
            config = null;
        }
        return config;
    }

    public boolean isAllowOverReceive() {
        return AllowOverReceive;
    }

    public void setAllowOverReceive(boolean allowOverReceive) {
        AllowOverReceive = allowOverReceive;
    }

    public boolean isAllowOverSend() {
        return AllowOverSend;
    }

    public void setAllowOverSend(boolean allowOverSend) {
        AllowOverSend = allowOverSend;
    }
    public void setAllowUnderReceive(boolean underReceive){
         AllowUnderReceive = underReceive;
    }
    public boolean isAllowUnderReceive(){
        return AllowUnderReceive;
    }

    public String toJsonString() {
        Gson g = new Gson();
        // Writes each private field under its own name, so ParseData can read the result back.
        return g.toJson(this);
    }
}
