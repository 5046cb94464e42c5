/*
 * Adapter for a list of expected order lines that shows each line's code, description and
 * quantity, and colours each row by how much of that line has been received so far. getView reuses
 * rows through a ViewHolder stored in the row's tag. It sums the quantities of the current items
 * that match the row on both ItemCode and LineRecID, then compares that sum with the line's
 * expected quantity to pick a gold, orange or green background. Both lists are kept by reference,
 * so later changes the caller makes to them show up the next time rows are bound.
 */
package com.ralvovan.synecticswmslite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.json.OrderLineJson;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;

import java.util.ArrayList;

public class SendInitOrderLineAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Expected order lines, one row per entry; a null list gives an empty list view.
     */
    private ArrayList<OrderLineJson> data;
    /**
     * Items received so far, matched against rows by ItemCode and LineRecID; if this is null or
     * empty, every row is gold.
     */
    private ArrayList<FinalOrderLineItem> currentItems;
    private Context cxt;

    private static class ViewHolder {
        public LinearLayout llBack;
        public TextView txtItemCode, txtItemDesc, txtItemQty;
    }

    public SendInitOrderLineAdapter(ArrayList<OrderLineJson> data, Context cxt, ArrayList<FinalOrderLineItem> curItems) {
        this.cxt = cxt;
        this.data = data;
        this.currentItems = curItems;
        this.mInflater = (LayoutInflater) cxt.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids follow the row's place in the list and not the order
        // line itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String itemCode, itemDesc, itemQty;

        // Inflate and look up the child views only for a new row; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_init_orderline_entry_item,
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

        OrderLineJson item = data.get(position);

        // A null code or description is shown as "-" so that the row never shows empty text for
        // missing data.
        if(item.ItemCode == null)
            itemCode = "-";
        else
            itemCode = item.ItemCode;

        if(item.ItemDesc == null)
            itemDesc = "-";
        else
            itemDesc = item.ItemDesc;

        itemQty = String.valueOf(item.ItemQty);

        holder.txtItemCode.setText(itemCode);
        holder.txtItemDesc.setText(itemDesc);
        holder.txtItemQty.setText(itemQty);

        //Setup background
        if(currentItems == null || currentItems.size() == 0){
            //No items added yet - Gold background
            holder.llBack.setBackgroundColor(Color.parseColor("#ffdce84b"));

            // Returning early skips the summing loop, because nothing can match an empty list.
            return convertView;
        }

        //Find out what the received total qty
        float targetQty = 0;
        float hasQty = 0;
        targetQty = item.ItemQty;

        // Only entries whose ItemCode and LineRecID are both non-null and equal to the row's are
        // counted, so a row with a null code or LineRecID always stays at 0. Example: expected 10
        // with matching entries of 4 and 3 gives 7, which is orange; one more entry of 3 gives 10,
        // which is green.
        for(FinalOrderLineItem fi : currentItems){
            if(fi == null || fi.ItemCode == null || item.ItemCode == null || !fi.ItemCode.equals(item.ItemCode) ||
                    fi.LineRecID == null || item.LineRecID == null || !fi.LineRecID.equals(item.LineRecID))
                continue;
            hasQty += fi.ItemQty;
        }

        // Because the test is >=, receiving more than expected is also green, and a line whose
        // expected quantity is 0 is green even when nothing has been received.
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
