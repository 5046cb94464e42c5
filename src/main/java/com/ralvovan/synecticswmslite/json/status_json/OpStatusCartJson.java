package com.ralvovan.synecticswmslite.json.status_json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Gson fills the inherited details, Status and copies along with CartData.
 */
public class OpStatusCartJson extends OpStatusJson {

    public ArrayList<FinalOrderLineItem> CartData;

    /**
     * Parses the json stream in the api call
     * @param RawData - The json stream
     * @return - The object stream in memory
     */
    public static OpStatusCartJson ParseData(String RawData) {
        OpStatusCartJson data  = null;

        try {
            //Fetch the json
            Gson jConverter = new Gson();
            Type DataType = new TypeToken<OpStatusCartJson>(){}.getType();
            data = jConverter.fromJson(RawData, DataType);
        } catch (Exception ex) {

        }
        // Null on any failure; unlike OpStatusJson, a bare OK or ERROR reply is not turned into a
        // status object.
        return data;
    }
}
