/*
 * Binds OrderEntryJson records to list rows, with the isSend flag fixed at construction choosing
 * between two row layouts. That flag also decides whether delivery date and place are shown.
 * getView reuses a recycled row through the ViewHolder in its tag, or inflates and caches a new
 * one, and then rewrites each field for the current position. The name label shows SupplierName
 * and null text shows "-". The order status picks a sphere drawable, and rows scanned by a user
 * other than the session's are highlighted.
 */
package com.ralvovan.synecticswmslite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.json.OrderEntryJson;
import com.ralvovan.synecticswmslite.others.AppSession;

import java.util.ArrayList;

public class OrdersAdapter_get  extends BaseAdapter{

    private Context cxt;
    private LayoutInflater mInflater;
    private ArrayList<OrderEntryJson> data;
    private boolean isSend = false;

    /**
     * Keeps the caller's list by reference and gets the inflater once from the context for reuse
     * on every row.
     */
    public OrdersAdapter_get(ArrayList<OrderEntryJson> data, Context cxt, boolean isSend){
        this.cxt = cxt;
        this.data = data;
        this.mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isSend = isSend;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are not reached with it.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow the list order.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        // A new row is inflated only when none is offered for reuse; it is inflated against the
        // parent without being attached.
        if(convertView == null){
            if(!isSend)
                convertView = mInflater.inflate(R.layout.list_order_entry_item_3, viewGroup, false);
            else
                convertView = mInflater.inflate(R.layout.list_order_entry_send_item, viewGroup, false);

            holder = new ViewHolder();
            holder.txtOrder = convertView.findViewById(R.id.txtListOrder);
            holder.txtDate = convertView.findViewById(R.id.txtListDate);
            holder.txtClientName = convertView.findViewById(R.id.txtListClientName);
            holder.llBack = convertView.findViewById(R.id.llBack);
            holder.BoxIcon = convertView.findViewById(R.id.theBoxIcon);
            holder.SphereOrderStatus = convertView.findViewById(R.id.SphereOrderStatus);
            // The delivery date and address views are looked up only for the send layout;
            // otherwise those holder fields stay null and are used only under isSend.
            if(isSend){
                holder.txtDeliveryDate = convertView.findViewById(R.id.txtDeliveryDate);
                holder.txtDeliveryAddress = convertView.findViewById(R.id.txtDeliveryAddress);
            }
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderEntryJson item = data.get(i);

        String order = item.OrderCode == null ? "-" : item.OrderCode;
        String date = item.OrderDate == null ? "-" : item.OrderDate;
        String supplierCode = item.SupplierCode == null ? "-" : item.SupplierCode;
        // The name column here reads SupplierName, and a null becomes "-"; a null TotalScanned
        // becomes 0.0 so the comparison below can unbox it.
        String cName = item.SupplierName == null ? "-" : item.SupplierName;
        String cDelDate = item.DeliveryDueDate == null ? "-" : item.DeliveryDueDate;
        String cDelPlace = item.DeliveryPlace == null ? "-" : item.DeliveryPlace;
        Double TotalScaned = item.TotalScanned == null ? 0.0 : item.TotalScanned;
        int OrderStatus = item.OrderStatus;

        // Reset before the status check because an unknown status on a previous bind may have
        // hidden the sphere.
        holder.SphereOrderStatus.setVisibility(View.VISIBLE);
        if(TotalScaned > 0){
            holder.BoxIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.BoxIcon.setVisibility(View.INVISIBLE);
        }

        // Statuses 0 and 1 give blue and green, 2 and 3 share the red drawable, and any other
        // value hides the sphere.
        if(OrderStatus == 0){
            holder.SphereOrderStatus.setImageDrawable(cxt.getResources().getDrawable(R.drawable.sphere_blue));
        }
        else if(OrderStatus == 1){
            holder.SphereOrderStatus.setImageDrawable(cxt.getResources().getDrawable(R.drawable.sphere_green));
        }
        else if(OrderStatus == 2){
            holder.SphereOrderStatus.setImageDrawable(cxt.getResources().getDrawable(R.drawable.red));
        }
        else if(OrderStatus == 3){
            holder.SphereOrderStatus.setImageDrawable(cxt.getResources().getDrawable(R.drawable.red));
        }
        else{
            holder.SphereOrderStatus.setVisibility(View.INVISIBLE);
        }

        holder.txtOrder.setText(order);
        holder.txtDate.setText(date);
        holder.txtClientName.setText(cName);
        // Delivery due date and place are written only to send rows, each showing "-" when null.
        if(isSend){
            holder.txtDeliveryDate.setText(cDelDate);
            holder.txtDeliveryAddress.setText(cDelPlace);
        }

        // Highlight only when both user codes are present and differ; otherwise white, which also
        // undoes a highlight on a recycled row.
        if (item.ScanUser != null && AppSession._config.getUserCode() != null && !item.ScanUser.equals(AppSession._config.getUserCode())) {
            holder.llBack.setBackgroundColor(Color.parseColor("#fff1f751"));
        } else {
            holder.llBack.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }


    /**
     * One row's cached child views; the delivery fields are null for non-send rows.
     */
    private static class ViewHolder{

        public TextView txtOrder;
        public TextView txtDate;
        public TextView txtClientName;
        public ImageView SphereOrderStatus;
        public TextView txtDeliveryDate;
        public TextView txtDeliveryAddress;
        public LinearLayout llBack;
        public ImageView BoxIcon;

    }
}
