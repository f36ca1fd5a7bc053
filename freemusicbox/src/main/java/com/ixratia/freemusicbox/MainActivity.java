/*
 * Hosts the app's single content container and swaps screens into it from the navigation drawer,
 * showing a search screen on a first launch. On creation it copies the bundled database through
 * DataBaseHelper, loads a banner ad, wires the drawer toggle and builds a receiver for NOTIFY_PLAY
 * broadcasts. That receiver is registered in onResume and unregistered in onPause, so the drawer's
 * fifth item is shown or hidden from the "playing" extra only while the activity is in the
 * foreground.
 */
package com.ixratia.freemusicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    FrameLayout container;
    FragmentManager fragmentManager;
    Fragment searchFrag, listfrag, downfrag, playlistfrag;
    NavigationView navigationView;
    TextView title;
    /**
     * Holds this activity as a Context; the initializer runs at construction, before onCreate.
     */
    Context cont = this;
    PlayerFragment playerfrag;
    CharSequence txt;
    /**
     * Set in onCreate from getPackageName, so code without a Context can read the package name
     * from here.
     */
    public static String PACKAGE_NAME1;
    public static String file1;
    public static SongItem song1;
    /**
     * Same action string as MusicService.NOTIFY_PLAY, so this activity hears the service's
     * play-state broadcasts.
     */
    public static final String NOTIFY_PLAY = "com.tutorialsface.audioplayer.play";
    BroadcastReceiver broadcastReceiver;
    /**
     * Holds the drawer's fifth item once a playing=1 broadcast has made it visible.
     */
    MenuItem menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        PACKAGE_NAME1 = getPackageName();


        // A failed database copy is only printed, and startup continues without it.
        try {
            new DataBaseHelper(this).createDataBase();


        } catch (Exception e) {
            System.out.println("Database not copied " + e);
        }


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        container = (FrameLayout) findViewById(R.id.container);


        // The first search fragment is kept in searchFrag so the search drawer item can reuse this
        // same instance instead of building a new one. A recreated activity gets back the screen
        // it showed, so the fragment is added only on a first start.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        searchFrag = SearchFragment.newInstance(0);
        if (savedInstanceState == null) {
            fragTransaction.add(R.id.container, searchFrag, "fragmentabc");
            fragTransaction.commit();
        }

        // syncState matches the toolbar's drawer icon to whether the drawer is currently open.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The title view is in the drawer header, not in the activity layout, so it is looked up
        // from header view 0.
        View headerLayout = navigationView.getHeaderView(0);

        title = (TextView) headerLayout.findViewById(R.id.title);

        navigationView.setNavigationItemSelectedListener(this);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Broadcast came from the service
                int state = intent.getIntExtra("playing", -1);
                System.out.println("playing  : " + state);
                // The extra defaults to -1, so a bare NOTIFY_PLAY without "playing" changes
                // nothing; 1 shows the fifth drawer item (index 4) and 0 hides it.
                if (state == 1) {
                    menu = navigationView.getMenu().getItem(4);
                    menu.setVisible(true);
                } else if (state == 0) {
                    navigationView.getMenu().getItem(4).setVisible(false);
                }
            }
        };


    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it fall through to the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating anything, so the options menu is enabled but has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and triggers no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each known branch pops the top back-stack entry, then replaces the container's content.
     * Search reuses searchFrag; every other branch builds a new fragment. Unknown ids skip all
     * branches and only close the drawer. Returning true marks the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Bundle bundle;

        if (id == R.id.search) {
            fragmentManager.popBackStack();
            FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
            fragmentTransaction2.replace(R.id.container, searchFrag);
            fragmentTransaction2.commit();

        } else if (id == R.id.genres) {
            fragmentManager.popBackStack();
            // Genres and trending both use ListFragment and differ only in the index and the
            // "show" argument: 2 with "genre" here, 0 with "countries" below.
            listfrag = ListFragment.newInstance(2);
            bundle = new Bundle();
            bundle.putString("show", "genre");
            listfrag.setArguments(bundle);
            FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
            fragmentTransaction2.replace(R.id.container, listfrag);
            fragmentTransaction2.commit();
        } else if (id == R.id.trending) {
            fragmentManager.popBackStack();
            listfrag = ListFragment.newInstance(0);
            bundle = new Bundle();
            bundle.putString("show", "countries");
            listfrag.setArguments(bundle);
            FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
            fragmentTransaction2.replace(R.id.container, listfrag);
            fragmentTransaction2.commit();
        } else if (id == R.id.playlists) {
            fragmentManager.popBackStack();
            playlistfrag = PlaylistFragment.newInstance(0);
            FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
            fragmentTransaction2.replace(R.id.container, playlistfrag);
            fragmentTransaction2.commit();
        } else if (id == R.id.downloads) {
            fragmentManager.popBackStack();
            downfrag = DownloadsFragment.newInstance(0);
            FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
            fragmentTransaction2.replace(R.id.container, downfrag);
            fragmentTransaction2.commit();
        } else if (id == R.id.playing) {
            fragmentManager.popBackStack();
            // The "playing"="yes" argument is how this fragment learns it was opened from the
            // now-playing item.
            playerfrag = PlayerFragment.newInstance(1);
            bundle = new Bundle();
            bundle.putString("playing", "yes");
            playerfrag.setArguments(bundle);
            FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
            fragmentTransaction2.replace(R.id.container, playerfrag);
            fragmentTransaction2.commit();
        }

        // The drawer closes after every selection, including ids that matched no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    // get an intent that opens the Facebook page, in the Facebook app if it is installed
    public static Intent getOpenFacebookIntent(Context context) {
        // getPackageInfo throws when the Facebook app is not installed, and the catch then falls
        // back to the web page intent; flag 0 asks for no extra package details.
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/Example-Page-100000000000001"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/Example-Page-100000000000001"));
        }
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Register the broadcast receivers
        final IntentFilter progressfilter = new IntentFilter(NOTIFY_PLAY);
        // Registration here pairs with unregistration in onPause, so the receiver is live only
        // while the activity is resumed.
        registerReceiver(broadcastReceiver, progressfilter);
    }

    //Unregister all broadcast receivers
    @Override
    public void onPause() {
        // Must undo exactly the onResume registration; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

}
