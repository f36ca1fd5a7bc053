/*
 * Shows the songs of one list, picked by the "title" argument, and lets the user clear that list,
 * add stored files to it, or play a song. onCreateView opens Playlists.db and fills the string
 * list from one of three sources: Recently_Played, Most_Played ordered by playcount, or the
 * Playlist_items rows whose Playlist equals the title. It then attaches three listeners that share
 * the list, its adapter and the db1 handle. Tapping a row records the play in Recently_Played and
 * Most_Played, then replaces the container with a PlayerFragment for that song.
 */
package com.ixratia.freemusicbox;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SubplaylistFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Adapter over list; every change to list is followed by notifyDataSetChanged so the ListView
     * redraws.
     */
    PlaylistAdapter adap;
    /**
     * Song names in display order; row positions from lv index straight into it.
     */
    ArrayList<String> list;
    Button clear;
    String title;
    Context cont;
    FragmentManager fm;
    Fragment frag1;
    /**
     * Last playcount read from Most_Played; it is a field, so it persists between row taps.
     */
    int playcount = 0;
    /**
     * Shared database handle; the add and row listeners close it and assign a freshly opened one.
     */
    SQLiteDatabase db1 = null;
                TextView tooltitle;
            ListView lv;
            FloatingActionButton add;
            ActionBarDrawerToggle mDrawerToggle;

            private DrawerLayout mDrawerLayout;
            private ListView mDrawerList;
            ArrayList<String> draweritemslist;
            CustomAdapter1 draweradap;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SubplaylistFragment newInstance(int sectionNumber) {
        SubplaylistFragment fragment = new SubplaylistFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public SubplaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subplaylist, container, false);
        cont=getActivity();
        fm= getActivity().getSupportFragmentManager();
        lv = (ListView) rootView.findViewById(R.id.lv);
        add = (FloatingActionButton) rootView.findViewById(R.id.add);
        list = new ArrayList<String>();
        adap = new PlaylistAdapter(cont,list);
        lv.setAdapter(adap);
        // The title picks the data source below: two fixed names map to the history tables, and
        // any other value is treated as a playlist name.
        title=getArguments().getString("title");
        clear=(Button)rootView.findViewById(R.id.clear);
        // The path is absolute and depends on MainActivity.PACKAGE_NAME1 being set before this
        // fragment's view is created.
        String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
        String DB_NAME="Playlists.db";
        String myPath = DB_PATH + DB_NAME;
        db1=cont.openOrCreateDatabase(myPath, Context.MODE_PRIVATE, null);
        // The match is exact and case-sensitive, so "recently played" would fall through to the
        // playlist branch.
        if(title.equals("Recently played")){
            Cursor c = null;
            try {
                // If the query throws, for example because the table does not exist, c stays null
                // and the list stays empty.
                c = db1.rawQuery("SELECT * FROM Recently_Played;", null);
            } catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Only the "Song" column is read, by name, so the table's column order
                        // does not matter here.
                        String name = c.getString(c.getColumnIndex("Song"));
                        list.add(name);
                        adap.notifyDataSetChanged();
                        System.out.println(name);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        else if(title.equals("Top played")){
            Cursor c = null;
            try {
                // DESC puts the highest playcount first. For counts 7, 2 and 5, the songs are
                // listed as 7, 5, 2.
                c = db1.rawQuery("SELECT * FROM Most_Played ORDER BY playcount DESC;", null);
            } catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String name = c.getString(c.getColumnIndex("Song"));
                        list.add(name);
                        adap.notifyDataSetChanged();
                        System.out.println(name);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        else{
            // The add button is shown only on this branch, so new songs can be added to named
            // playlists but not to the two history views.
            add.setVisibility(View.VISIBLE);
            Cursor c = null;
            try {
                // The title is bound as a parameter, so playlist names containing quotes still
                // match.
                c = db1.rawQuery("SELECT * FROM Playlist_items WHERE Playlist = ?;", new String[]{title});
            } catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String name = c.getString(c.getColumnIndex("Song"));
                        list.add(name);
                        adap.notifyDataSetChanged();
                        System.out.println(name);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        // Empties the view first and then deletes the backing rows for the list being shown. If
        // the delete fails, the screen stays empty, but the rows come back the next time the view
        // is built.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.clear();
                adap.notifyDataSetChanged();
                if(title.equals("Recently played")){
                    final String qu = "DELETE FROM Recently_Played";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu);
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }
                }
                else if(title.equals("Top played")){
                    final String qu = "DELETE FROM Most_Played";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu);
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }
                }
                else{
                    // Only rows belonging to this playlist are removed; other playlists in
                    // Playlist_items are untouched.
                    final String qu = "DELETE FROM Playlist_items WHERE Playlist=(?)";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu, new Object[]{title});
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }
                }
            }
        });


        // Opens a dialog listing the app's private files that are not already in the list, and
        // adds the one the user picks to this playlist.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                   final Dialog dialog = new Dialog(cont);
                    final ArrayList<String> values1 = new ArrayList<String>();
                    dialog.setContentView(R.layout.dialog);
                    dialog.setTitle("Select a track to add");


                    ListView tracks = (ListView) dialog.findViewById(R.id.listView);

                    String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
                    String DB_NAME="Playlists.db";
                    String myPath = DB_PATH + DB_NAME;
                    // Closes and reopens the database, replacing the db1 reference that onCreateView
                    // set.
                    db1.close();
                    db1=cont.openOrCreateDatabase(myPath, Context.MODE_PRIVATE, null);


                    // fileList returns the names of the files in the app's private files
                    // directory, which are the candidate tracks.
                    String[] values = cont.fileList();
                    // Example: with files a.mp3, b.mp3 and c.mp3, and list holding b.mp3, values1
                    // becomes [a.mp3, c.mp3].
                    for(int i=0;i<values.length;i++){
                        // Names already listed are skipped and the rest go into values1.
                        if(!list.contains(values[i])){
                            values1.add(values[i]);
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(cont,
                            android.R.layout.simple_list_item_1, android.R.id.text1, values1);

                    // Assign adapter to ListView
                    tracks.setAdapter(adapter);
                    dialog.show();
                    // The click listener is attached after show, which still works because clicks
                    // can only arrive later on the UI thread.
                    tracks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            dialog.dismiss();
                            // The song is bound first and the title second, so the table's first
                            // column receives the song name and the second the playlist name.
                            final String qu = "INSERT INTO Playlist_items VALUES (?,?)";
                            System.out.println(qu);
                            try {
                                db1.execSQL(qu, new Object[]{values1.get(position), title});
                                // list is updated only after execSQL returns, so a failed insert
                                // leaves the screen unchanged.
                                list.add(values1.get(position));
                                adap.notifyDataSetChanged();
                            } catch (Exception e) {
                                System.out.println(e);
                                e.printStackTrace();
                            }
                        }});
                }});


        // Records the play in both history tables, then opens the player for the tapped song.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
                String DB_NAME = "Playlists.db";
                String myPath = DB_PATH + DB_NAME;
                db1.close();
                db1 = cont.openOrCreateDatabase(myPath, Context.MODE_PRIVATE, null);
                // Every tap appends a row, so a song played twice appears twice in
                // Recently_Played.
                final String qu = "INSERT INTO Recently_Played VALUES (?)";
                System.out.println(qu);
                try {
                    db1.execSQL(qu, new Object[]{list.get(position)});
                } catch (Exception e) {
                    System.out.println(e);
                    e.printStackTrace();
                }
                Cursor c = null;
                try {
                    c = db1.rawQuery("SELECT * FROM Most_Played WHERE Song = ?;", new String[]{list.get(position)});
                } catch (Exception e) {
                    System.out.println(e);
                    e.printStackTrace();
                }
                // A failed query, as when the table is missing, counts as no row.
                int cnt = c == null ? 0 : c.getCount();
                if (cnt > 0 && c.moveToFirst()) {
                    do {
                        // If several rows share this song, the playcount of the last one read is
                        // kept. playcount is a field, so it keeps its value between taps.
                        playcount = c.getInt(c.getColumnIndex("playcount"));
                        System.out.println(playcount);
                    } while (c.moveToNext());
                }
                if (c != null) {
                    c.close();
                }
                // No existing row starts the count at 1. Otherwise the stored count is raised by
                // one, for example 4 becomes 5.
                if (cnt == 0) {
                    final String qu1 = "INSERT INTO Most_Played VALUES (?,?)";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu1, new Object[]{list.get(position), 1});
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }
                } else {
                    final String qu1 = "UPDATE Most_Played SET playcount = (?) WHERE Song = (?);";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu1, new Object[]{playcount + 1, list.get(position)});
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }
                }
                // The bundle given to setArguments, holding only the file name under "file",
                // becomes the player's arguments.
                frag1=PlayerFragment.newInstance(0);
                    Bundle bundle = new Bundle();
                bundle.putString("file", list.get(position));
                frag1.setArguments(bundle);
                FragmentTransaction fragmentTransaction2 = fm.beginTransaction();

                // replace removes this fragment from R.id.container, and the transaction is not
                // added to the back stack.
                fragmentTransaction2.replace(R.id.container, frag1);
                fragmentTransaction2.commit();
            }
        });
        return rootView;
    }
}
