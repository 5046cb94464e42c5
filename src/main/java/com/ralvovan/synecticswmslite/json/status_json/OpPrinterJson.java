package com.ralvovan.synecticswmslite.json.status_json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OpPrinterJson {
    public String details;
    public String Status;
    public Integer copies;

    public OpPrinterJson() {
    }

    /***
     * Parses the json stream in the api call
     * @param RawData - The json stream
     * @return - The object stream in memory
     */
    public static OpPrinterJson ParseData(String RawData) {
        OpPrinterJson data = new OpPrinterJson();

        try {
            //Fetch the json
            Gson jConverter = new Gson();
            Type DataType = new TypeToken<OpPrinterJson>(){}.getType();
            data = jConverter.fromJson(RawData, DataType);
            // Overwrites any copies value from the JSON. A null parse result throws here and falls
            // into the catch.
            data.copies = 3;
        } catch (Exception ex) {
            // A bare OK or ERROR reply becomes an object with only Status set; any other failure
            // returns null.
            if ("OK".equals(RawData) || "ERROR".equals(RawData)) {
                data = new OpPrinterJson();
                data.Status = RawData;
            } else {
                data = null;
            }
        }
        return data;
    }
}
