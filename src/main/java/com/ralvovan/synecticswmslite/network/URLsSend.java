/*
 * Holds the templates that ServicesSend fills for every request to the order service. Each
 * template joins APIBaseURL, an endpoint path, and query values marked by four-letter placeholders
 * such as XXXX or ZZZZ. Because the initializers run while APIBaseURL is still empty,
 * SetNewBaseLink must be called before use; it sets the base and then has ReevaluateLinks rebuild
 * every template from it. Templates are plain mutable statics, so a later SetNewBaseLink call
 * changes the URLs used by all following requests.
 */
package com.ralvovan.synecticswmslite.network;

public class URLsSend {

    public static final String SiteURL = "http://vendor-site.example/";

    /**
     * Empty until SetNewBaseLink runs, so the template initializers below produce paths without a
     * scheme or host.
     */
    public static String APIBaseURL = "";

    public static String SubdirectoryURL = "/RalvovanWMSTrackerOrders/Service";

    public static String GetOrderURL = APIBaseURL + "/GetOrders?ScanUserCode=XXXX&sorting=YYYY&fCompanyCode=ZZZZ";
    public static String UpdateScanUserCodeURL = APIBaseURL + "/UpdateScanUserCode?OrderCode=XXXX&ScanUserCode=YYYY";
    public static String CheckUserCodeInOrderURL = APIBaseURL + "/CheckOrderUser?OrderCode=XXXX&ScanUserCode=YYYY";
    public static String GetScannedItemsInOrderURL = APIBaseURL + "/GetScannedItems?OrderCode=XXXX";
    /**
     * ServicesSend.GET_InsertItemInOrder replaces these nine placeholders in sequence, from XXXX
     * through MMMM.
     */
    public static String InsertScannedItemInOrderURL = APIBaseURL + "/InsertItem?OrderCode=XXXX&ItemCode=YYYY&Quantity=ZZZZ&LotCode=WWWW&ScanData=VVVV&OrderLineID=FFFF&CheckQuantity=GGGG&fCompanyCode=AAAA&ItemModel=MMMM";
    public static String DeleteScannedItemInOrderURL = APIBaseURL + "/DeleteItem?ScanID=XXXX&ScanData=YYYY";
    public static String GetLotsForItemURL = APIBaseURL + "/GetLots?ItemCode=XXXX&fCompanyCode=YYYY";
    public static String GetLotsAndCodesForItemsURL = APIBaseURL + "/GetMultipleLots?ItemCodes=XXXX&fCompanyCode=YYYY";
    /**
     * Target of the POST lookup; it has no placeholders because the item data goes in the request
     * body.
     */
    public static String PostLotsAndCodesForItemsURL = APIBaseURL + "/GetMultipleLotsJson";
    public static String CloseOrderURL = APIBaseURL + "/CloseOrder?OrderCode=XXXX&ScanUserCode=YYYY";
    /**
     * Filled by ServicesSend.GET_CloseOrder; CloseOrderURL without the extra parameters is still
     * rebuilt alongside it.
     */
    public static String CloseOrderURLnew = APIBaseURL + "/CloseOrder?OrderCode=XXXX&ScanUserCode=YYYY&kolanumber=ZZZZ&Comments=FFFF";
    public static String GetTermsURL = APIBaseURL + "/GetTerms";

    public static String PrintOrderURL = APIBaseURL + "/GetPrintDetails?OrderGID=XXXX";
    public static String GetFreeItems = APIBaseURL + "/GetFreeItems";
    public static String InsertFree = APIBaseURL + "/InsertFree?Quantity=XXXX&ItemCode=YYYY&ItemCode=ZZZZ";
    public static String GetOrderUserName = APIBaseURL + "/CheckOrderForUser?DocumentGID=XXXX";

    /**
     * Reassigns each template declared above from the current APIBaseURL, including InsertFree,
     * whose third parameter is built here as OrderCode.
     */
    public static void ReevaluateLinks()
    {
        GetOrderURL = APIBaseURL + "/GetOrders?ScanUserCode=XXXX&sorting=YYYY&fCompanyCode=ZZZZ";
        UpdateScanUserCodeURL = APIBaseURL + "/UpdateScanUserCode?OrderCode=XXXX&ScanUserCode=YYYY";
        CheckUserCodeInOrderURL = APIBaseURL + "/CheckOrderUser?OrderCode=XXXX&ScanUserCode=YYYY";
        GetScannedItemsInOrderURL = APIBaseURL + "/GetScannedItems?OrderCode=XXXX";
        InsertScannedItemInOrderURL = APIBaseURL + "/InsertItem?OrderCode=XXXX&ItemCode=YYYY&Quantity=ZZZZ&LotCode=WWWW&ScanData=VVVV&OrderLineID=FFFF&CheckQuantity=GGGG&fCompanyCode=AAAA&ItemModel=MMMM";
        DeleteScannedItemInOrderURL = APIBaseURL + "/DeleteItem?ScanID=XXXX&ScanData=YYYY";
        GetLotsForItemURL = APIBaseURL + "/GetLots?ItemCode=XXXX&fCompanyCode=YYYY";
        CloseOrderURL = APIBaseURL + "/CloseOrder?OrderCode=XXXX&ScanUserCode=YYYY";
        CloseOrderURLnew = APIBaseURL + "/CloseOrder?OrderCode=XXXX&ScanUserCode=YYYY&kolanumber=ZZZZ&Comments=FFFF";
        GetLotsAndCodesForItemsURL = APIBaseURL + "/GetMultipleLots?ItemCodes=XXXX&fCompanyCode=YYYY";
        PrintOrderURL = APIBaseURL + "/GetPrintDetails?OrderGID=XXXX";
        GetTermsURL = APIBaseURL + "/GetTerms";
        GetFreeItems =APIBaseURL + "/GetFreeItems";
        InsertFree = APIBaseURL + "/InsertFree?Quantity=XXXX&ItemCode=YYYY&OrderCode=ZZZZ";
        PostLotsAndCodesForItemsURL = APIBaseURL + "/GetMultipleLotsJson";
        GetOrderUserName = APIBaseURL + "/CheckOrderForUser?DocumentGID=XXXX";
    }

    /**
     * Normalizes a host and optional port into APIBaseURL and refreshes the templates. A null port
     * counts as empty, and a null link skips the scheme check.
     */
    public static void SetNewBaseLink(String BaseLink, String Port)
    {
        if (Port == null)
            Port ="";
        if (BaseLink!=null)
            if (!BaseLink.contains("http://") && !BaseLink.contains("https://"))
                BaseLink = "http://"+BaseLink;

        BaseLink = Port.equals("") ? BaseLink : BaseLink + ":" + Port;

        APIBaseURL = BaseLink + SubdirectoryURL;
        // Without this call the templates would keep their old base, even though APIBaseURL has
        // changed.
        ReevaluateLinks();
    }
}
