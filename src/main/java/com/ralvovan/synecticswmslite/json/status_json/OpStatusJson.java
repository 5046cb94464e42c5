/*
 * Turns a server reply into a status object: JSON is parsed by Gson, and a reply with non-empty
 * details gets Status "OK", replacing any parsed Status. If parsing throws, a bare OK or ERROR
 * reply becomes a Status-only object, and anything else gives null.
 */
package com.ralvovan.synecticswmslite.json.status_json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OpStatusJson {
    public String details;
    public String Status;
    public Integer copies;

    public OpStatusJson() {
    }

    public static OpStatusJson ParseData(String RawData) {
        OpStatusJson data  = new OpStatusJson();

        try {
            //Fetch the json
            Gson jConverter = new Gson();
            Type DataType = new TypeToken<OpStatusJson>(){}.getType();
            data = jConverter.fromJson(RawData, DataType);
            // Empty or null input makes Gson return null, hence the null check.
            if(data != null && data.details != null && !data.details.isEmpty()){
                data.Status = "OK";
            }
        } catch (Exception ex) {
            if ("OK".equals(RawData) || "ERROR".equals(RawData)) {
                data = new OpStatusJson();
                data.Status = RawData;
            } else {
                data = null;
            }
        }
        return data;
    }
}
