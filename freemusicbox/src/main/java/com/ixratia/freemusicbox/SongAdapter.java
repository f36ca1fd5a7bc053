package com.ixratia.freemusicbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of a track list (search, genre or chart): the title and a button that downloads the
 * track through DownloadSongService.
 */
public class SongAdapter extends ArrayAdapter<SongItem> {
    String CLIENT_ID = "?client_id=YOUR_CLIENT_ID";
    Context context;

    public SongAdapter(Context context, ArrayList<SongItem> songs) {
        super(context, R.layout.song_item, songs);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.song_item, parent, false);
        }
        final SongItem song = getItem(position);
        TextView name = (TextView) row.findViewById(R.id.name);
        name.setText(song.getTitle());
        Button download = (Button) row.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service reads the URL from the intent's data and "size" as its read buffer.
                Intent intent = new Intent(context, DownloadSongService.class);
                intent.setData(Uri.parse(song.getStream() + CLIENT_ID));
                intent.putExtra("size", 1024);
                intent.putExtra("song", song);
                context.startService(intent);
            }
        });
        return row;
    }
}
