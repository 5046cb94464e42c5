/*
 * Binds expected order lines to rows in the same way as the other order-line adapter: null code or
 * description becomes "-", and the row colour comes from summing the received items that match on
 * ItemCode and LineRecID and comparing that sum with the expected quantity. It uses its own row
 * layout and also shows the line's Model in a frame that is hidden when the model is null or
 * blank. The model views are looked up on every bind, outside the new-row branch, and all model
 * handling sits in try blocks that ignore any exception, so the code, description, quantity and
 * colour are still set if the layout lacks those views.
 */
package com.ralvovan.synecticswmslite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.json.OrderLineJson;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;

import java.util.ArrayList;

public class SendInitOrderLineAdapter_send extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<OrderLineJson> data;
    /**
     * Received items; a null or empty list makes every row gold, and no summing is done.
     */
    private ArrayList<FinalOrderLineItem> currentItems;
    private Context cxt;

    private static class ViewHolder {
        public LinearLayout llBack;
        public TextView txtItemCode, txtItemDesc, txtItemQty,txtModel;
        /**
         * Container for the model text, shown or hidden per row; it is filled in on every bind,
         * not only when the holder is created.
         */
        public FrameLayout ModelHoler;
    }

    public SendInitOrderLineAdapter_send(ArrayList<OrderLineJson> data, Context cxt, ArrayList<FinalOrderLineItem> curItems) {
        this.cxt = cxt;
        this.data = data;
        this.currentItems = curItems;
        this.mInflater = (LayoutInflater) cxt.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Null data counts as zero rows.
        return (data != null) ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String itemCode, itemDesc, itemQty;

        // New rows are inflated and their fixed views cached in the holder; recycled rows read the
        // holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.send_details_eidi,
                    parent, false);
            holder = new ViewHolder();
            holder.txtItemCode = convertView.findViewById(R.id.txtListItemCode);
            holder.txtItemDesc = convertView.findViewById(R.id.txtListItemDesc);
            holder.txtItemQty = convertView.findViewById(R.id.txtListItemQty);
            holder.llBack = convertView.findViewById(R.id.llBack);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If findViewById finds no such view it returns null, and the later setText or
        // setVisibility on null throws inside the try at 220, which is caught there.
        try {
            holder.ModelHoler = convertView.findViewById(R.id.txtModelHolder);
            holder.txtModel = convertView.findViewById(R.id.txtModel);
        }
        catch (Exception ex){}

        OrderLineJson item = data.get(position);

        if(item.ItemCode == null)
            itemCode = "-";
        else
            itemCode = item.ItemCode;

        if(item.ItemDesc == null)
            itemDesc = "-";
        else
            itemDesc = item.ItemDesc;

        itemQty = String.valueOf(item.ItemQty);

        try {
            String Model;

            // A null model is treated as empty, and whitespace-only text counts as empty after
            // trim, so "  " hides the frame just like null does.
            if (item.Model == null) {
                Model = "";
            } else {
                Model = item.Model;
            }

            // The visibility is set in both branches, so a recycled row that showed a model
            // earlier is hidden again when this line has none.
            if (!Model.trim().equals("")) {
                holder.txtModel.setText(Model);
                holder.ModelHoler.setVisibility(View.VISIBLE);
            } else
                holder.ModelHoler.setVisibility(View.GONE);
        }
        catch (Exception ex){}

        holder.txtItemCode.setText(itemCode);
        holder.txtItemDesc.setText(itemDesc);
        holder.txtItemQty.setText(itemQty);

        //Setup background
        if(currentItems == null || currentItems.size() == 0){
            //No items added yet - Gold background
            holder.llBack.setBackgroundColor(Color.parseColor("#ffdce84b"));

            return convertView;
        }

        //Find out what the received total qty
        float targetQty = 0;
        float hasQty = 0;
        targetQty = item.ItemQty;

        // Each matching entry adds its quantity; entries with any null code or id are skipped.
        // Example: expected 5 with a matching entry of 2 gives orange, and a second entry of 3
        // brings the total to 5, which is green.
        for(FinalOrderLineItem fi : currentItems){
            if(fi == null || fi.ItemCode == null || item.ItemCode == null || !fi.ItemCode.equals(item.ItemCode) ||
                    fi.LineRecID == null || item.LineRecID == null || !fi.LineRecID.equals(item.LineRecID))
                continue;
            hasQty += fi.ItemQty;
        }

        // >= makes over-receipt green, and a zero expected quantity is green even when nothing has
        // been received.
        if(hasQty >= targetQty){
            //Received a higher or same amount of items as expected - Green background
            holder.llBack.setBackgroundColor(Color.parseColor("#ff3ae863"));

        }
        else if(hasQty > 0 ){
            //Not all items have arrived yet - Orange background
            holder.llBack.setBackgroundColor(Color.parseColor("#ffe87416"));
        }
        else{
            //No items added yet - Gold background
            holder.llBack.setBackgroundColor(Color.parseColor("#ffdce84b"));

        }


        return convertView;
    }
}
