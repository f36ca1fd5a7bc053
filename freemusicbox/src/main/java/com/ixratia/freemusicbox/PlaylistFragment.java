/*
 * Shows the playlist names: two fixed entries, "Top played" and "Recently played", followed by
 * every name read from the Playlists_list table of Playlists.db. Tapping an entry replaces the
 * container with a SubplaylistFragment that receives only the tapped name. The floating button
 * opens a dialog that inserts a new name into the table and appends it to the list. The database
 * handle opened in onCreateView serves that dialog and is closed in onDestroyView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Opened in each onCreateView and closed in onDestroyView; null before the first view is
     * created.
     */
    SQLiteDatabase database = null;
    FloatingActionButton add;
    ListView lv;
   PlaylistAdapter adap;
    /**
     * Backs the adapter: positions 0 and 1 are the fixed entries, then the table rows in query
     * order, then names added while this view shows.
     */
    ArrayList<String> list;
    FragmentManager fm;
    Context cont;
    ArrayList<String>draweritemslist;
    CustomAdapter1 draweradap;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    public static PlaylistFragment newInstance(int sectionNumber) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PlaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        cont = getActivity();
        fm = getActivity().getSupportFragmentManager();
        lv = (ListView) rootView.findViewById(R.id.lv);
        add = (FloatingActionButton) rootView.findViewById(R.id.add);
        list = new ArrayList<String>();
        list.add("Top played");
        list.add("Recently played");
        adap = new PlaylistAdapter(cont,list);
        lv.setAdapter(adap);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // setArguments below replaces the bundle newInstance built, so only "title"
                // reaches the new fragment, and fixed and user playlists are told apart only by
                // that name.
                Fragment frag = SubplaylistFragment.newInstance(0);
                Bundle bundle = new Bundle();
                bundle.putString("title",list.get(i));
                frag.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.container, frag);
                // Not added to the back stack, so Back does not return to this list.
                fragmentTransaction.commit();
            }
        });
        // Full path under the app's data folder, built from MainActivity.PACKAGE_NAME1;
        // openOrCreateDatabase creates the file if it does not exist.
        String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
        String DB_NAME= "Playlists.db";
        String myPath = DB_PATH + DB_NAME;
        database = getActivity().openOrCreateDatabase(myPath, Context.MODE_PRIVATE, null);
        Cursor c = null;
        try {
            // If the query fails, for example because the table does not exist yet, the error is
            // printed and c stays null, so only the two fixed entries show.
            c = database.rawQuery("SELECT * FROM Playlists_list;", null);
        }catch(Exception e){
            System.out.println(e);
            e.printStackTrace();

        }
        if(c!=null) {
            // moveToFirst returns false on an empty table, so the loop is skipped and the cursor
            // is still closed.
            if (c.moveToFirst()) {
                do {
                    String name = c.getString(c.getColumnIndex("Name"));
                    list.add(name);
                    System.out.println(name);
                } while (c.moveToNext());
            }
            c.close();
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on every tap; its OK handler writes through the database
                // field, which onDestroyView closes.
                final Dialog dialog=new Dialog(cont);
                dialog.setContentView(R.layout.packingdialog);
                dialog.setTitle("Add a Packing List");
                final EditText et= (EditText)dialog.findViewById(R.id.packingname);
                Button ok = (Button)dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only an exactly empty name is rejected. Whitespace-only names are
                        // accepted. The name is listed only when the insert succeeded, and the
                        // dialog closes.
                        if(!et.getText().toString().equals("")){
                        // With no column list, SQLite requires one value per column, so this
                        // insert relies on the table having exactly one column.
                        String qu1 = "INSERT INTO Playlists_list VALUES (?)";
                        try {
                            database.execSQL(qu1,new Object[]{et.getText().toString()});
                            list.add(et.getText().toString());
                            adap.notifyDataSetChanged();
                        }catch(Exception e){
                            System.out.println(e);
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        }
                        else {
                            Toast.makeText(cont,"Please type a name:",Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                dialog.show();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView opens its own handle, which the add dialog uses while this view shows.
        database.close();
        super.onDestroyView();
    }
}
