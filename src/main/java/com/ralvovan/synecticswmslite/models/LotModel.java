/*
 * Represents an item lot, either parsed from JSON by ParseList or built locally by the
 * constructor, which marks it non-custom. Gson skips that constructor, as there is no no-argument
 * one, so parsed lots take IsCustom from the JSON or false. ClearNonCustomData prunes a list in
 * place to custom entries.
 */
package com.ralvovan.synecticswmslite.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class LotModel {

    public String LotBarcode;
    public String LotCode;
    public String Model;
    public String Warehouse;
    public float Quantity;
    public String AlternativeLotCode;
    public boolean IsChecked;
    public boolean IsCustom;

    public static void ClearNonCustomData(ArrayList<LotModel> lData) {
        if (lData != null) {
            // Removal goes through the iterator, avoiding the ConcurrentModificationException a
            // for-each removal would throw.
            Iterator<LotModel> iter = lData.listIterator();
            while (iter.hasNext()) {
                LotModel lot = iter.next();
                // Null entries are kept; e.g. [custom A, null, plain B] becomes [custom A, null].
                if (lot != null) {
                    if (!lot.IsCustom) {
                        iter.remove();
                    }
                }
            }

        }
    }
    public LotModel(String LotCode, boolean IsChecked) {
        this.LotCode = LotCode;
        this.IsChecked = IsChecked;
        this.IsCustom = false;
    }

    /**
     * Parses the json stream in the api call
     * @param RawData - The json stream
     * @return - The list of data in memory
     */
    public static ArrayList<LotModel> ParseList(String RawData) {
        // Stays null for null, empty or malformed input, since Gson errors are swallowed.
        ArrayList<LotModel> data  = null;

        try {
            //Fetch the json and parse it to the object
            Gson jConverter = new Gson();
            Type DataType = new TypeToken<ArrayList<LotModel>>(){}.getType();
            data = jConverter.fromJson(RawData, DataType);
        } catch (Exception ex) {

        }
        return data;
    }
}
