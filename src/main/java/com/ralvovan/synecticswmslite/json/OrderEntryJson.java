package com.ralvovan.synecticswmslite.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The json representation of an order entry
 */
public class OrderEntryJson implements Serializable {
    public Double TotalScanned;
    public String OrderCode;
    public String ClientCode;
    public String ClientName;
    public int OrderStatus;
    public String OrderDate;
    public String DeliveryDueDate;
    public String ScanUser;
    public String OrderBarcode;
    public String OrderGID;
    public int RecID, StatusID;
    public String DeliveryPlace;
    public String SupplierName;
    public String SupplierCode;
    public String fShippingMethodCode;
    public String fTransitionStepCode;
    public String ADReasoning;
    /**
     * OrderLineJson must stay Serializable, or serializing an entry with order lines fails.
     */
    public ArrayList<OrderLineJson> OrderData;

    /***
     * Gets the total requested order items quantity from the the previously parsed data
     * @return the sum of the item quantities of the order lines
     */
    public float GetTotalQuantity() {
        float TotalQuantity = 0;

        // Null OrderData gives 0; quantities are summed as float, e.g. 1.5 + 2 gives 3.5.
        if (this.OrderData != null) {
            for (final OrderLineJson ol:this.OrderData) {
                TotalQuantity += ol.ItemQty;
            }
        }
        return TotalQuantity;
    }

    public boolean AllItemsMinRequiredQty() {
        boolean result = false;
        for(final OrderLineJson ol: this.OrderData) {

        }
        return result;
    }

    /**
     * Parses the json stream in a list of the dataset
     * @param RawData - The json stream
     * @return - The list of data in memory
     */
    public static ArrayList<OrderEntryJson> ParseList(String RawData) {
        ArrayList<OrderEntryJson> data  = null;

        try {
            //Fetch the json
            Gson jConverter = new Gson();
            Type DataType = new TypeToken<ArrayList<OrderEntryJson>>(){}.getType();
            // Gson returns null for null or empty input; syntax errors also leave data null.
            data = jConverter.fromJson(RawData, DataType);
        } catch (Exception ex) {

        }
        return data;
    }

    public ArrayList<String> GetLotItems(){
        ArrayList<String> lotItems = new ArrayList<>();

        // Null or empty OrderData gives an empty list, never null. Null lines are skipped;
        // duplicate and null codes are kept, one per line, in order.
        if(this.OrderData != null && this.OrderData.size() > 0){
            for(OrderLineJson oj : this.OrderData){
                if(oj != null){
                    lotItems.add(oj.ItemCode);
                }
            }
        }
        return lotItems;
    }
    public ArrayList<String> GetWarehouseItems(){
        ArrayList<String> lotItems = new ArrayList<>();

        // Same rules as GetLotItems, taking fWarehouseGID from each non-null line.
        if(this.OrderData != null && this.OrderData.size() > 0){
            for(OrderLineJson oj : this.OrderData){
                if(oj != null){
                    lotItems.add(oj.fWarehouseGID);
                }
            }
        }
        return lotItems;
    }
}
