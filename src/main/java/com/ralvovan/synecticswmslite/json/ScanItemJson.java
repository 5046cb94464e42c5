package com.ralvovan.synecticswmslite.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ScanItemJson {

    public String ItemCode;
    public String ItemLot;
    public String ItemDesc;
    public float ItemQty;

    /**
     * Parses the json stream in a list of the dataset
     * @param RawData - The json stream
     * @return - The list of data in memory
     */
    public static ArrayList<ScanItemJson> ParseList(String RawData) {
        ArrayList<ScanItemJson> data  = null;

        try {
            //Fetch the json
            Gson jConverter = new Gson();
            // The TypeToken keeps the element type, so Gson builds ScanItemJson objects.
            Type DataType = new TypeToken<ArrayList<ScanItemJson>>(){}.getType();
            data = jConverter.fromJson(RawData, DataType);
        } catch (Exception ex) {

        }
        // Null on a parse failure and for null or empty RawData; callers must check.
        return data;
    }
}
