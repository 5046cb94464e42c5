/*
 * Shows the lines of an order with code, description and ordered quantity, using a layout without
 * the model column. Each row is coloured by collection progress. Progress is summed from a
 * FinalOrderLineItem list held by reference from the caller: every collected entry whose ItemCode
 * equals the line's adds its quantity, and the total is compared with the ordered amount. Updates
 * to that list appear only when the list view redraws.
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

public class InitOrderLineAdapter_send extends BaseAdapter
{

    private Context cxt;
    private ArrayList<OrderLineJson> data;
    /**
     * May be null or empty; in both cases every row gets the not-started colour and no sum is
     * computed.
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
    public InitOrderLineAdapter_send(ArrayList<OrderLineJson> availableStock, Context act, ArrayList<FinalOrderLineItem> curItems)
    {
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

        // Rows are recycled with their ViewHolder in the tag; every path below sets the
        // background, so a reused row never keeps an old colour.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_init_orderline_entry_item_send, parent, false);
            holder = new ViewHolder();

            holder.txtItemCode = convertView.findViewById(R.id.txtListItemCode);
            holder.txtItemDesc = convertView.findViewById(R.id.txtListItemDesc);
            holder.txtItemQty = convertView.findViewById(R.id.txtListItemQty);
            holder.llBack = convertView.findViewById(R.id.llBack);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        final OrderLineJson item = data.get(position);
        String itemCode = item.ItemCode ==null ? "-" :  item.ItemCode;
        String itemDesc = item.ItemDesc ==null ? "-" :  item.ItemDesc;
        String itemQty = String.valueOf(item.ItemQty);

        holder.txtItemCode.setText(itemCode);
        holder.txtItemDesc.setText(itemDesc);
        holder.txtItemQty.setText(itemQty);

        // Green when the ordered quantity is reached, orange when partly collected, yellow otherwise
        if(currentItems == null || currentItems.size() == 0)
        {
            holder.llBack.setBackgroundColor(Color.parseColor("#ffdce84b"));
        }
        else
        {
            float originalQty = item.ItemQty;
            float ourQty=0;

            // Matching is by item code across the whole collected list. Null entries or codes
            // never match, and order lines that share a code each see the full collected total for
            // it.
            for(FinalOrderLineItem fi : currentItems)
            {
                if(fi == null || fi.ItemCode ==null || item.ItemCode ==null || !fi.ItemCode.equals(item.ItemCode))
                {
                    continue;
                }

                ourQty += fi.ItemQty;
            }

            // Worked example: ordered 8 with collected 5 and 3 sums to 8 and reaches the complete
            // colour; collected 2 gives the partial colour; nothing matching gives the not-started
            // colour. An ordered quantity of 0 shows as complete only when the collected list is
            // non-empty.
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
        public TextView txtItemCode, txtItemDesc, txtItemQty;
        public LinearLayout llBack;
    }

}
