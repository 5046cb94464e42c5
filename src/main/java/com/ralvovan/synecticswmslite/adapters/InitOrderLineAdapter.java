/*
 * Shows the lines of an order, one row per OrderLineJson with code, description, ordered quantity
 * and model, and colours each row by how much of it has been collected. Progress comes from a
 * second list of FinalOrderLineItem kept by reference from the caller. getView sums the quantities
 * of collected items whose ItemCode equals the line's, then compares that sum with the ordered
 * quantity. The colour therefore changes only after the caller updates that list and the list view
 * redraws.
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

public class InitOrderLineAdapter extends BaseAdapter
{

    private Context cxt;
    private ArrayList<OrderLineJson> data;
    /**
     * May be null or empty; both cases paint every row in the not-started colour without any
     * summing.
     */
    private ArrayList<FinalOrderLineItem> currentItems;
    private LayoutInflater mInflater;

    /**
     * This is a constructor which will grab all the data from the activity. It also grabs the activities context as inputs. The context is used for the layoutinflater.
     *
     * @param availableStock This is an arraylist containing the order lines to show.
     * @param act            This is the activities context
     * @param curItems       The items already collected for the order
     */
    public InitOrderLineAdapter(ArrayList<OrderLineJson> availableStock, Context act, ArrayList<FinalOrderLineItem> curItems) {
        cxt = act;
        data = availableStock;
        currentItems = curItems;
        mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position)
    {
        // Valid only for positions below getCount(); a null list makes this throw.
        return data.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Views are recycled through the ViewHolder in the tag; the background is set on every
        // path below, so no colour from a previous row survives.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_init_orderline_entry_item_1col, parent, false);
            holder = new ViewHolder();

            holder.txtItemCode = convertView.findViewById(R.id.txtListItemCode);
            holder.txtItemDesc = convertView.findViewById(R.id.txtListItemDesc);
            holder.txtItemQty = convertView.findViewById(R.id.txtListItemQty);
            holder.txtModel = convertView.findViewById(R.id.txtModel);
            holder.llBack = convertView.findViewById(R.id.llBack);

            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderLineJson item = data.get(position);
        String itemCode = item.ItemCode ==null ? "-" :  item.ItemCode;
        String itemDesc = item.ItemDesc ==null ? "-" :  item.ItemDesc;
        String itemQty = String.valueOf(item.ItemQty);
        String itemModel= item.Model ==null ? "-" :  item.Model;

        holder.txtItemCode.setText(itemCode);
        holder.txtItemDesc.setText(itemDesc);
        holder.txtItemQty.setText(itemQty);
        holder.txtModel.setText(itemModel);

        // Green when the ordered quantity is reached, orange when partly collected, yellow otherwise
        if(currentItems == null || currentItems.size() == 0)
        {
            holder.llBack.setBackgroundColor(Color.parseColor("#ffdce84b"));
        }

        else
        {
            float originalQty = item.ItemQty;
            float ourQty=0;

            // Totals are per item code, not per line. Entries that are null or have a null code
            // never match, and two order lines sharing a code each count every collected unit of
            // that code.
            for(FinalOrderLineItem fi : currentItems)
            {
                if(fi == null || fi.ItemCode ==null || item.ItemCode ==null || !fi.ItemCode.equals(item.ItemCode))
                {
                    continue;
                }

                ourQty += fi.ItemQty;
            }

            // Worked example: ordered 10 with collected 4 and 6 sums to 10 and gets the complete
            // colour; collected 3 gets the partial colour; no match gets the not-started colour.
            // An ordered quantity of 0 counts as complete here, but only when the collected list
            // is not empty.
            if(ourQty >= originalQty)
            {
                holder.llBack.setBackgroundColor(Color.parseColor("#ff3ae863"));
            }

            else
            {
                if(ourQty > 0)
                {
                    holder.llBack.setBackgroundColor(Color.parseColor("#ffe87416"));
                }

                else
                {
                    holder.llBack.setBackgroundColor(Color.parseColor("#ffdce84b"));
                }
            }
        }

        return convertView;
    }

    private static class ViewHolder
    {
        public TextView txtItemCode, txtItemDesc, txtItemQty, txtModel;
        public LinearLayout llBack;

    }
}
