/*
 * Lists every file in the app's private files directory and lets the user play or delete each one.
 * onCreateView fills list from fileList and hands it to the inner PlaylistAdap. Each time getView
 * binds a row, it sets the title text, opens Playlists.db into the shared db1 if it is not yet
 * open, and attaches a delete listener and a row click listener. Delete removes the file, its list
 * entry and its rows in Most_Played, Recently_Played and Playlist_items. A row tap records a play
 * in Recently_Played and Most_Played and replaces the container with a PlayerFragment for that
 * file.
 */
package com.britenor.musify;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DownloadsFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Built over list, the same ArrayList that the row listeners read and shrink.
     */
    PlaylistAdap adapter;
    ListView listview;
    ArrayList<String> list;
    Context cont;
    FragmentManager fm;
    Fragment playerfrag;
    /**
     * Stays null until the first row is bound; all row listeners then share this one handle.
     */
    SQLiteDatabase db1 = null;
    /**
     * Last count read from Most_Played; it is a field, so it persists between row taps.
     */
    int playcount = 0;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static DownloadsFragment newInstance(int sectionNumber) {
        DownloadsFragment fragment = new DownloadsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public DownloadsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
        cont=getActivity();
        fm= getActivity().getSupportFragmentManager();
        listview=(ListView)rootView.findViewById(R.id.lv);
        String[] values = cont.fileList();
        // An empty directory only triggers the toast; the empty adapter is still attached below.
        if(values.length==0){
            Toast.makeText(cont, "You have'nt downloaded anything yet.", Toast.LENGTH_LONG).show();
        }
        list=new ArrayList<String>();
        // Copied into an ArrayList because delete removes entries by position, and an array's
        // length cannot change.
        for(int i=0;i<values.length;i++){
            list.add(values[i]);
        }
        // ArrayAdapter keeps the List it is given, so list, the adapter's items and data are the
        // same object, and a removal followed by notifyDataSetChanged updates the view.
        adapter = new PlaylistAdap(cont, R.layout.playlist_item, list);
        listview.setAdapter(adapter);
        return rootView;
    }

    public class PlaylistAdap extends ArrayAdapter {
        private int layoutResourceId;
        private Context context;
        private ArrayList<String> data;

        /**
         * The layout id is also kept, because getView below inflates it itself instead of relying
         * on ArrayAdapter's default text binding.
         */
        public PlaylistAdap(Context context, int layoutResourceId, ArrayList<String> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View row = convertView;
            if (row == null) {
                // context must be an Activity for this cast; here it is the fragment's host
                // activity.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.delete=(Button)row.findViewById(R.id.delete);
                holder.text = (TextView) row.findViewById(R.id.title);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            TextView text=holder.text;
            final Button delete=holder.delete;
            text.setText(data.get(position));
            String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
            String DB_NAME="Playlists.db";
            String myPath = DB_PATH + DB_NAME;
            // The database is opened when the first row is bound and kept in the shared db1 field.
            if (db1 == null) {
                db1=getActivity().openOrCreateDatabase(myPath, Context.MODE_PRIVATE, null);
            }
           // Listeners are attached on every bind, so a recycled row gets new ones that capture
           // the current position.
           delete.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The button's direct parent must be a RelativeLayout that contains the
                   // R.id.title view, whose text is the file name.
                   RelativeLayout vwParentRow = (RelativeLayout) v.getParent();
                   TextView child = (TextView) vwParentRow
                            .findViewById(R.id.title);
                   // The file is deleted by the name shown in the row, while the list entry below
                   // is removed by position.
                   context.deleteFile(child.getText().toString());
                    list.remove(position);
                    adapter.notifyDataSetChanged();

                   // Each delete runs in its own try block, so a failure in one table does not
                   // stop the next ones from running.
                   final String qu = "DELETE FROM Most_Played WHERE Song=(?)";
                   System.out.println(qu);
                   try {
                       db1.execSQL(qu, new Object[]{child.getText().toString()});
                   } catch (Exception e) {
                       System.out.println(e);
                       e.printStackTrace();
                   }
                   final String qu1 = "DELETE FROM Recently_Played WHERE Song=(?)";
                   System.out.println(qu1);
                   try {
                       db1.execSQL(qu1, new Object[]{child.getText().toString()});
                   } catch (Exception e) {
                       System.out.println(e);
                       e.printStackTrace();
                   }
                   final String qu2 = "DELETE FROM Playlist_items WHERE Song=(?)";
                   System.out.println(qu1);
                   try {
                       db1.execSQL(qu2, new Object[]{child.getText().toString()});
                   } catch (Exception e) {
                       System.out.println(e);
                       e.printStackTrace();
                   }
               }
           });

            // Tapping a row records the play and then opens the player for that file.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    // If the query failed, no history count is changed, but the player is still
                    // opened below.
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                playcount = c.getInt(c.getColumnIndex("playcount"));
                                System.out.println(playcount);
                            } while (c.moveToNext());
                        }
                        // No existing row starts the count at 1. Otherwise the last count read is
                        // raised by one, for example 2 becomes 3.
                        if (c.getCount() == 0) {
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
                        c.close();
                    }
                    playerfrag=PlayerFragment.newInstance(0);
                    Bundle bundle = new Bundle();
                    // The player's arguments hold only the file name under "file".
                    bundle.putString("file", list.get(position));
                    playerfrag.setArguments(bundle);
                    FragmentTransaction fragmentTransaction2 = fm.beginTransaction();

                    // replace removes this fragment from R.id.container, and the transaction is
                    // not added to the back stack.
                    fragmentTransaction2.replace(R.id.container,playerfrag);
                    fragmentTransaction2.commit();
                    }
            });
            return row;
        }

        /**
         * Cached views stored as the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView text;
            Button delete;
        }
    }
}
