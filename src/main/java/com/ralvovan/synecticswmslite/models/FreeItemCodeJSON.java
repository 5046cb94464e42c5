/*
 * Item code and description pair parsed by ParseList from a JSON array; ParseList returns null
 * when the text is null, empty or cannot be parsed, since any Gson exception is caught.
 */
package com.ralvovan.synecticswmslite.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FreeItemCodeJSON {
    public String ItemDesc;
    public String ItemCode;
    public static ArrayList<FreeItemCodeJSON> ParseList(String RawData) {
        ArrayList<FreeItemCodeJSON> data  = null;

        try {
            //Fetch the json
            Gson jConverter = new Gson();
            Type DataType = new TypeToken<ArrayList<FreeItemCodeJSON>>(){}.getType();
            data = jConverter.fromJson(RawData, DataType);
        } catch (Exception ex) {

        }
        return data;
    }
}
