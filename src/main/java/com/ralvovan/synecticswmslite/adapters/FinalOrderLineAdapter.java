/*
 * Lists the items already scanned into an order, one row per FinalOrderLineItem showing code, lot
 * with warehouse, description, quantity and alternative code. Rows call back into the owning
 * OrderDetailsActivity. Tapping the delete icon or anywhere on the row opens a yes/no confirmation
 * whose yes branch calls DeleteItem with that row's ScanID. The print icon builds a PrintDialog
 * for the row's item. The item list is held by reference, so a redraw shows whatever the
 * activity's list holds at that moment.
 */
package com.ralvovan.synecticswmslite.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.OrderDetailsActivity;
import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.dialogs.PrintDialog;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.others.UtilFuncs;

import java.util.ArrayList;

public class FinalOrderLineAdapter extends BaseAdapter
{

    /**
     * Typed as OrderDetailsActivity, not Context, because the delete callbacks call its DeleteItem
     * method.
     */
    private OrderDetailsActivity cxt;
    private ArrayList<FinalOrderLineItem> data;
    private LayoutInflater mInflater;

    /**
     * This is a constructor which will grab all the data from the activity. It also grabs the activities context as inputs. The context is used for the layoutinflater.
     *
     * @param availableStock This is an arraylist containing the order line items to show.
     * @param act            This is the activities context which is to be used in all onclick listeners
     */

    public FinalOrderLineAdapter(ArrayList<FinalOrderLineItem> availableStock, OrderDetailsActivity act)
    {
        cxt = act;
        data = availableStock;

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

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_final_orderline_entry_item_5_cols, parent, false);
            holder = new ViewHolder();

            holder.txtItemCode = convertView.findViewById(R.id.txtListItemCode);
            holder.txtItemLot = convertView.findViewById(R.id.txtListItemLot);
            holder.txtItemDesc = convertView.findViewById(R.id.txtListItemDesc);
            holder.txtItemQty = convertView.findViewById(R.id.txtListItemQty);
            holder.txtAlternativeCode = convertView.findViewById(R.id.txtAlternativeCode);
            holder.imgDel = convertView.findViewById(R.id.imgDel);
            holder.imgPrint = convertView.findViewById(R.id.imgPrint);
            // Made visible once at inflation; recycled rows keep that state because nothing hides
            // the icon afterwards.
            holder.imgPrint.setVisibility(View.VISIBLE);
            holder.llBack = convertView.findViewById(R.id.llBack);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Declared final so the listeners below can capture it. Listeners are re-attached on every
        // bind, so a recycled row acts on the item it currently shows, not the one it was first
        // built for.
        final FinalOrderLineItem item = data.get(position);
        String itemCode = item.ItemCode ==null ? "-" :  item.ItemCode;
        String itemLot = item.ItemLot ==null ? "-" :  item.ItemLot;
        if (itemLot.equals("0")) itemLot = "-";
        String itemDesc = item.ItemDesc ==null ? "-" :  item.ItemDesc;
        // Converted with String.valueOf, so the text follows the quantity's numeric type with no
        // custom formatting.
        String itemQty = String.valueOf(item.ItemQty);
        String itemAlternative = item.AlternativeCode ==null ? "-" :  item.AlternativeCode;
        String lotWarehouse = item.ItemLotWarehouse == null?"":item.ItemLotWarehouse;

        // A known warehouse goes on a second line under the lot, so lot L12 in warehouse W1 shows
        // "L12" then "(W1)". A "0" lot shows "-" followed by the warehouse.
        if(!lotWarehouse.equals(""))
        {
            itemLot += "\n" + "(" + lotWarehouse + ")";
        }

        holder.txtItemCode.setText(itemCode);
        holder.txtItemLot.setText(itemLot);
        holder.txtItemDesc.setText(itemDesc);
        holder.txtItemQty.setText(itemQty);
        holder.txtAlternativeCode.setText(itemAlternative);

        holder.imgDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The Greek title and text ask whether to delete this product. Passing null as the
                // second runnable means answering no does nothing.
                UtilFuncs.ShowYesNoDialog(cxt, "Διαγραφή", "Θέλετε να διαγράψετε αυτό το προϊόν;",
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                cxt.DeleteItem(item.ScanID);
                            }
                        },
                        null);
            }
        });
        // The whole row repeats the delete icon's behaviour, so any tap on the row asks to delete
        // that item.
        holder.llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                UtilFuncs.ShowYesNoDialog(cxt, "Διαγραφή", "Θέλετε να διαγράψετε αυτό το προϊόν;",
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                cxt.DeleteItem(item.ScanID);
                            }
                        },
                        null);
            }
        });
        holder.imgPrint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is given the row's item after construction; the log line records
                // which item code was picked.
                PrintDialog prtdl=new PrintDialog(cxt);

                prtdl.item=item;
                String mesg="ID: "+prtdl.item.ItemCode ;
                Log.d(">>>>>The message",mesg);
            }
        });

        return convertView;
    }

    private static class ViewHolder
    {
        public TextView txtItemCode, txtItemLot, txtItemDesc, txtItemQty, txtAlternativeCode;
        public LinearLayout llBack;
        public ImageView imgDel,imgPrint;
    }

}
