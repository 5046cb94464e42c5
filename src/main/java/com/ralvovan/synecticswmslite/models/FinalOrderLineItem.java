/*
 * Gson-mapped order line item carrying lot, quantity, scan and warehouse fields; it is also the
 * element type of OpStatusCartJson.CartData.
 */
package com.ralvovan.synecticswmslite.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FinalOrderLineItem {
    public String ItemCode;
    public String Model;
    public String AlternativeCode;
    public String ItemDesc;
    public String Comments;
    public String LineRecID;
    public String ItemLot;
    public float ItemQty;
    public int ScanID;
    public int Kollanumber;
    public int Kolanumber;
    public String ItemLotWarehouse;
    /**
     * Returns null for null, empty or malformed input, because any Gson exception is swallowed, so
     * a failure and an empty reply look the same.
     */
    public static ArrayList<FinalOrderLineItem> ParseList(String RawData) {
        ArrayList<FinalOrderLineItem> data  = null;

        try {
            //Fetch the json
            Gson jConverter = new Gson();
            Type DataType = new TypeToken<ArrayList<FinalOrderLineItem>>(){}.getType();
            data = jConverter.fromJson(RawData, DataType);
        } catch (Exception ex) {

        }
        return data;
    }

}
