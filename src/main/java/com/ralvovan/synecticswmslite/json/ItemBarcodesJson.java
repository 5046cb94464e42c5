package com.ralvovan.synecticswmslite.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvovan.synecticswmslite.models.LotModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ItemBarcodesJson {

    public String ItemCode;
    public ArrayList<String> ItemBarcodes;
    public ArrayList<LotModel> ItemAvailabilityLots;

    /**
     * Parses the json stream in a list of the dataset
     * @param RawData - The json stream
     * @return - The list of data in memory
     */
    public static ArrayList<ItemBarcodesJson> ParseList(String RawData) {
        ArrayList<ItemBarcodesJson> data  = null;

        try {
            //Fetch the json
            Gson jConverter = new Gson();
            // The anonymous TypeToken keeps the element type, so Gson builds ItemBarcodesJson
            // objects rather than maps.
            Type DataType = new TypeToken<ArrayList<ItemBarcodesJson>>(){}.getType();
            data = jConverter.fromJson(RawData, DataType);
        } catch (Exception ex) {

        }
        // Null on a parse failure, and also when RawData is null or empty; callers must check.
        return data;
    }
}
