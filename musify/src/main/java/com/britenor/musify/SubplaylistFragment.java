/*
 * Shows the songs of one list and lets the user clear it, add tracks to it and play from it, all
 * backed by the SQLite file Playlists.db. onCreateView picks the source by the "title" argument:
 * "Recently played" reads Recently_Played, "Top played" reads Most_Played by descending playcount,
 * and any other title reads the Playlist_items rows for that playlist name. The in-memory list,
 * its adapter and the shared db1 handle are then used by the click listeners, which change the
 * screen and the tables together. Tapping a song records the play in both history tables before
 * swapping in a PlayerFragment.
 */
package com.britenor.musify;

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

public class SubplaylistFragment extends Fragment{

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    CustomAdapter1 draweradap;
    ArrayList<String> draweritemslist;
    FloatingActionButton add;
    String title;
    Context cont;
    Fragment frag1;
    ListView lv;
    FragmentManager fm;
    Button clear;
    TextView tooltitle;
    /**
     * Song names on screen, in the order the query returned them. The adapter wraps this same
     * list, so each change is followed by notifyDataSetChanged.
     */
    ArrayList<String> list;
    PlaylistAdapter adap;
    /**
     * Shared database handle. onCreateView opens it, and the add and play listeners close it and
     * open a new one at the same path.
     */
    SQLiteDatabase db1=null;
    /**
     * Count read from Most_Played for the last tapped song. It is a fragment field, so it is not
     * reset between taps.
     */
    int playcount=0;

    public static SubplaylistFragment newInstance(int sectionNumber)
    {
        SubplaylistFragment fragment = new SubplaylistFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    private static final String ARG_SECTION_NUMBER = "section_number";

    public SubplaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subplaylist, container, false);
        cont = getActivity();
        fm = getActivity().getSupportFragmentManager();
        lv = (ListView) rootView.findViewById(R.id.lv);
        add = (FloatingActionButton) rootView.findViewById(R.id.add);

        list = new ArrayList<>();
        adap = new PlaylistAdapter(cont,list);
        lv.setAdapter(adap);

        // The title picks both the table that is loaded and the rows that clear deletes. The
        // arguments must carry it, because equals is called on it directly.
        title = getArguments().getString("title");
        clear = (Button)rootView.findViewById(R.id.clear);

        //get the app's database
        String DB_PATH2 = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
        String DB_NAME2 = "Playlists.db";
        String myPath2 = DB_PATH2 + DB_NAME2;
        // Opens or creates the database at an absolute path under the package's databases folder.
        // In a new file the tables would be missing, so the queries below throw, the catch blocks
        // leave the cursor null, and the list stays empty.
        db1 = cont.openOrCreateDatabase(myPath2, Context.MODE_PRIVATE, null);

        if(title.equals("Recently played")){
            Cursor c=null;
            try{
                // There is no ORDER BY, so songs appear in whatever order SQLite returns the rows.
                c = db1.rawQuery("SELECT * FROM Recently_Played;", null);
            }
            catch(Exception e){System.out.println(e);e.printStackTrace();}
            if (c != null ) {
                if  (c.moveToFirst()) {
                    do {
                        String name = c.getString(c.getColumnIndex("Song"));
                        list.add(name);
                        adap.notifyDataSetChanged();
                        System.out.println(name);
                    }while (c.moveToNext());
                }
                c.close();
            }
        }
        else if(title.equals("Top played")){
            Cursor c=null;
            try{
                // Highest count first, so a song played 5 times is listed above one played 2
                // times.
                c = db1.rawQuery("SELECT * FROM Most_Played ORDER BY playcount DESC;", null);
            }
            catch(Exception e){System.out.println(e);e.printStackTrace();}
            if (c != null ) {
                if  (c.moveToFirst()) {
                    do {
                        String name = c.getString(c.getColumnIndex("Song"));
                        list.add(name);
                        adap.notifyDataSetChanged();
                        System.out.println(name);
                    }while (c.moveToNext());
                }
                c.close();
            }
        }
        else{
            // The add button is made visible only here, for user playlists. The two built-in lists
            // keep the button's layout default.
            add.setVisibility(View.VISIBLE);
            Cursor c=null;
            try{
                c = db1.rawQuery("SELECT * FROM Playlist_items WHERE Playlist = ?;", new String[]{title});
            }
            catch(Exception e){System.out.println(e);e.printStackTrace();}
            if (c != null ) {
                if  (c.moveToFirst()) {
                    do {
                        String name = c.getString(c.getColumnIndex("Song"));
                        list.add(name);
                        adap.notifyDataSetChanged();
                        System.out.println(name);
                    }while (c.moveToNext());
                }
                c.close();
            }
        }
        // Clear uses the same title test as loading, so it wipes exactly the table, or the
        // playlist's rows, that filled the view.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is emptied before the DELETE runs, so if the DELETE fails the view
                // still shows an empty list until the fragment is rebuilt.
                list.clear();
                adap.notifyDataSetChanged();
                if(title.equals("Recently played")){
                    String qu="DELETE FROM Recently_Played";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu);
                    }catch(Exception e){System.out.println(e);e.printStackTrace();}
                }
                else if(title.equals("Top played")){
                    String qu="DELETE FROM Most_Played";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu);
                    }catch(Exception e){System.out.println(e);e.printStackTrace();}
                }
                else{
                    // Only this playlist's rows are deleted. Other playlists holding the same
                    // songs keep them.
                    String qu="DELETE FROM Playlist_items WHERE Playlist=(?)";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu, new Object[]{title});
                    }catch(Exception e){System.out.println(e);e.printStackTrace();}
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(cont);
                final ArrayList<String> values1 = new ArrayList<>();
                dialog1.setContentView(R.layout.dialog);
                dialog1.setTitle("Select a track to add");

                ListView tracks=(ListView)dialog1.findViewById(R.id.listView);

                //get the app's database
                String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
                String DB_NAME = "Playlists.db";
                String myPath = DB_PATH + DB_NAME;
                // The shared handle is replaced when the dialog opens. The item listener reads db1
                // at tap time, so its insert goes through this new handle.
                db1.close();
                db1 = cont.openOrCreateDatabase(myPath, Context.MODE_PRIVATE, null);

                // The choices are the file names in the app's private files directory, minus names
                // already in the list. For example, files a, b and c with list [b] give choices a
                // and c, so this dialog cannot add a song twice to one playlist.
                String[] values = cont.fileList();
                for(int i=0;i<values.length;i++){
                    if(!list.contains(values[i]))
                        values1.add(values[i]);
                }
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(cont, android.R.layout.simple_list_item_1, android.R.id.text1,values1);
                tracks.setAdapter(adapter);
                dialog1.show();
                tracks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog1.dismiss();

                        // The bound values give the column order: song name first, playlist name
                        // second.
                        String qu="INSERT INTO Playlist_items VALUES (?,?)";
                        System.out.println(qu);
                        try {
                            db1.execSQL(qu, new Object[]{values1.get(position),title});
                            // The list grows only after execSQL returns, so a failed insert leaves
                            // the view unchanged.
                            list.add(values1.get(position));
                            adap.notifyDataSetChanged();
                        }catch(Exception e){System.out.println(e);e.printStackTrace();}
                    }
                });
            }
        });

        // A tap runs three steps in order: append to Recently_Played, raise the song's count in
        // Most_Played, then open the player.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //get the app's database
                String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
                String DB_NAME = "Playlists.db";
                String myPath = DB_PATH + DB_NAME;
                db1.close();
                // The handle is replaced on every tap, before any statement in this handler runs.
                db1 = cont.openOrCreateDatabase(myPath, Context.MODE_PRIVATE, null);

                // Each tap appends a row, so a song played twice shows up twice under Recently
                // played.
                String qu="INSERT INTO Recently_Played VALUES (?)";
                System.out.println(qu);
                try {
                    db1.execSQL(qu, new Object[]{list.get(position)});
                }catch(Exception e){System.out.println(e);e.printStackTrace();}

                Cursor c=null;
                try {
                    // The row count of this lookup decides below whether the song gets a new row
                    // or an updated one.
                    c = db1.rawQuery("SELECT * FROM Most_Played WHERE Song = ?;", new String[]{list.get(position)});
                }
                catch(Exception e){System.out.println(e);e.printStackTrace();}
                // A failed query, as when the table is missing, counts as no row.
                int cnt = c == null ? 0 : c.getCount();
                if (c != null ) {
                    if  (c.moveToFirst()) {
                        do {
                            // If several rows match, the last row's count is kept. When nothing
                            // matches, playcount keeps its old value, but that path inserts 1
                            // instead of using it.
                            playcount = c.getInt(c.getColumnIndex("playcount"));
                            System.out.println(playcount);
                        }while (c.moveToNext());
                    }
                    c.close();
                }
                // With no row, the song is inserted with count 1. Otherwise the count is set to
                // the stored value plus one, so a stored 3 becomes 4.
                if(cnt == 0){
                    String qu1="INSERT INTO Most_Played VALUES (?,?)";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu1, new Object[]{list.get(position), 1});
                    }catch(Exception e){System.out.println(e);e.printStackTrace();}
                }
                else{
                    String qu1="UPDATE Most_Played SET playcount = (?) WHERE Song = (?);";
                    System.out.println(qu);
                    try {
                        db1.execSQL(qu1, new Object[]{playcount+1, list.get(position)});
                    }catch(Exception e){System.out.println(e);e.printStackTrace();}
                }

                // The new bundle passes the song name under "file". Replace swaps this fragment
                // out of R.id.container, and no back-stack entry is added.
                frag1 = PlayerFragment.newInstance(0);
                Bundle bundle = new Bundle();
                bundle.putString("file", list.get(position));
                frag1.setArguments(bundle);

                FragmentTransaction ft2 = fm.beginTransaction();
                ft2.replace(R.id.container, frag1);
                ft2.commit();
            }
        });

        return rootView;
    }
}
