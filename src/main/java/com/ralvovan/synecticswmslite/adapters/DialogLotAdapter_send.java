/*
 * Backs a dialog list of lots, one row per LotModel, with alternative and main lot codes, an
 * optional warehouse and an optional formatted quantity. It differs from the plain lot adapter
 * only in the gap between the two codes. The LotModel list is held by reference, so SetSelection's
 * changes to IsChecked land on the caller's objects. getView then repaints the checked row in a
 * highlight colour the next time the list is drawn.
 */
package com.ralvovan.synecticswmslite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.models.LotModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DialogLotAdapter_send extends BaseAdapter
{

    public Context cxt;
    public ArrayList<LotModel> data;
    public LayoutInflater mInflater;
    public DecimalFormat myFormatter;
    /**
     * When false, the quantity view is hidden on every row, although its text is still set.
     */
    public boolean ShowLotRem =false;
    class ViewHolder
    {
        public TextView txtLot,txtRemQty,txtLotWarehouse;
        public RelativeLayout llBack;
    }

    /**
     * This is a constructor which will grab all the data from the activity. It also grabs the activities context as inputs. The context is used for the layoutinflater.
     *
     * @param wantedforDialog
     * @param act
     * @param ShowLotRem
     */
    public DialogLotAdapter_send(ArrayList<LotModel> wantedforDialog, Context act, boolean ShowLotRem)
    {
        cxt = act;
        data = wantedforDialog;
        this.ShowLotRem = ShowLotRem;

        mInflater = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Formats with up to three decimals and drops trailing zeros, so 3.0 shows as 3 and
        // 1.23456 as 1.235.
        myFormatter = new DecimalFormat("#.###");
    }

    public int getCount()
    {
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position)
    {
        // Valid only for positions below getCount(); with a null list this throws rather than
        // returning a value.
        return data.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Rows are recycled with their ViewHolder kept in the tag, so every field below is set in
        // both directions to clear state left by a previous row.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.lot_entry_item, parent, false);
            holder = new ViewHolder();
            holder.txtLot=convertView.findViewById(R.id.txtLotEntry);
            holder.txtRemQty=convertView.findViewById(R.id.txtRemQty);
            holder.txtLotWarehouse=convertView.findViewById(R.id.txtLotWarehouse);
            holder.llBack=convertView.findViewById(R.id.llBack);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        LotModel item = data.get(position);

        String lot=item.LotCode==null?"-":item.LotCode;
        // A lot code of "0" is displayed as "-".
        if(lot.equals("0")) lot="-";
        String alternativeLot=item.AlternativeLotCode==null?"-":item.AlternativeLotCode;


        boolean isChecked=item.IsChecked;
        String warehouse = item.Warehouse==null?"":item.Warehouse;

        if(warehouse.equals(""))
        {
            holder.txtLotWarehouse.setVisibility(View.GONE);
        }
        else
        {
            holder.txtLotWarehouse.setVisibility(View.VISIBLE);
            holder.txtLotWarehouse.setText(warehouse);
        }

        // Narrower gap when there is no alternative lot code
        String space = (alternativeLot.equals("-") ? " " : "    ");
        // With no alternative code and lot L7, the text is "- L7"; with alternative A2, it is "A2
        // L7".
        holder.txtLot.setText(alternativeLot + space + lot);
        holder.txtRemQty.setText(myFormatter.format(item.Quantity));

        if(ShowLotRem)
        {
            holder.txtRemQty.setVisibility(View.VISIBLE);
        }

        else
        {
            holder.txtRemQty.setVisibility(View.GONE);
        }


        if(isChecked)
        {
            holder.llBack.setBackgroundColor(0xff42F445);
            holder.txtLot.setTextColor(Color.WHITE);
            holder.txtRemQty.setTextColor(Color.WHITE);
        }

        else
        {
            holder.llBack.setBackgroundColor(Color.WHITE);
            holder.txtLot.setTextColor(Color.BLACK);
            holder.txtRemQty.setTextColor(Color.BLACK);
        }


        return convertView;
    }

    /**
     * Leaves pos as the only checked lot by clearing all flags before setting the one at pos. A
     * negative pos clears the selection, and a pos at or past the size throws. The caller has to
     * call notifyDataSetChanged to redraw the highlight.
     */
    public void SetSelection(int pos)
    {
        if(data == null || data.size() <=0) return;

        for(int i=0; i< data.size(); i++)
        {
            LotModel tmp = data.get(i);
            tmp.IsChecked = false;
            data.set(i, tmp);
        }

        if(pos >= 0)
        {
            LotModel setItem = data.get(pos);
            setItem.IsChecked = true;
            data.set(pos, setItem);
        }
    }

}
