/*
 * Wraps the client's server operations as blocking static calls: listing orders, assigning and
 * checking the scanning user, reading, adding, deleting and printing scanned lines, looking up
 * lots and barcodes, and closing and printing an order. Each call fills a template from URLs or
 * URLsSend, sends a GET and hands the body text to the matching ParseData or ParseList.
 * Network-printer output is the one exception: Print_CloseOrder writes label text straight to a
 * socket at the printer address from AppSession's config. The methods keep no state between calls.
 */
package com.ralvovan.synecticswmslite.network;

import android.net.Uri;

import com.ralvovan.synecticswmslite.json.ItemBarcodesJson;
import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusCartJson;
import com.ralvovan.synecticswmslite.json.status_json.OpStatusJson;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.models.LotModel;
import com.ralvovan.synecticswmslite.others.AppSession;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static wrappers around the server endpoints. Each call builds its own OkHttpClient and fills the
 * placeholder tokens of a URL template with String.replace; item and lot codes are URL-encoded,
 * other values go into the URL exactly as given. Most methods return null when the call or the
 * parsing throws, so callers must treat null as "no answer".
 */
public class Services
{
    /**
     * Uses a 40-second connect timeout where the other calls use 20. A null user code is sent as
     * an empty segment, and sort is written in decimal, so 2 becomes "2".
     */
    public static ArrayList<OrderEntryJson> GET_Orders (String scanUserCode, int sort)
    {
        ArrayList<OrderEntryJson> list = null;
        try
        {
            String userCode = "";
            if (scanUserCode != null) userCode = scanUserCode;

            OkHttpClient workClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // The tokens are replaced in order, so a user code that itself contained "YYYY" would
            // also be rewritten by the second replace.
            Request httpRequest = new Request.Builder()
                    .url(URLs.GetOrderURL.replace("XXXX",userCode).replace("YYYY",String.valueOf(sort)))
                    .get()
                    .build();
            // execute() blocks until the response arrives. On Android's main thread it throws
            // instead, and the catch turns that into a null result.
            Response response = workClient.newCall(httpRequest).execute();
            // The whole body is read as text; a body that does not parse also ends in a null list
            // through the catch.
            list = OrderEntryJson.ParseList(response.body().string());
        }
        catch (Exception e)
        {}

        return list;
    }

    /**
     * The request is built outside the try, so the null arguments are first swapped for empty
     * strings; String.replace throws on a null replacement.
     */
    public static OpStatusJson GET_UpdateScanUserCode(String DocumentGID, String ScanUserCode)
    {
        String userCode = "";
        if (ScanUserCode != null) userCode = ScanUserCode;
        String id = "";
        if (DocumentGID != null) id = DocumentGID;

        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request httpRequest = new Request.Builder()
                .url(URLs.UpdateScanUserCodeURL.replace("XXXX",id).replace("YYYY",userCode))
                .get()
                .build();

        Response response;
        OpStatusJson json = null;

        try
        {
            response = workClient.newCall(httpRequest).execute();
            json = OpStatusJson.ParseData(response.body().string());
        }
        catch (Exception e)
        {}

        return json;
    }

    /**
     * Follows the same steps as GET_UpdateScanUserCode against a different template. A null result
     * means the call or the parse failed, not that the user is absent.
     */
    public static OpStatusJson GET_CheckUserInOrder(String DocumentGID, String scanUserCode)
    {
        String userCode = "";
        if (scanUserCode != null) userCode = scanUserCode;
        String id = "";
        if (DocumentGID != null) id = DocumentGID;

        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request httpRequest = new Request.Builder()
                .url(URLs.CheckUserCodeInOrderURL.replace("XXXX",id).replace("YYYY",userCode))
                .get()
                .build();

        Response response;
        OpStatusJson json = null;

        try
        {
            response = workClient.newCall(httpRequest).execute();
            json = OpStatusJson.ParseData(response.body().string());
        }
        catch (Exception e)
        {}

        return json;
    }

    /**
     * DocumentGID must not be null. It is not defaulted, and the replace runs outside the try, so
     * a null throws to the caller instead of returning null.
     */
    public static ArrayList<FinalOrderLineItem> GET_ScannedItemsInOrder (String DocumentGID)
    {
        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request httpRequest = new Request.Builder()
                .url(URLs.GetScannedItemsInOrderURL.replace("XXXX",DocumentGID))
                .get()
                .build();
        Response response;
        ArrayList<FinalOrderLineItem> list = null;

        try
        {
            response = workClient.newCall(httpRequest).execute();
            list = FinalOrderLineItem.ParseList(response.body().string());
        }
        catch (Exception e)
        {}

        return list;
    }
    /**
     * A missing lot is sent as "0", and the lot is trimmed before encoding. Quantity goes through
     * String.valueOf(float), so 2f is sent as "2.0" and values of ten million or more use exponent
     * form such as "1.0E7".
     */
    public static OpStatusCartJson GET_InsertItemInOrder (String DocumentGID, String ItemCode, String ItemGID, float Quantity, String LotCode, boolean CheckQty)
    {
        String lt = "0";
        if (LotCode != null) lt = LotCode;
        String ic = "";
        if (ItemCode != null) ic=ItemCode;
        String ig = "";
        if (ItemGID != null) ig=ItemGID;
        String dg = "";
        if (DocumentGID != null) dg=DocumentGID;

        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        // Only the item and lot codes are URL-encoded; the document and item GIDs go in as given.
        // CheckQty becomes "true" or "false".
        Request httpRequest = new Request.Builder()
                .url(URLs.InsertScannedItemInOrderURL.replace("AAAA",dg)
                        .replace("BBBB",Uri.encode(ic))
                        .replace("CCCC",ig)
                        .replace("DDDD",String.valueOf(Quantity))
                        .replace("EEEE",Uri.encode(lt.trim()))
                        .replace("FFFF",String.valueOf(CheckQty).toLowerCase()))
                .get()
                .build();
        Response response;
        OpStatusCartJson json = null;

        try
        {
            response = workClient.newCall(httpRequest).execute();
            json = OpStatusCartJson.ParseData(response.body().string());
        }
        catch (Exception e)
        {}

        return json;
    }

    /**
     * ScanID is written in decimal and ScanData as "true" or "false". Both are primitives, so no
     * null handling is needed before the request is built outside the try.
     */
    public static OpStatusCartJson GET_DeleteItemInOrder (int ScanID, boolean ScanData)
    {
        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request httpRequest = new Request.Builder()
                .url(URLs.DeleteScannedItemInOrderURL.replace("XXXX",String.valueOf(ScanID)).replace("YYYY",String.valueOf(ScanData).toLowerCase()))
                .get()
                .build();
        Response response;
        OpStatusCartJson json = null;

        try
        {
            response = workClient.newCall(httpRequest).execute();
            json = OpStatusCartJson.ParseData(response.body().string());
        }
        catch (Exception e)
        {}

        return json;
    }

    /**
     * Returns "OK" or "ERROR" rather than a parsed object.
     */
    public static String GET_PrintItemInOrder (int ScanID, int Type, int Copies)
    {
        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request httpRequest = new Request.Builder()
                .url(URLs.PrintScannedItemInOrderURL.replace("XXXX",String.valueOf(ScanID))
                    .replace("YYYY",String.valueOf(Type))
                    .replace("ZZZZ",String.valueOf(Copies)))
                .get()
                .build();
        Response response;

        String res = "ERROR";

        try
        {
            response = workClient.newCall(httpRequest).execute();
            // The body is read only so that a failed read lands in the catch. Its content is then
            // discarded.
            res = response.body().string();
            // Any response that can be read counts as success, whatever its HTTP status or text.
            // "ERROR" remains only when the call or the body read throws.
            res = "OK";
        }
        catch (Exception e)
        {
        }

        return res;
    }

    /**
     * Uri.encode escapes reserved characters, so an item code "A/1" is sent as "A%2F1". A null
     * item code is sent as an empty segment.
     */
    public static ArrayList<LotModel> GET_LotsForItem(String ItemCode)
    {
        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        String ic = "";
        if (ItemCode != null) ic=ItemCode;
        Request httpRequest = new Request.Builder()
                .url(URLs.GetLotsForItemURL.replace("XXXX",Uri.encode(ic)))
                .get()
                .build();
        Response response;
        ArrayList<LotModel> list = null;

        try
        {
            response = workClient.newCall(httpRequest).execute();
            list = LotModel.ParseList(response.body().string());
        }
        catch (Exception e)
        {}

        return list;
    }

    /**
     * Each code is encoded on its own and the codes are then joined with a bare comma. Uri.encode
     * escapes commas, so ["A 1","B,C"] becomes "A%201,B%2CC" and only the separators stay literal.
     */
    public static ArrayList<ItemBarcodesJson> GET_LotsAndCodesForItems (ArrayList<String> ItemCodes, String GID)
    {
        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        String icodes = "";
        if (ItemCodes != null)
        {
            for (String ic : ItemCodes)
            {
                // The separator is decided by whether anything has been written yet. An empty list
                // yields an empty segment.
                if (!icodes.equals("")) icodes = icodes +",";
                icodes = icodes + Uri.encode(ic);
            }
        }
        // GID must not be null, because this replace runs outside the try and would throw to the
        // caller.
        Request httpRequest = new Request.Builder()
                .url(URLs.GetLotsAndCodesForItemsURL.replace("XXXX",icodes).replace("YYYY",GID))
                .get()
                .build();
        Response response;
        ArrayList<ItemBarcodesJson> list = null;

        try
        {
            response = workClient.newCall(httpRequest).execute();
            list = ItemBarcodesJson.ParseList(response.body().string());
        }
        catch (Exception e)
        {}

        return list;
    }

    public static OpStatusJson GET_CloseOrder (String DocumentGID)
    {
        String id = "";
        if (DocumentGID != null) id = DocumentGID;

        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request httpRequest = new Request.Builder()
                .url(URLs.CloseOrderURL.replace("XXXX",id))
                .get()
                .build();

        Response response;
        OpStatusJson json = null;

        try
        {
            response = workClient.newCall(httpRequest).execute();
            json = OpStatusJson.ParseData(response.body().string());
        }
        catch (Exception e)
        {}

        return json;
    }

    /**
     * PrintType 0 asks the server to print, and 1 sends the text itself to the network printer.
     * Any other value skips both branches and returns the parse of an empty string.
     */
    public static OpStatusJson Print_CloseOrder (String DocumentGID, int PrintType, int Copies) //PrintType 0 - on-site; 1 - on printer
    {
        String res = "";
        OpStatusJson json;

        // Performs the same request as SendToPrinter and returns early, so the socket code below
        // never runs in this case.
        if (PrintType == 0)
        {
            String id = "";
            if (DocumentGID != null) id = DocumentGID;

            OkHttpClient workClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            json = null;

            try
            {
                Request httpRequest = new Request.Builder()
                        .url(URLsSend.PrintOrderURL.replace("XXXX", id))
                        .get()
                        .build();

                Response response = workClient.newCall(httpRequest).execute();
                json = OpStatusJson.ParseData(response.body().string());
            }
            catch (Exception e)
            {}

            return json;
        }
        else if (PrintType == 1)
            //send to network printer
        {
            // In this branch the first argument is the printed text, not an ID. It is not
            // null-checked, and the replace below runs outside the try, so a null throws to the
            // caller.
            String data = DocumentGID;
            DataOutputStream outToServer;

            // Zero copies is treated as one. A negative count skips the loop, leaving res empty.
            if (Copies == 0) Copies = 1;
            Integer ordinal = 1;
            for (int i = 1; i <= Copies; i++)
            {
                outToServer = null;
                // The package marker is first rewritten to "COUNTS" and then replaced with the
                // copy number. With 3 copies the first copy reads "1 / 3". Any "COUNTS" already in
                // the text is replaced too.
                String temp = data.replace("##PACKAGE##","COUNTS");
                temp = temp.replace("COUNTS",ordinal.toString() + " / " + String.valueOf(Copies));

                try
                {
                    // A new connection is opened for each copy, to the configured printer IP on
                    // port 9100, the usual raw-printing port.
                    Socket clientSocket = new Socket(AppSession._config.getPrinterIP(), 9100);
                    outToServer = new DataOutputStream(clientSocket.getOutputStream());

                    // writeUTF sends a two-byte length and then modified UTF-8. Text over 65535
                    // encoded bytes throws UTFDataFormatException, an IOException, which is caught
                    // and sets "ERROR".
                    outToServer.writeUTF(temp);

                    clientSocket.close();
                    outToServer.flush();

                    // The ordinal advances with each copy printed, so a failed copy's number goes
                    // to the next one printed. After a failure res stays "ERROR" for the rest of
                    // the loop.
                    if (res == "" || res == "OK")
                    {
                        res = "OK";
                    }
                    ordinal++;

                    // a failure to close after a successful send marks the result as an error
                    outToServer.close();
                    outToServer = null;
                }
                catch (ConnectException ex)
                {
                    res = "ERROR";
                }
                catch (UnknownHostException ex)
                {
                    res = "ERROR";
                }
                catch (IOException ex)
                {
                    res = "ERROR";
                }
                finally {
                    // Runs when an exception skipped the close in the try, so the stream is still
                    // closed. A second close failure is ignored.
                    if (outToServer != null) try {
                        outToServer.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        // res is "OK" or "ERROR" after the loop, or "" when no branch or copy ran. The parser
        // receives that bare word, not server JSON.
        json = OpStatusJson.ParseData(res);
        return json;
    }


    /**
     * Asks the server to print the order by ID through the same URLsSend template that
     * Print_CloseOrder uses for type 0.
     */
    public static OpStatusJson SendToPrinter (String DocumentGID)
    {
        String id = "";
        if (DocumentGID != null) id = DocumentGID;

        OkHttpClient workClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        OpStatusJson json = null;

        try
        {
            // The request is built inside the try, so a malformed URL also ends in a null result
            // instead of an exception.
            Request httpRequest = new Request.Builder()
                    .url(URLsSend.PrintOrderURL.replace("XXXX",id))
                    .get()
                    .build();

            Response response = workClient.newCall(httpRequest).execute();

            json = OpStatusJson.ParseData(response.body().string());
        }
        catch (Exception e)
        {}

        return json;
    }
}
