/*
 * Shows FinalOrderLineItem lines for SendOrderDetailsActivity, each row giving item code, lot,
 * description, quantity and a delete icon. Rows are recycled through a ViewHolder stored in the
 * view's tag. The delete icon opens a yes/no dialog through UtilFuncs, passing a Runnable that
 * calls the activity's DeleteItem with the line's ScanID.
 */
package com.ralvovan.synecticswmslite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.others.UtilFuncs;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrderDetailsActivity;

import java.util.ArrayList;

public class SendFinalOrderLineAdapter extends BaseAdapter {

    /**
     * Typed as the activity, not a plain Context, because the delete action calls its DeleteItem.
     */
    private SendOrderDetailsActivity cxt;
    private LayoutInflater mInflater;
    private ArrayList<FinalOrderLineItem> data;

    public SendFinalOrderLineAdapter(ArrayList<FinalOrderLineItem> data, SendOrderDetailsActivity cxt){
        this.cxt = cxt;
        this.data = data;
        this.mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and caches views only when no recycled row is offered; otherwise the cached
        // holder is taken from the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_final_orderline_entry_item, viewGroup, false);
            holder = new ViewHolder();
            holder.txtItemCode = convertView.findViewById(R.id.txtListItemCode);
            holder.txtItemLot = convertView.findViewById(R.id.txtListItemLot);
            holder.txtItemDesc = convertView.findViewById(R.id.txtListItemDesc);
            holder.txtItemQty = convertView.findViewById(R.id.txtListItemQty);
            holder.imgDel = convertView.findViewById(R.id.imgDel);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        final FinalOrderLineItem item = data.get(i);

        String itemCode = item.ItemCode == null ? "-" : item.ItemCode;
        String itemLot = item.ItemLot == null ? "-" : item.ItemLot;
        String itemDesc = item.ItemDesc == null ? "-" : item.ItemDesc;
        // The quantity is converted with String.valueOf, without the "-" fallback used for the
        // text fields.
        String itemQty = String.valueOf(item.ItemQty);
        // The warehouse defaults to an empty string so the check below can skip the suffix; lot
        // "L12" with warehouse "W1" shows "L12" and then "(W1)" on a second line.
        String lotWarehouse = item.ItemLotWarehouse == null ? "" : item.ItemLotWarehouse;

        if (!lotWarehouse.equals("")) {
            itemLot = itemLot + "\n(" + lotWarehouse + ")";
        }

        holder.txtItemCode.setText(itemCode);
        holder.txtItemLot.setText(itemLot);
        holder.txtItemDesc.setText(itemDesc);
        holder.txtItemQty.setText(itemQty);

        // The listener is set on every bind so that a recycled icon acts on the item now at this
        // position, not on the one it first showed.
        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilFuncs.ShowYesNoDialog(
                        cxt,
                        "Διαγραφή",
                        "Θέλετε να διαγράψετε αυτό το προϊόν;",
                        new Runnable() {
                            @Override
                            public void run() {
                                // Uses the final item captured at bind time, so the ScanID is the
                                // one of the line this row showed when the listener was set.
                                cxt.DeleteItem(item.ScanID);
                            }
                        },
                        null
                );
            }
        });

        return convertView;
    }

    private static class ViewHolder{

        public TextView txtItemCode;
        public TextView txtItemLot;
        public TextView txtItemDesc;
        public TextView txtItemQty;
        public ImageView imgDel;

    }

}
