/*
 * Static wrappers for the order service. Each method fills the four-letter placeholders of a
 * URLsSend template with its arguments, sends one blocking request through a newly built
 * OkHttpClient, and hands the response body to the matching JSON model's parser. All templates are
 * read from URLsSend, so URLsSend.SetNewBaseLink has to run before any call here. Several methods
 * add a company code taken from the shared AppSession._config. Failures during the request or the
 * parsing are caught and returned as null (as "ERROR" in GetOrderUserName), so callers must treat
 * null as a failed call.
 */
package com.ralvovan.synecticswmslite.network;

import android.net.Uri;

import com.google.gson.Gson;
import com.ralvovan.synecticswmslite.json.ItemBarcodesJson;
import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusCartJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusJson;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.models.FreeItemCodeJSON;
import com.ralvovan.synecticswmslite.models.ItemsWarehouse;
import com.ralvovan.synecticswmslite.models.LotModel;
import com.ralvovan.synecticswmslite.others.AppSession;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServicesSend {

    /**
     * Requests the order list for a scan user and sort value, and returns whatever
     * OrderEntryJson.ParseList makes of the body. The HTTP status is not checked, so an error page
     * is also passed to the parser, and any exception there yields null.
     */
    public static ArrayList<OrderEntryJson> GET_Orders(String scanUserCode, int Sorting)
    {
        ArrayList<OrderEntryJson> Orders = null;
        // Stays empty unless a session config exists and its interval is 10 or more. Otherwise
        // ZZZZ is replaced by an empty string, so with interval 5 the query ends in
        // "fCompanyCode=" with no value.
        String localCompanyCode ="";

        if (AppSession._config!=null) {
            if (AppSession._config.getInterval()>=10){
                localCompanyCode = AppSession._config.getCompanyCode();
            }
        }
        // String.replace throws on a null replacement, and it would do so outside the try. An
        // empty code sends "ScanUserCode=" instead.
        if (scanUserCode==null)
            scanUserCode = "";

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // No automatic retry after a connection failure, 20 seconds to connect and 120 to read.
        // Every method in this class repeats these settings on its own new client.
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
        final OkHttpClient workClient = okHttpClientBuilder.build();

        // String.replace swaps every occurrence of a placeholder. Sorting 2 gives "sorting=2", and
        // the user code goes in without URL encoding. The Request is built outside the try, so if
        // SetNewBaseLink has not run, the template has no scheme or host and Request.Builder.url
        // throws IllegalArgumentException to the caller instead of returning null.
        Request wCall = new Request.Builder().url(URLsSend.GetOrderURL.replace("XXXX",scanUserCode).replace("YYYY",String.valueOf(Sorting)).replace("ZZZZ", localCompanyCode)).get().build();
        Response response;
        try {

            // execute() blocks until a reply or a timeout, so callers must not be on Android's
            // main thread.
            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            Orders = OrderEntryJson.ParseList(jsonResult);
        } catch (Exception ex) {
            Orders = null;
        }

        return Orders;
    }

    /**
     * Sends an order code and a scan user code to the UpdateScanUserCode endpoint. Returns the
     * parsed status, or null if the request or the parsing fails.
     */
    public static OpStatusJson GET_UpdateScanUserCode(String orderCode, String scanUserCode)
    {
        OpStatusJson OpStatus = null;

        // Both codes default to empty so that replace cannot throw before the try. Neither is
        // URL-encoded.
        if (scanUserCode==null)
            scanUserCode = "";
        if (orderCode==null)
            orderCode = "";

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
        final OkHttpClient workClient = okHttpClientBuilder.build();

        Request wCall = new Request.Builder().url(URLsSend.UpdateScanUserCodeURL.replace("XXXX",orderCode).replace("YYYY",scanUserCode)).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            OpStatus = OpStatusJson.ParseData(jsonResult);
        } catch (Exception ex) {
            OpStatus = null;
        }

        return OpStatus;
    }

    /**
     * Same request shape as GET_UpdateScanUserCode, but aimed at the CheckOrderUser endpoint, and
     * the reply is parsed into OpStatusJson.
     */
    public static OpStatusJson GET_CheckUserInOrder(String orderCode, String scanUserCode)
    {
        OpStatusJson OpStatus = null;

        if (scanUserCode==null)
            scanUserCode = "";
        if (orderCode==null)
            orderCode = "";

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
        final OkHttpClient workClient = okHttpClientBuilder.build();

        Request wCall = new Request.Builder().url(URLsSend.CheckUserCodeInOrderURL.replace("XXXX",orderCode).replace("YYYY",scanUserCode)).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            OpStatus = OpStatusJson.ParseData(jsonResult);
        } catch (Exception ex) {
            OpStatus = null;
        }

        return OpStatus;
    }

    /**
     * OrderCode has no null default, so null makes replace throw NullPointerException before the
     * try. An empty list from the parser and a null for a failure are different results.
     */
    public static ArrayList<FinalOrderLineItem> GET_ScannedItemsInOrder(String OrderCode)
    {
        ArrayList<FinalOrderLineItem> ScannedItems = null;

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
        final OkHttpClient workClient = okHttpClientBuilder.build();

        Request wCall = new Request.Builder().url(URLsSend.GetScannedItemsInOrderURL.replace("XXXX",OrderCode)).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            ScannedItems = FinalOrderLineItem.ParseList(jsonResult);
        } catch (Exception ex) {
            ScannedItems = null;
        }

        return ScannedItems;
    }

    /**
     * Fills all nine placeholders of the InsertItem template. A null ItemCode or LotCode becomes
     * "0" and a null LineRecID becomes empty, but order_code and Model are used as given, so a
     * null in either throws from replace before the try.
     */
    public static OpStatusCartJson GET_InsertItemInOrder(String order_code, String ItemCode, float Quantity, String LotCode, boolean ScanData, String LineRecID, boolean MakeQtyChecks, String lotWarehouse, String Model)
    {
        OpStatusCartJson OpStatus = null;
        String localCompanyCode ="";

        if (AppSession._config!=null) {
            // Same company-code rule as GET_Orders: only filled when the config's interval is at
            // least 10.
            if (AppSession._config.getInterval()>=10){
                localCompanyCode = AppSession._config.getCompanyCode();

            }
        }
        if (LineRecID==null)
        {
            LineRecID = "";
        }
        if (ItemCode==null)
        {
            ItemCode = "0";
        }
        if (LotCode==null)
        {
            LotCode = "0";
        }

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);

        // Only the item and lot codes are URL-encoded, so "AB 1" becomes "AB%201". Quantity goes
        // through String.valueOf(float), so 2 becomes "2.0" and 1.5 stays "1.5". The two booleans
        // become "true" or "false".
        String callUrl = URLsSend.InsertScannedItemInOrderURL.replace("XXXX",order_code).replace("YYYY",Uri.encode(ItemCode)).replace("ZZZZ",String.valueOf(Quantity)).replace("WWWW",Uri.encode(LotCode)).replace("FFFF",LineRecID).replace("GGGG",String.valueOf(MakeQtyChecks)).replace("VVVV", String.valueOf(ScanData).toLowerCase()).replace("AAAA",localCompanyCode).replace("MMMM",Model);

        // The warehouse parameter is optional and appended, unencoded, only when it is non-null
        // and non-empty.
        if (!(lotWarehouse == null || lotWarehouse.equals(""))) {
            callUrl += "&ItemLotWarehouse=" + lotWarehouse;
        }
        final OkHttpClient workClient = okHttpClientBuilder.build();
        Request wCall = new Request.Builder().url(callUrl).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            OpStatus = OpStatusCartJson.ParseData(jsonResult);
        } catch (Exception ex) {
            OpStatus = null;
        }

        return OpStatus;
    }

    /**
     * Removes one scanned entry by its numeric scan ID, with ScanData sent as "true" or "false".
     * Returns the parsed cart status, or null on failure.
     */
    public static OpStatusCartJson GET_DeleteItemInOrder(int ScanID, boolean ScanData)
    {
        OpStatusCartJson OpStatus = null;

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
        final OkHttpClient workClient = okHttpClientBuilder.build();

        Request wCall = new Request.Builder().url(URLsSend.DeleteScannedItemInOrderURL.replace("XXXX",String.valueOf(ScanID)).replace("YYYY", String.valueOf(ScanData).toLowerCase())).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            OpStatus = OpStatusCartJson.ParseData(jsonResult);
        } catch (Exception ex) {
            OpStatus = null;
        }

        return OpStatus;
    }

    /**
     * Looks up lots for one item code, which is URL-encoded and defaults to empty when null. The
     * company code follows the same interval rule as the other calls.
     */
    public static ArrayList<LotModel> GET_LotsForItem(String itemCode)
    {
        ArrayList<LotModel> Items = null;
        String localCompanyCode ="";

        if (AppSession._config!=null) {
            if (AppSession._config.getInterval()>=10){
                localCompanyCode = AppSession._config.getCompanyCode();
            }
        }
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
        if (itemCode==null)
            itemCode = "";

        final OkHttpClient workClient = okHttpClientBuilder.build();

        Request wCall = new Request.Builder().url(URLsSend.GetLotsForItemURL.replace("XXXX",Uri.encode(itemCode)).replace("YYYY", localCompanyCode)).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            Items = LotModel.ParseList(jsonResult);
        } catch (Exception ex) {
            Items = null;
        }

        return Items;
    }

    /**
     * GET version of the multi-item lookup. Warehouses is read by the same index as ItemCodes, so
     * when it is non-null it must have at least as many entries.
     */
    public static ArrayList<ItemBarcodesJson> GET_LotsAndCodesForItems(ArrayList<String> ItemCodes, ArrayList<String> Warehouses)
    {
        ArrayList<ItemBarcodesJson> Items = null;
        String localCompanyCode ="";

        if (AppSession._config!=null) {
            if (AppSession._config.getInterval()>=10){
                localCompanyCode = AppSession._config.getCompanyCode();
            }
        }
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);

        // Comma separated item codes, each optionally followed by "^warehouse"
        String cds = "";

        if (ItemCodes!=null) {
            // Position in ItemCodes, used to pick the matching warehouse.
            int i = 0;
            for (String ic : ItemCodes) {
                // The warehouse is attached only when present and non-empty. Codes ["A1","B 2"]
                // with warehouses ["W1",""] build "A1^W1,B%202,". The warehouse itself is not
                // encoded.
                if (Warehouses != null && Warehouses.get(i) != null && !Warehouses.get(i).equals("")) {
                    cds += Uri.encode(ic) + "^" + Warehouses.get(i) + ",";
                } else {
                    cds += Uri.encode(ic) + ",";
                }
                i++;
            }
        }
        // Drops the trailing comma, giving "A1^W1,B%202" in that example. ItemCodes must hold at
        // least one code, because substring(0, -1) on an empty string throws
        // StringIndexOutOfBoundsException outside the try.
        cds = cds.substring(0, cds.length()-1);


        final OkHttpClient workClient = okHttpClientBuilder.build();

        Request wCall = new Request.Builder().url(URLsSend.GetLotsAndCodesForItemsURL.replace("XXXX",cds).replace("YYYY", localCompanyCode)).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            Items = ItemBarcodesJson.ParseList(jsonResult);
        } catch (Exception ex) {
            Items = null;
        }

        return Items;
    }

    /**
     * Same lookup as GET_LotsAndCodesForItems, but the codes travel as a JSON array in a POST
     * body, and the company code goes into every element rather than the URL. The result is the
     * parsed list, or null on failure.
     */
    public static ArrayList<ItemBarcodesJson> Post_LotsAndCodesForItems(ArrayList<String> ItemCodes, ArrayList<String> Warehouses)
    {
        ArrayList<ItemBarcodesJson> Items;
        String localCompanyCode ="";

        if (AppSession._config!=null) {
            if (AppSession._config.getInterval()>=10){
                localCompanyCode = AppSession._config.getCompanyCode();
            }
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        ArrayList<ItemsWarehouse> itemsWarehouses = new ArrayList<>();
        // Any exception while building is swallowed. If Warehouses is shorter than ItemCodes, the
        // entries built so far are still sent. If either list is null, the loop fails at once and
        // an empty array is sent.
        try {


            for (int i = 0; i < ItemCodes.size(); i++) {
                ItemsWarehouse itemsWarehouse = new ItemsWarehouse();
                itemsWarehouse.ItemCode = ItemCodes.get(i);
                itemsWarehouse.fWarehouseGID = Warehouses.get(i);
                itemsWarehouse.fCompanyCode = localCompanyCode;
                itemsWarehouses.add(itemsWarehouse);
            }
        }
        catch (Exception e)
        {

        }

        // The body is a JSON array with one object per item code.
        String jsonWarehouses = new Gson().toJson(itemsWarehouses);

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);


        final OkHttpClient workClient = okHttpClientBuilder.build();

        RequestBody body = RequestBody.create(JSON, jsonWarehouses);

        // This outer try also covers building the Request. Unlike the GET methods, an unset base
        // link therefore returns null here instead of throwing to the caller.
        try
        {

            Request wCall = new Request.Builder().url(URLsSend.PostLotsAndCodesForItemsURL).post(body).build();
            Response response;
            try {

                response = workClient.newCall(wCall).execute();
                String jsonResult = response.body().string();
                Items = ItemBarcodesJson.ParseList(jsonResult);
            } catch (Exception ex) {
                Items = null;
            }
        }
        catch (Exception e)
        {
            Items = null;
        }

        return Items;
    }

    /**
     * Closes an order through the CloseOrderURLnew template, which also carries a number and
     * free-text comments.
     */
    public static OpStatusJson GET_CloseOrder(String orderCode, String scanUserCode,int kolanumber,String Comments)
    {
        OpStatusJson OpStatus = null;

        if (scanUserCode==null)
            scanUserCode = "";
        if (orderCode==null)
            orderCode = "";
        // Plain decimal text, so 12 gives "kolanumber=12".
        String kolanumberstr = kolanumber +"";
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
        final OkHttpClient workClient = okHttpClientBuilder.build();

        // Only Comments is URL-encoded, so "box 2" becomes "box%202". The order and user codes go
        // in unencoded.
        Request wCall = new Request.Builder().url(URLsSend.CloseOrderURLnew.replace("XXXX",orderCode).replace("YYYY",scanUserCode).replace("ZZZZ",kolanumberstr).replace("FFFF",Uri.encode(Comments))).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            OpStatus = OpStatusJson.ParseData(jsonResult);
        } catch (Exception ex) {
            OpStatus = null;
        }

        return OpStatus;
    }

    /**
     * Adds a quantity of one item to an order through the InsertFree template. A null ItemCode
     * becomes "0", but OrderCode is used as given, so a null OrderCode throws from replace before
     * the try.
     */
    public static OpStatusCartJson GET_InsertFreeItems(float Qty, String ItemCode,String OrderCode)
    {
        OpStatusCartJson OpStatus = null;

        if (ItemCode==null)
            ItemCode = "0";

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);


        // Qty 1 is sent as "1.0". ItemCode is URL-encoded, and OrderCode fills ZZZZ without
        // encoding.
        Request wCall = new Request.Builder().url(URLsSend.InsertFree.replace("XXXX", String.valueOf(Qty)).replace("YYYY", Uri.encode(ItemCode)).replace("ZZZZ", OrderCode)).get().build();
        final OkHttpClient workClient = okHttpClientBuilder.build();

        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            OpStatus = OpStatusCartJson.ParseData(jsonResult);
        } catch (Exception ex) {
            OpStatus = null;
        }

        return OpStatus;
    }

    /**
     * Takes no parameters. Returns the parsed list, or null when the request or the parsing fails.
     */
    public static ArrayList<FreeItemCodeJSON> GET_FreeItems()
    {
        ArrayList<FreeItemCodeJSON> Items = null;

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);

        final OkHttpClient workClient = okHttpClientBuilder.build();

        Request wCall = new Request.Builder().url(URLsSend.GetFreeItems).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            String jsonResult = response.body().string();
            Items = FreeItemCodeJSON.ParseList(jsonResult);
        } catch (Exception ex) {
            Items = null;
        }

        return Items;
    }



    /**
     * Unlike the other methods, this one checks response.isSuccessful() (status 200 to 299) and
     * returns plain text instead of parsed JSON. orderCode has no null default, so null throws
     * from replace before the try.
     */
    public static String GetOrderUserName(String orderCode)
    {
        // This returns the raw body of a successful response; an error status gives "ERROR". A
        // server reply of exactly "ERROR" cannot be told apart from a failure.
        String res = "ERROR";
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.retryOnConnectionFailure(false).connectTimeout(20, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
        final OkHttpClient workClient = okHttpClientBuilder.build();

        Request wCall = new Request.Builder().url(URLsSend.GetOrderUserName.replace("XXXX",orderCode)).get().build();
        Response response;
        try {

            response = workClient.newCall(wCall).execute();
            res = response.isSuccessful() ? response.body().string() : "ERROR";
        } catch (Exception ex) {
            res = "ERROR";
        }

        return res;
    }
}
