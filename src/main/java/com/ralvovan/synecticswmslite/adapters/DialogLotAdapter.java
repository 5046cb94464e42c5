/*
 * Backs a list of lots shown in a dialog. Each row shows the alternative and main lot codes, an
 * optional warehouse and, if enabled, a formatted quantity. The adapter keeps a reference to the
 * caller's LotModel list rather than a copy. SetSelection marks the chosen lot by flipping
 * IsChecked on those shared objects, and getView paints the checked row in a highlight colour on
 * the next redraw.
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

public class DialogLotAdapter extends BaseAdapter
{

    public Context cxt;
    public ArrayList<LotModel> data;
    public LayoutInflater mInflater;
    public DecimalFormat myFormatter;
    /**
     * When false, the quantity view is hidden on every row, although its text is still filled in.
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
    public DialogLotAdapter(ArrayList<LotModel> wantedforDialog, Context act, boolean ShowLotRem)
    {
        cxt = act;
        data = wantedforDialog;
        this.ShowLotRem = ShowLotRem;
        mInflater = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Formats with up to three decimals and drops trailing zeros, so 12.5 stays 12.5, 3.0
        // becomes 3 and 1.23456 becomes 1.235.
        myFormatter = new DecimalFormat("#.###");
    }

    public int getCount()
    {
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position)
    {
        // Valid only for positions below getCount(); with a null list this throws instead of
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

        // Recycled rows reuse the ViewHolder stored in the tag, which saves findViewById lookups.
        // Because of recycling, every setting below is applied in both directions, or an earlier
        // row's visibility and colours would carry over.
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

        final LotModel item = data.get(position);

        String lotAlternative = item.AlternativeLotCode ==null ? "-" : item.AlternativeLotCode;
        String lot = item.LotCode ==null ? "-" : item.LotCode;
        // A lot code of "0" is shown as "-", so an entry with no lot and no alternative code reads
        // "-    -".
        if(lot.equals("0")) lot="-";
        boolean isChecked = item.IsChecked;
        String warehouse = item.Warehouse ==null ? "" : item.Warehouse;

        if(warehouse.equals(""))
        {
            holder.txtLotWarehouse.setVisibility(View.GONE);
        }

        else
        {
            holder.txtLotWarehouse.setVisibility(View.VISIBLE);
            holder.txtLotWarehouse.setText(warehouse);
        }

        holder.txtLot.setText(lotAlternative + "    " + lot);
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
     * Makes pos the only checked lot: it clears every IsChecked first, then sets the one at pos. A
     * negative pos leaves none checked, and a pos at or past the size throws. It does not call
     * notifyDataSetChanged, so the caller must refresh the list for the highlight to change.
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
