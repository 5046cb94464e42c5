/*
 * Plain data for one order line, filled by Gson when OrderEntryJson.ParseList reads OrderData;
 * Serializable so a whole OrderEntryJson with its lines can be serialized.
 */
package com.ralvovan.synecticswmslite.json;

import java.io.Serializable;

public class OrderLineJson implements Serializable {
    public String LineRecID;
    public String ItemCode;
    public String ItemDesc;
    public float ItemQty;
    public String ItemGID;
    public String Model;
    public String BasicMM;
    public String AlternativeMM;
    public float AlternativeQuantity;
    public String OrderLineGID;
    public int ScannedQuantityException;
    public Byte LotMgmt;
    public String fWarehouseGID;
}
