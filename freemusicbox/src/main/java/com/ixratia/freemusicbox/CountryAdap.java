/*
 * Shows each Country as a one-line list row: the base adapter builds or reuses the row, then the
 * text is replaced with the country's name.
 */
package com.ixratia.freemusicbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per country, showing its name.
 */
public class CountryAdap extends ArrayAdapter<Country> {

    public CountryAdap(Context context, ArrayList<Country> countries) {
        super(context, android.R.layout.simple_list_item_1, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1's root view is a TextView; the base adapter
        // fills it with the item's toString(), which the next line overwrites.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
