/*
 * Holds endpoint templates for a second service path, separate from URLsSend and with its own base
 * URL. Callers replace the four-letter placeholders in a template with values. SetNewBaseLink
 * builds APIBaseURL, and ReevaluateLinks then rebuilds the templates from it.
 */
package com.ralvovan.synecticswmslite.network;

public class URLs {

    public static final String SiteURL = "http://vendor-site.example/";

    /**
     * Empty at class load, so the field initializers below begin as relative paths such as
     * "/GetTerms".
     */
    public static String APIBaseURL = "";

    public static String SubdirectoryURL = "/RalvovanWMSTracker/Service";

    public static String GetOrderURL = APIBaseURL + "/GetOrders?ScanUserCode=XXXX&sorting=YYYY";
    public static String UpdateScanUserCodeURL = APIBaseURL + "/UpdateScanUserCode?DocumentGID=XXXX&ScanUserCode=YYYY";
    public static String CheckUserCodeInOrderURL = APIBaseURL + "/CheckOrderUser?DocumentGID=XXXX&ScanUserCode=YYYY";
    public static String GetScannedItemsInOrderURL = APIBaseURL + "/GetScannedItems?DocumentGID=XXXX";
    /**
     * Uses the placeholders AAAA to FFFF, not the set used by URLsSend's template of the same
     * name.
     */
    public static String InsertScannedItemInOrderURL = APIBaseURL + "/InsertItem?DocumentGID=AAAA&ItemCode=BBBB&ItemGID=CCCC&Quantity=DDDD&LotCode=EEEE&CheckQty=FFFF";
    public static String DeleteScannedItemInOrderURL = APIBaseURL + "/DeleteItem?ScanID=XXXX&ScanData=YYYY";
    public static String PrintScannedItemInOrderURL = APIBaseURL + "/PrintItem?ScanID=XXXX&Type=YYYY&Copies=ZZZZ";
    public static String PrintBoxPalet = APIBaseURL + "/PrintPalets?Ordercode=XXXX&Type=YYYY&Copies=ZZZZ";
    public static String GetLotsForItemURL = APIBaseURL + "/GetLots?ItemCode=XXXX";
    public static String GetLotsAndCodesForItemsURL = APIBaseURL + "/GetMultipleLots?ItemCodes=XXXX&OrderGID=YYYY";
    public static String CloseOrderURL = APIBaseURL + "/CloseOrder?OrderGID=XXXX";
    public static String GetTermsURL = APIBaseURL + "/GetTerms";

    /**
     * The templates were concatenated once, so changing APIBaseURL alone leaves them unchanged.
     * This reassigns them from the current base.
     */
    public static void ReevaluateLinks()
    {
        GetOrderURL = APIBaseURL + "/GetOrders?ScanUserCode=XXXX&sorting=YYYY";
        UpdateScanUserCodeURL = APIBaseURL + "/UpdateScanUserCode?DocumentGID=XXXX&ScanUserCode=YYYY";
        CheckUserCodeInOrderURL = APIBaseURL + "/CheckOrderUser?DocumentGID=XXXX&ScanUserCode=YYYY";
        GetScannedItemsInOrderURL = APIBaseURL + "/GetScannedItems?DocumentGID=XXXX";
        InsertScannedItemInOrderURL = APIBaseURL + "/InsertItem?DocumentGID=AAAA&ItemCode=BBBB&ItemGID=CCCC&Quantity=DDDD&LotCode=EEEE&CheckQty=FFFF";
        DeleteScannedItemInOrderURL = APIBaseURL + "/DeleteItem?ScanID=XXXX&ScanData=YYYY";
        GetLotsForItemURL = APIBaseURL + "/GetLots?ItemCode=XXXX";
        CloseOrderURL = APIBaseURL + "/CloseOrder?OrderGID=XXXX";
        GetLotsAndCodesForItemsURL = APIBaseURL + "/GetMultipleLots?ItemCodes=XXXX&OrderGID=YYYY";
        GetTermsURL = APIBaseURL + "/GetTerms";
    }

    public static void SetNewBaseLink(String BaseLink, String Port)
    {
        if (Port == null)
            Port ="";
        if (BaseLink!=null)
            if (!BaseLink.contains("http://") && !BaseLink.contains("https://"))
                BaseLink = "http://"+BaseLink;

        BaseLink = Port.equals("") ? BaseLink : BaseLink + ":" + Port;

        APIBaseURL = BaseLink + SubdirectoryURL;
        ReevaluateLinks();
    }
}
