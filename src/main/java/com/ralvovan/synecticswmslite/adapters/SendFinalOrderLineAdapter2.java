/*
 * Shows FinalOrderLineItem lines for SendOrderDetailsActivity. Besides code, lot, description and
 * quantity, each row shows an alternative code and optional model, comments and kollanumber
 * sections that collapse when empty. Rows are recycled through a ViewHolder in the view's tag, and
 * each bind sets every optional section's visibility again. Both the delete icon and a tap
 * anywhere on the llBack row open the same yes/no dialog through UtilFuncs. That dialog gets a
 * Runnable that calls the activity's DeleteItem with the line's ScanID.
 */
package com.ralvovan.synecticswmslite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.R;
import com.ralvovan.synecticswmslite.models.FinalOrderLineItem;
import com.ralvovan.synecticswmslite.others.UtilFuncs;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrderDetailsActivity;

import java.util.ArrayList;

public class SendFinalOrderLineAdapter2 extends BaseAdapter {

    /**
     * Held as the activity type because the delete actions call its DeleteItem.
     */
    private SendOrderDetailsActivity cxt;
    private LayoutInflater mInflater;
    private ArrayList<FinalOrderLineItem> data;

    public SendFinalOrderLineAdapter2(ArrayList<FinalOrderLineItem> data, SendOrderDetailsActivity cxt){
        this.cxt = cxt;
        this.data = data;
        this.mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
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
        // New rows are inflated and their views cached only when nothing is offered for reuse.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.send_details_eidi_with_del_image, viewGroup, false);
            holder = new ViewHolder();
            holder.txtItemCode = convertView.findViewById(R.id.txtListItemCode);
            holder.txtItemLot = convertView.findViewById(R.id.txtListItemLot);
            holder.txtItemDesc = convertView.findViewById(R.id.txtListItemDesc);
            holder.txtItemQty = convertView.findViewById(R.id.txtListItemQty);
            holder.imgDel = convertView.findViewById(R.id.imgDel);
            holder.txtAlternativeCode = convertView.findViewById(R.id.txtAlternativeCode);
            holder.row = convertView.findViewById(R.id.llBack);

            holder.kollaholder = convertView.findViewById(R.id.kollaholder);
            holder.txtkollanumber = convertView.findViewById(R.id.txtkollanumber);

            holder.CommentsHolder = convertView.findViewById(R.id.CommentsHolder);
            holder.txtComments = convertView.findViewById(R.id.txtComments);
            // If the layout lacks the model views, findViewById returns null. The exception raised
            // when they are used below is then caught and ignored, and the rest of the row still
            // binds.
            try {
                holder.ModelHolder = convertView.findViewById(R.id.ModelHolder);
                holder.txtModel = convertView.findViewById(R.id.txtListModel);
            }
            catch (Exception ex){

            }
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        final FinalOrderLineItem item = data.get(i);


        // A null model counts as empty; a blank or whitespace-only model collapses the section
        // with GONE, and any other value fills it and shows it again on a recycled row.
        String Model = item.Model == null ? "" : item.Model;
        try {
            if (!Model.trim().equals("")) {
                holder.txtModel.setText(Model);
                holder.ModelHolder.setVisibility(View.VISIBLE);
            } else
                holder.ModelHolder.setVisibility(View.GONE);
        }
        catch (Exception ex){}

        String itemCode = item.ItemCode == null ? "-" : item.ItemCode;
        String itemLot = item.ItemLot == null ? "-" : item.ItemLot;
        // A lot of exactly "0" displays as "-", like a null lot; for example, lot "0" with
        // warehouse "W1" becomes "-" followed by "(W1)" on a new line.
        if(itemLot.equals("0")){
            itemLot ="-";
        }
        String itemDesc = item.ItemDesc == null ? "-" : item.ItemDesc;
        String itemQty = String.valueOf(item.ItemQty);
        // A null alternative code shows "-", while the warehouse defaults to empty so that no
        // suffix is added.
        String altrenativeCode = item.AlternativeCode == null ? "-" : item.AlternativeCode;
        String lotWarehouse = item.ItemLotWarehouse == null ? "" : item.ItemLotWarehouse;

        if (!lotWarehouse.equals("")) {
            itemLot = itemLot + "\n(" + lotWarehouse + ")";
        }
        // Comments follow the same blank rule as the model: empty or whitespace-only hides the
        // section.
        String Commentsstr = item.Comments == null ? "" : item.Comments;
        int kollanumber = item.Kollanumber;
            if (!Commentsstr.trim().equals("")) {
                holder.txtComments.setText(Commentsstr);
                holder.CommentsHolder.setVisibility(View.VISIBLE);
            } else
                holder.CommentsHolder.setVisibility(View.GONE);

        // A kollanumber of 0 hides its section; any other value, negative included, is shown as
        // text, for example 3 shows "3".
        if(kollanumber == 0){
            holder.kollaholder.setVisibility(View.GONE);
        }
        else{
            holder.txtkollanumber.setText(kollanumber + "");
            holder.kollaholder.setVisibility(View.VISIBLE);
        }

        holder.txtItemCode.setText(itemCode);
        holder.txtItemLot.setText(itemLot);
        holder.txtItemDesc.setText(itemDesc);
        holder.txtItemQty.setText(itemQty);
        holder.txtAlternativeCode.setText(altrenativeCode);

        // Rebound on every bind so a recycled icon deletes the line now at this position.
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
                                cxt.DeleteItem(item.ScanID);
                            }
                        },
                        null
                );
            }
        });


        // The whole row gets the same delete dialog as the icon, so a tap anywhere on llBack can
        // remove the line.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilFuncs.ShowYesNoDialog(
                        cxt,
                        "Διαγραφή",
                        "Θέλετε να διαγράψετε αυτό το προϊόν;",
                        new Runnable() {
                            @Override
                            public void run() {
                                cxt.DeleteItem(item.ScanID);
                            }
                        },
                        null
                );
            }
        });

        return convertView;
    }


    /**
     * Cached child views of one row; ModelHolder and txtModel may be null when the layout lacks
     * them.
     */
    private static class ViewHolder{

        public TextView txtItemCode;
        public TextView txtItemLot;
        public TextView txtItemDesc;
        public TextView txtItemQty;
        public TextView txtAlternativeCode;
        public  TextView txtComments;
        public  TextView txtkollanumber;
        public TextView txtModel;
        public ImageView imgDel;
        public LinearLayout row;

        public LinearLayout ModelHolder;
        public LinearLayout CommentsHolder;
        public  LinearLayout kollaholder;
    }

}
