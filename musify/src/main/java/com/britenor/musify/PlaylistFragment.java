/*
 * Shows the playlist list: two built-in entries followed by every name stored in the
 * Playlists_list table of a private SQLite database, with a button that adds a new named playlist.
 * Tapping any row replaces the activity's container with a SubplaylistFragment titled with that
 * row's text. The database handle opened in onCreateView is kept in db1 for the add dialog and
 * closed in onDestroyView.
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
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    ListView lv;
    PlaylistAdapter adap;
    Context cont;
    CustomAdapter1 draweradap;
    /**
     * Backs the adapter: indexes 0 and 1 hold the fixed entries, later indexes hold stored names
     * in cursor order, then names added during this view.
     */
    ArrayList<String> list;
    ArrayList<String> draweritemslist;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    SQLiteDatabase db1 = null;
    FragmentManager fm;
    FloatingActionButton add;
    public static PlaylistFragment newInstance(int sectionNumber) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
cont=getActivity();
        fm=getActivity().getSupportFragmentManager();

        lv = (ListView)rootView.findViewById(R.id.lv);
       add= (FloatingActionButton)rootView.findViewById(R.id.add);

        list = new ArrayList<>();
        list.add("Top played");
        list.add("Recently played");
        adap = new PlaylistAdapter(cont, list);
        lv.setAdapter(adap);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes list directly, so row 0 opens "Top played" and row 2 opens the
                // first stored playlist; the title argument is all that tells them apart.
                Fragment frag = SubplaylistFragment.newInstance(0);

                Bundle bundle =new Bundle();
                bundle.putString("title",list.get(position));
                frag.setArguments(bundle);

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.container, frag);
                fragmentTransaction.commit();


            }
        });


        // The absolute path puts the file in the app's own databases directory;
        // openOrCreateDatabase creates an empty database when the file is missing.
        String DB_PATH = "/data/data/"
                + MainActivity.PACKAGE_NAME1
                + "/databases/";
        String DB_NAME = "Playlists.db";
        String myPath = DB_PATH + DB_NAME;
        db1=getActivity().openOrCreateDatabase(myPath, Context.MODE_PRIVATE, null);

        Cursor cursor=null;
        try {

            // When the table does not exist yet the query throws, cursor stays null, and only the
            // two built-in entries are shown.
            cursor = db1.rawQuery("SELECT * FROM Playlists_list;", null);
        }catch (Exception e){
            System.out.println(e);
            e.printStackTrace();
        }
        if (cursor != null  ) {
            if  (cursor.moveToFirst()) {
                do {

                    // Each stored name is appended after the fixed entries, in the order the
                    // cursor returns the rows.
                    String name = cursor.getString(cursor.getColumnIndex("Name"));

                    list.add(name);
                    System.out.println(name);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each tap; its OK handler captures this dialog and its
                // EditText.
                final Dialog dialog = new Dialog(cont);
                dialog.setContentView(R.layout.packingdialog);
                dialog.setTitle("Add a Packing List");
                final EditText et = (EditText) dialog.findViewById(R.id.packingname);
                Button ok = (Button) dialog.findViewById(R.id.ok);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only an empty name is rejected; whitespace-only names pass. The list
                        // entry is added only when the insert succeeded, and the dialog closes.
                        if (!et.getText().toString().equals("")) {
                            // The one bound value must match the table's column count or execSQL
                            // throws; passing the name as a parameter keeps quotes in it from
                            // ending the SQL text.
                            String qu1 = "INSERT INTO Playlists_list VALUES (?)";
                            try {db1.execSQL(qu1, new Object[]{et.getText().toString()});
                                list.add(et.getText().toString());
                                adap.notifyDataSetChanged();
                            }catch (Exception e){
                                System.out.println(e);
                                e.printStackTrace();
                            }
                            dialog.dismiss();

                        } else {
                            Toast.makeText(cont, "Please type a name:", Toast.LENGTH_SHORT).show();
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
        db1.close();
        super.onDestroyView();
    }

}
