/*
 * Plain record linking an item code to a company code and warehouse GID.
 */
package com.ralvovan.synecticswmslite.models;

public class ItemsWarehouse
{
    public String ItemCode;
    public String fCompanyCode;
    public String fWarehouseGID;
}
