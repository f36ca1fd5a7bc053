/*
 * Fetches tracks from either the track API (for a genre) or a chart feed (for a country), lists
 * them, and opens the player on the one tapped. onCreateView first calls setList, which creates
 * the songs list and adapter, and then starts one GetSongs task. GetSongs reads and parses the
 * reply off the main thread, then refills songs in place in onPostExecute. SearchFragment reuses
 * setList and GetSongs with its own layout.
 */
package com.ixratia.freemusicbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the tracks of a genre (the "genre" argument, spaces and "&" already sent as %20 and %26)
 * or the chart of a country (the "country" argument). Tapping a track opens the player on it.
 */
public class SongsFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    String CLIENT_ID = "?client_id=YOUR_CLIENT_ID";
    ListView lv;
    ArrayList<SongItem> songs;
    SongAdapter adapter;
    Context cont;
    FragmentManager fm;

    /**
     * Stores only the section number, but onCreateView also needs a "genre" or "country" argument,
     * so the caller must add one before the fragment is shown.
     */
    public static SongsFragment newInstance(int page) {
        SongsFragment fragment = new SongsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        setList(rootView);
        Bundle b = getArguments();
        // Genre wins when both are given; with no "genre" string the "country" argument is
        // required, because getFeed is called on it.
        if (b.getString("genre") != null) {
            // The genre is appended exactly as given, with no further encoding.
            new GetSongs().execute(apiUrl() + "/tracks" + CLIENT_ID + "&genres=" + b.getString("genre"));
        } else {
            Country country = (Country) b.getSerializable("country");
            // The feeds name the chart host; the "feed.url" setting can put another in its place.
            new GetSongs().execute(country.getFeed().replace("https://itunes.apple.com",
                    System.getProperty("feed.url", "https://itunes.apple.com")));
        }
        return rootView;
    }

    /**
     * The track API's base URL, from the "api.url" setting.
     */
    static String apiUrl() {
        // Callers append "/tracks", so a value that ends in a slash would produce a double slash.
        return System.getProperty("api.url", "https://api.soundcloud.com");
    }

    /**
     * Binds the list view of rootView to the songs, which are kept while this fragment is reused.
     */
    void setList(View rootView) {
        cont = getActivity();
        fm = getActivity().getSupportFragmentManager();
        lv = (ListView) rootView.findViewById(R.id.lv);
        // songs is created only once, so when the view is rebuilt the new adapter shows the tracks
        // already loaded.
        if (songs == null) {
            songs = new ArrayList<>();
        }
        adapter = new SongAdapter(cont, songs);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Fragment playerfrag = PlayerFragment.newInstance(0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("song", songs.get(position));
                bundle.putInt("songid", position);
                playerfrag.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // No addToBackStack call, so Back does not return to this list.
                fragmentTransaction.replace(R.id.container, playerfrag);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Reads the tracks at a URL off the main thread: the track API's JSON array, or a chart feed.
     * A failed request shows a toast and leaves the list as it was.
     */
    class GetSongs extends AsyncTask<String, Void, ArrayList<SongItem>> {

        @Override
        protected ArrayList<SongItem> doInBackground(String... urls) {
            ArrayList<SongItem> found = new ArrayList<>();
            try {
                System.out.println(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // An error status makes getInputStream throw.
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    text.write(buffer, 0, count);
                }
                input.close();
                // Decoding happens only after the whole body is buffered, so a multi-byte
                // character split across two reads still decodes correctly.
                String json = text.toString("UTF-8").trim();
                // A body starting with "[" is taken as the track API's array. Anything else must
                // be an object holding feed.entry, or parsing throws.
                if (json.startsWith("[")) {
                    JSONArray tracks = new JSONArray(json);
                    for (int i = 0; i < tracks.length(); i++) {
                        JSONObject track = tracks.getJSONObject(i);
                        // A JSON null artwork_url reads as "null", which the player takes as no
                        // artwork.
                        found.add(new SongItem(track.getString("title"), track.getString("stream_url"),
                                track.getString("artwork_url")));
                    }
                } else {
                    JSONArray entries = new JSONObject(json).getJSONObject("feed").getJSONArray("entry");
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        // stream stays empty when no link has rel "enclosure"; when several do,
                        // the last one is kept.
                        String stream = "";
                        JSONArray links = entry.getJSONArray("link");
                        for (int j = 0; j < links.length(); j++) {
                            JSONObject attributes = links.getJSONObject(j).getJSONObject("attributes");
                            if (attributes.optString("rel").equals("enclosure")) {
                                stream = attributes.getString("href");
                            }
                        }
                        // The largest of the entry's images.
                        String image = "null";
                        // Starting at -1 lets any image be chosen, even one of height 0. Because
                        // the test is strict, the first image wins on a tie: heights 55, 60, 170
                        // pick the 170 one.
                        int height = -1;
                        JSONArray images = entry.getJSONArray("im:image");
                        for (int j = 0; j < images.length(); j++) {
                            JSONObject img = images.getJSONObject(j);
                            int h = img.getJSONObject("attributes").getInt("height");
                            if (h > height) {
                                height = h;
                                image = img.getString("label");
                            }
                        }
                        found.add(new SongItem(entry.getJSONObject("im:name").getString("label") + " - "
                                + entry.getJSONObject("im:artist").getString("label"), stream, image));
                    }
                }
            } catch (Exception e) {
                System.out.println(e);
                // Any network or JSON error returns null, which discards the partly filled list.
                return null;
            }
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<SongItem> found) {
            // A successful but empty reply is not null, so it clears the list without a toast.
            if (found == null) {
                Toast.makeText(cont, "Unable to load songs. Check your internet connection.", Toast.LENGTH_SHORT).show();
            } else {
                // clear and addAll keep the same list object the adapter wraps, so
                // notifyDataSetChanged shows the new rows. Assigning a new list would leave the
                // adapter on the old one.
                songs.clear();
                songs.addAll(found);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
