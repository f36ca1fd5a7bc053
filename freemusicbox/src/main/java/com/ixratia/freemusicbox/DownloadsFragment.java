/*
 * Fills a ListView with the names of the app's private files, which is where DownloadSongService
 * writes its .mp3 downloads. Each row's delete button removes the file, drops the entry from the
 * shared list and deletes matching rows from the Most_Played, Recently_Played and Playlist_items
 * tables. Tapping a row records the play in Recently_Played, creates or increments its Most_Played
 * count, then swaps PlayerFragment into the container with the file name. All database work goes
 * through the one db1 handle opened lazily by the adapter.
 */
package com.ixratia.freemusicbox;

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

/**
 * Lists the downloaded files and lets the user play or delete them.
 */
public class DownloadsFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    ListView listview;
    PlaylistAdap adapter;
    Context cont;
    ArrayList<String> list;
    Fragment playerfrag;
    FragmentManager fm;
    SQLiteDatabase db1 = null;
    /**
     * Fragment-wide scratch value holding the play count read by the most recent row tap.
     */
    int playcount = 0;

    public DownloadsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment Downloads.
     */
    public static DownloadsFragment newInstance(int sectionNumber) {
        // The section number is stored in the arguments, but onCreateView does not read it.
        DownloadsFragment fragment = new DownloadsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
        cont = getActivity();
        fm = getActivity().getSupportFragmentManager();
        listview = (ListView) rootView.findViewById(R.id.lv);
        // fileList returns bare names of files in the app's private directory, e.g. "HeyJude.mp3";
        // an empty result shows a toast but still installs an empty adapter.
        String[] values = cont.fileList(); // list of files
        if(values.length == 0)
        {
            Toast.makeText(cont, "You have'nt downloaded anything yet.", Toast.LENGTH_LONG).show();

        }
        // The adapter is given this same list object as its data, so list.remove in the delete
        // handler also changes what the adapter shows.
        list = new ArrayList<String>();
        for(int i=0;i<values.length;i++)
        {
            list.add(values[i]);
        }
        adapter = new PlaylistAdap(cont,
                R.layout.playlist_item, list);
        listview.setAdapter(adapter);
        return rootView;
    }

    public class PlaylistAdap extends ArrayAdapter
    {
        private Context context;
        private int layoutResourceId;
        private ArrayList<String> data;

        public PlaylistAdap(Context context, int layoutResourceId, ArrayList<String> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            // A row is inflated only when no recycled view is offered; otherwise the ViewHolder in
            // its tag supplies the title and delete views.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.delete = (Button)row.findViewById(R.id.delete);
                holder.text = (TextView)row.findViewById(R.id.title);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            final TextView tv = holder.text;
            final Button delete = holder.delete;
            tv.setText(data.get(position));
            // The database is opened when the first row is bound. db1 is a single fragment field,
            // so all listeners use that handle.
            String DB_PATH = "/data/data/" + MainActivity.PACKAGE_NAME1 + "/databases/";
            String DB_NAME ="Playlists.db";

            String myPath = DB_PATH + DB_NAME;
            if (db1 == null) {
                db1 = DownloadsFragment.this.getActivity().openOrCreateDatabase(
                        myPath,
                        Context.MODE_PRIVATE,
                        null
                );
            }
            // The file name is read back from the row's title view, while list.remove uses the
            // position captured when this row was bound; notifyDataSetChanged rebinds rows so
            // later clicks see updated positions.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RelativeLayout parentRow = (RelativeLayout) view.getParent();

                    TextView tv = (TextView) parentRow.findViewById(R.id.title);
                    context.deleteFile(tv.getText().toString());
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                    // Each table delete has its own try block, so a failure in one table does not
                    // stop the others; the name is bound as a parameter, so quotes in it need no
                    // escaping.
                    String qu = "DELETE FROM Most_Played WHERE Song=(?)";
                    System.out.println(qu);
                    try {
                        db1.execSQL(
                                qu,
                                new Object[]{tv.getText().toString()}
                        );
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }

                    qu = "DELETE FROM Recently_Played WHERE Song=(?)";
                    System.out.println(qu);
                    try {
                        db1.execSQL(
                                qu,
                                new Object[]{tv.getText().toString()}
                        );
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }
                    qu = "DELETE FROM Playlist_items WHERE Song=(?)";
                    System.out.println(qu);
                    try {
                        db1.execSQL(
                                qu,
                                new Object[]{tv.getText().toString()}
                        );
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }

                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap inserts a new row with no duplicate check, so Recently_Played can
                    // hold the same song many times.
                    String qu = "INSERT INTO "
                            + "Recently_Played"
                            + " " + "VALUES (?)";
                    System.out.println(qu);
                    try {
                        db1.execSQL(
                                qu,
                                new Object[]{list.get(position)}
                        );
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }

                    Cursor c = null;
                    try {
                        // If the query throws, c stays null and the Most_Played update is skipped,
                        // but the player still opens below.
                        c = db1.rawQuery("SELECT * FROM " + "Most_Played" + " WHERE Song = ?;", new String[]{list.get(position)});
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                // With several matching rows the loop leaves playcount at the last
                                // row's value.
                                playcount = c.getInt(c.getColumnIndex("playcount"));
                                System.out.println(playcount);
                            } while (c.moveToNext());
                        }
                        // No row yet means first play, stored as (name, 1); otherwise the stored
                        // count is raised by one, e.g. 4 becomes 5.
                        if (c.getCount() == 0) {
                            qu = "INSERT INTO Most_Played VALUES (?,?)";
                            System.out.println(qu);
                            try {
                                db1.execSQL(
                                        qu,
                                        new Object[]{list.get(position), 1}
                                );
                            } catch (Exception e) {
                                System.out.println(e);
                                e.printStackTrace();
                            }
                        } else {
                            qu = "UPDATE Most_Played SET playcount = (?) WHERE Song = (?);";
                            System.out.println(qu);
                            try {
                                db1.execSQL(
                                        qu,
                                        new Object[]{playcount + 1, list.get(position)}
                                );
                            } catch (Exception e) {
                                System.out.println(e);
                                e.printStackTrace();
                            }
                        }
                        c.close();
                    }

                    // The bundle given to setArguments carries the file name under "file" for the
                    // player.
                    playerfrag = PlayerFragment.newInstance(0);
                    Bundle bundle=new Bundle();
                    bundle.putString("file", list.get(position));
                    playerfrag.setArguments(bundle);
                    // replace without addToBackStack, so Back does not return to this list.
                    FragmentTransaction fragmentTransaction2 = fm.beginTransaction();
                    fragmentTransaction2.replace(R.id.container, playerfrag);
                    fragmentTransaction2.commit();

                }
            });
            return row;
        }
        /**
         * Caches the row's title and delete views so a recycled row needs no findViewById calls.
         */
        class ViewHolder {
            TextView text;
            Button delete;

        }
    }

}
