package com.ixratia.freemusicbox;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per name (playlists or songs). The list is held by reference, so the caller's changes
 * show after notifyDataSetChanged.
 */
public class PlaylistAdapter extends ArrayAdapter<String> {

    public PlaylistAdapter(Context context, ArrayList<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
