/*
 * Lets the user type words and fills the inherited track list with the track API's matches. It
 * replaces SongsFragment's onCreateView, so no genre or country argument is read. setList binds
 * the shared songs list, and each Find tap starts a GetSongs task that swaps in the results when
 * the reply arrives.
 */
package com.ixratia.freemusicbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Searches the track API for the typed words and lists the tracks found, as SongsFragment does.
 */
public class SearchFragment extends SongsFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    EditText query;

    public static SearchFragment newInstance(int page) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        setList(rootView);
        query = (EditText) rootView.findViewById(R.id.query);
        Button find = (Button) rootView.findViewById(R.id.find);
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String words = query.getText().toString().trim();
                // Input of only spaces trims to an empty string, so no request is sent for it.
                if (words.equals("")) {
                    Toast.makeText(cont, "Please type something to search.", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // URLEncoder turns spaces into + and & into %26, so "rock & roll" becomes
                    // rock+%26+roll and cannot split the query string.
                    new GetSongs().execute(apiUrl() + "/tracks" + CLIENT_ID + "&q=" + URLEncoder.encode(words, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }
}
