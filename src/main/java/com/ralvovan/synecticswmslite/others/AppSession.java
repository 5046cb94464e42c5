/*
 * Process-wide static slots that activities share: the loaded config and the order screens that
 * are currently live. SendOrdersActivity sets _send_orders in onCreate and clears it in onDestroy,
 * and it reads _config and _active_order, which stay null until some screen sets them.
 */
package com.ralvovan.synecticswmslite.others;

import com.ralvovan.synecticswmslite.OrderDetailsActivity;
import com.ralvovan.synecticswmslite.OrdersActivity;
import com.ralvovan.synecticswmslite.models.AppConfig;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrderDetailsActivity;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrdersActivity;

public class AppSession {
    public static AppConfig _config = null;
    public static OrderDetailsActivity _active_order = null;
    public static OrdersActivity _orders = null;

    public static SendOrderDetailsActivity _active_send_order = null;
    public static SendOrdersActivity _send_orders = null;

}
