package com.ixratia.freemusicbox;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per string of names (the genres), in the order of the list.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    public CustomAdapter(Context context, ArrayList<String> names, ArrayList<String> values) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
