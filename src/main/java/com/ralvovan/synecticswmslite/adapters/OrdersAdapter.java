/*
 * Binds a list of OrderEntryJson records to list rows. The isSend flag, fixed at construction,
 * picks one of two row layouts and decides whether the send-only views are filled. getView
 * inflates a row only when no recycled view is offered and caches its children in a ViewHolder
 * kept as the view's tag. It then rewrites the row's fields for the current position. Null text
 * shows as "-", the order status picks a sphere drawable, and the background marks orders whose
 * ScanUser differs from the session user code.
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

public class OrdersAdapter extends BaseAdapter{

    private Context cxt;
    private LayoutInflater mInflater;
    private ArrayList<OrderEntryJson> data;
    /**
     * Set once in the constructor, so every row this adapter inflates and recycles comes from the
     * same layout and carries the same holder fields.
     */
    private boolean isSend = false;

    /**
     * Stores the given list itself, not a copy, so later changes to it are what getCount and
     * getView read.
     */
    public OrdersAdapter(ArrayList<OrderEntryJson> data, Context cxt, boolean isSend){
        this.cxt = cxt;
        this.data = data;
        this.mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isSend = isSend;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows; getItem and getView index the
        // list without this check.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a record only while the list order stays
        // the same.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        // A null convertView means no row is available for reuse; the new row is inflated against
        // the parent but not attached to it.
        if(convertView == null){
            if(!isSend)
                convertView = mInflater.inflate(R.layout.list_order_entry_item, viewGroup, false);
            else
                convertView = mInflater.inflate(R.layout.send_orders_listview_layout, viewGroup, false);

            holder = new ViewHolder();
            holder.txtOrder = convertView.findViewById(R.id.txtListOrder);
            holder.txtDate = convertView.findViewById(R.id.txtListDate);
            holder.txtClientName = convertView.findViewById(R.id.txtListClientName);
            holder.llBack = convertView.findViewById(R.id.llBack);
            holder.BoxIcon = convertView.findViewById(R.id.theBoxIcon);
            holder.SphereOrderStatus = convertView.findViewById(R.id.SphereOrderStatus);
            // These views exist only in the send layout, so for other rows these holder fields
            // stay null and every later use is likewise guarded by isSend.
            if(isSend){
                holder.txtDeliveryDate = convertView.findViewById(R.id.txtDeliveryDate);
                holder.fShippingMethodCodeHolder = convertView.findViewById(R.id.fShippingMethodCodeHolder);
                holder.fTransitionStepCodeHolder = convertView.findViewById(R.id.fTransitionStepCodeHolder);
                holder.txtfShippingMethodCode = convertView.findViewById(R.id.txtfShippingMethodCode);
                holder.txtfTransitionStepCode = convertView.findViewById(R.id.txtfTransitionStepCode);
                holder.ADResoningHolder = convertView.findViewById(R.id.ADResoningHolder);
                holder.txtADResoning = convertView.findViewById(R.id.txtDeliveryADResoning);
            }
            // Keeping the holder in the tag lets a recycled row skip all the findViewById lookups
            // in the else branch.
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderEntryJson item = data.get(i);

        // Null text becomes "-" so no label is left blank; TotalScanned is boxed, so its null
        // becomes 0.0 before the comparison below unboxes it.
        String order = item.OrderCode == null ? "-" : item.OrderCode;
        String date = item.OrderDate == null ? "-" : item.OrderDate;
        String supplierCode = item.SupplierCode == null ? "-" : item.SupplierCode;
        String cName = item.ClientName == null ? "-" : item.ClientName;
        String cDelDate = item.DeliveryDueDate == null ? "-" : item.DeliveryDueDate;
        String cDelPlace = item.DeliveryPlace == null ? "-" : item.DeliveryPlace;
        Double TotalScaned = item.TotalScanned == null ? 0.0 : item.TotalScanned;
        int OrderStatus = item.OrderStatus;
        String fShippingMethodCode = item.fShippingMethodCode == null ? "-" : item.fShippingMethodCode;
        String fTransitionStepCode = item.fTransitionStepCode == null ? "-" : item.fTransitionStepCode;
        String ADresoningstr = item.ADReasoning == null ? "-" : item.ADReasoning;


        // Visibility is reset first because the unknown-status branch below may have hidden the
        // sphere on a recycled row.
        holder.SphereOrderStatus.setVisibility(View.VISIBLE);
        // Only a positive scanned total shows the box icon; INVISIBLE keeps the icon's space, so
        // rows line up either way.
        if(TotalScaned > 0){
            holder.BoxIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.BoxIcon.setVisibility(View.INVISIBLE);
        }

        // Status 0 gives blue, 1 green, and 2 and 3 the same red drawable; any other value, for
        // example 5, hides the sphere.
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
        // these views only exist in the send layout
        if(isSend){
            // Nulls were already turned into "-", so only an empty or whitespace-only string hides
            // a holder; any other value shows it again on a recycled row.
            if(!fTransitionStepCode.trim().equals("")) {
                 holder.txtfTransitionStepCode.setText(fTransitionStepCode);
                 holder.fTransitionStepCodeHolder.setVisibility(View.VISIBLE);
            } else
                holder.fTransitionStepCodeHolder.setVisibility(View.GONE);

            if(!fShippingMethodCode.trim().equals("")) {
                holder.txtfShippingMethodCode.setText(fShippingMethodCode);
                holder.fShippingMethodCodeHolder.setVisibility(View.VISIBLE);
            } else
                holder.fShippingMethodCodeHolder.setVisibility(View.GONE);

            if(!ADresoningstr.trim().equals("")) {
                holder.txtADResoning.setText(ADresoningstr);
                holder.ADResoningHolder.setVisibility(View.VISIBLE);
            } else
                holder.ADResoningHolder.setVisibility(View.GONE);
        }



        // Filled only for send rows, since the other layout has no txtDeliveryDate; a null due
        // date shows "-".
        if(isSend){
            holder.txtDeliveryDate.setText(cDelDate);
        }

        // The highlight is set only when ScanUser and the session user code are both non-null and
        // differ. If either is null or they match, the background returns to white, which also
        // clears a highlight left on a recycled row.
        if (item.ScanUser != null && AppSession._config.getUserCode() != null && !item.ScanUser.equals(AppSession._config.getUserCode())) {
            holder.llBack.setBackgroundColor(Color.parseColor("#fff1f751"));
        } else {
            holder.llBack.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    /**
     * Caches one row's child views; fields the inflated layout does not have are left null.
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
        public LinearLayout fShippingMethodCodeHolder;
        public LinearLayout fTransitionStepCodeHolder;
        public TextView txtfShippingMethodCode;
        public TextView txtfTransitionStepCode;
        public TextView txtADResoning;
        public LinearLayout ADResoningHolder;

    }

}
