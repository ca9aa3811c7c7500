/*
 * A spinner adapter over a list of strings that draws both the closed spinner and its dropdown
 * rows through getCustomView, so both look the same. Each row is inflated from
 * item_for_spinners_generic and labelled with the string at its position.
 */
package com.cyvetec.scanapp.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cyvetec.scanapp.R;
import com.cyvetec.scanapp.util.MyUtil;

import java.util.List;

public class AdapterForSpinner extends ArrayAdapter {
    /**
     * This is the same list handed to the ArrayAdapter superclass, and getCustomView reads each
     * label from it by position.
     */
    List<String> myList;
    Context context;

    public AdapterForSpinner(Context context, int textViewResourceId, List<String> myList) {
        super(context, textViewResourceId, myList);
        this.myList = myList;
        this.context = context;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_for_spinners_generic, parent, false);
        AppCompatTextView item = layout.findViewById(R.id.label);
        item.setText(myList.get(position));

        // The first entry is drawn in gray_new and every other entry in dark_gray, so position 0
        // stands apart from the choices below it.
        if (position == 0) {
            item.setTextColor(MyUtil.getColor(context, R.color.gray_new));
        } else {
            item.setTextColor(MyUtil.getColor(context, R.color.dark_gray));
        }
        return layout;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
