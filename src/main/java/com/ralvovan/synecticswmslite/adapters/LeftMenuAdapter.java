/*
 * Supplies the drawer's rows from a list built once in the constructor: each row is the platform's
 * one-line list item showing an entry's name, and each entry's menu ID doubles as the row ID
 * passed to item-click listeners.
 */
package com.ralvovan.synecticswmslite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvovan.synecticswmslite.models.LeftMenuModel;

import java.util.ArrayList;

/**
 * The drawer's rows, one per LeftMenuModel.GetDefaultMenu() entry, in that order.
 */
public class LeftMenuAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<LeftMenuModel> data;

    public LeftMenuAdapter(Context cxt) {
        this.mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = LeftMenuModel.GetDefaultMenu();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return data.get(i).getMenuID();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Recycled rows are reused as they are; the cast works because simple_list_item_1's root
        // view is a TextView.
        if (convertView == null)
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        ((TextView) convertView).setText(data.get(i).getMenuName());
        return convertView;
    }
}
