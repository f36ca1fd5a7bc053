/*
 * Hosts one content container and a navigation drawer, putting a fragment for each drawer section
 * into the container and launching other apps for rating, sharing and a social page. onCreate
 * copies the bundled database, adds the search fragment on a first start, wires the drawer toggle
 * and builds a receiver. onResume registers that receiver for the play broadcast and onPause
 * removes it, so the drawer's fifth menu item is shown or hidden only while this activity is in
 * the foreground. The share flow reads the drawer header's title text and compares it with the app
 * name to decide whether there is a song to share.
 */
package com.britenor.musify;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set from getPackageName in onCreate and read when the share messages are built; it stays
     * null until an instance of this activity has been created.
     */
    public static String PACKAGE_NAME1;

    /**
     * Action the receiver listens for once onResume registers it; a broadcast with this action and
     * an int extra named playing sets the visibility of the drawer's fifth item.
     */
    public static final String NOTIFY_PLAY = "com.tutorialsface.audioplayer.play";
    FrameLayout container;
    /**
     * The search fragment is built once and reused, while the other three are rebuilt on every
     * selection, so those fields only hold the latest instance.
     */
    Fragment searchFrag,downfrag,listfrag,playlistfrag;
    android.support.v4.app.FragmentManager fragmentManager;
    NavigationView navigationView;
    TextView title;
    PlayerFragment playerfrag;
    public static String file1;
    public static SongItem song1;
    MenuItem menu;
    BroadcastReceiver broadcastReceiver;
    /**
     * Captured as this activity so anonymous listeners, such as the share dialog's click handler,
     * can use it as their Context.
     */
    Context cont=this;
    /**
     * App name text is stored in a field because the dialog's click listener runs later and builds
     * its message from it.
     */
    CharSequence txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        PACKAGE_NAME1 = getPackageName();

        // A failure while copying the database is printed and otherwise ignored, so the activity
        // still starts when createDataBase throws.
        try {
            new DataBaseHelper(this).createDataBase();

        }
        catch (Exception e) {
            System.out.println("Database not copied "+e);
        }


        container = (FrameLayout) findViewById(R.id.container);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();

        // This fragment is created once and reused whenever Search is selected, so its state
        // survives switching between sections. A recreated activity gets back the screen it
        // showed, so the fragment is added only on a first start.
        searchFrag = SearchFragment.newInstance(0);

        if (savedInstanceState == null) {
            fragTransaction.add(R.id.container, searchFrag, "fragmentabc");
            fragTransaction.commit();
        }



        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer; syncState makes the indicator
        // match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Only the first header view is used; its title text is compared with the app name in the
        // share branch to tell whether a song title is being shown.
        View header = navigationView.getHeaderView(0);
        title=(TextView) header.findViewById(R.id.title);
        navigationView.setNavigationItemSelectedListener(this);

        // The receiver is only built here; it has no effect until onResume registers it.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing extra yields -1, which matches neither branch and leaves the item as
                // it was. For example, 1 shows the item at index 4, 0 hides it, and 2 changes
                // nothing.
                int playing = intent.getIntExtra("playing", -1);

                System.out.println("playing  : "+ playing);

                if(playing==1){
                    // Index 4 is the fifth item in the menu's flat order, and the menu field keeps
                    // a reference to it once it is shown.
                    menu=navigationView.getMenu().getItem(4);
                    menu.setVisible(true);
                }else if(playing==0){

                    navigationView.getMenu().getItem(4).setVisible(false);
                }
            }
        };

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {



        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.search) {
            // Only this branch reuses a kept instance; the other sections get a new fragment each
            // time, so their state resets on every selection.
            fragmentManager.popBackStack();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, searchFrag);
            fragmentTransaction.commit();
        } else if (id == R.id.genres) {
            fragmentManager.popBackStack();
            // The show argument tells the list fragment which list to load: genre here, countries
            // in the trending branch. newInstance also gets 2 here and 0 there.
            listfrag= ListFragment.newInstance(2);
            Bundle bundle = new Bundle();
            bundle.putString("show","genre");
            listfrag.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, listfrag);
            fragmentTransaction.commit();
        } else if (id == R.id.trending) {
            fragmentManager.popBackStack();
            listfrag= ListFragment.newInstance(0);
            Bundle bundle = new Bundle();
            bundle.putString("show","countries");
            listfrag.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, listfrag);
            fragmentTransaction.commit();

        } else if (id == R.id.playlists) {

            fragmentManager.popBackStack();
            playlistfrag = PlaylistFragment.newInstance(0);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, playlistfrag);
            fragmentTransaction.commit();

        }
        else if (id == R.id.downloads) {

            fragmentManager.popBackStack();
            downfrag = DownloadsFragment.newInstance(0);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, downfrag);
            fragmentTransaction.commit();

        }
        else if(id == R.id.nav_likeus){


            // The intent comes from getOpenFacebookIntent, which only builds it, so the launch
            // happens here.
            startActivity(getOpenFacebookIntent(cont));
        }
        else if (id == R.id.playing) {

            fragmentManager.popBackStack();
            // A new player fragment is made on every selection, with the playing argument set to
            // yes.
            playerfrag = PlayerFragment.newInstance(1);
            Bundle bundle = new Bundle();
            bundle.putString("playing", "yes");
            playerfrag.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, playerfrag);
            fragmentTransaction.commit();


        }else if (id == R.id.nav_rateus) {


            // The manufacturer check picks the Amazon store link, and every other device gets the
            // Play Store link. Each branch tries the store app's scheme first and falls back to a
            // web page when no activity can handle it.
            if (Build.MANUFACTURER.equals("Amazon") ) {

                Uri uri = Uri.parse("amzn://apps/android?p=" + cont.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + cont.getPackageName())));
                }

            } else {

                Uri uri = Uri.parse("market://details?id=" + cont.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + cont.getPackageName())));
                }
            }

        }else if (id == R.id.nav_share) {

            // The app name is found by resource name at run time. While the header title still
            // equals it, nothing has replaced the title, so sharing is refused with the toast in
            // the else branch.
            Resources appR = cont.getResources();
            this.txt = appR.getText(appR.getIdentifier("app_name", "string", cont.getPackageName()));

            if(!title.getText().toString().equals(txt.toString())) {
                  // The dialog lists two targets, and positions 0 and 1 of values map to the two
                  // branches of the click listener, so reordering the list means reordering those
                  // branches.
                  final Dialog dialog = new Dialog(cont); // Context, this, etc.
                final ArrayList<String> values = new ArrayList<String>();


                dialog.setContentView(R.layout.dialog);
                dialog.setTitle("Share Via");

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // Gravity is changed on a copy of the window attributes and then applied again,
                // which places the dialog at the bottom of the screen.
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);

                //Preparing view
                final ListView listView = (ListView) dialog.findViewById(R.id.listView);


                values.add("Facebook");
                values.add("Twitter");

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(cont,
                        android.R.layout.simple_list_item_1, android.R.id.text1, values);

                listView.setAdapter(adapter);
                dialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()

                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (position == 0) {

                            Intent facebookIntent = new Intent();
                            facebookIntent.setAction(Intent.ACTION_SEND);
                            boolean found = false;
                            facebookIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I'm listen to " + title.getText().toString() + " " + txt.toString() + " for android. Here is the link to the app http://play.google.com/store/apps/details?id=" + PACKAGE_NAME1);
                            facebookIntent.setType("text/*");
                            final PackageManager pm = cont.getPackageManager();
                            // Flags of 0 return every activity that accepts a text send. The first
                            // whose class name contains facebook gets the intent directly, with no
                            // chooser, and the loop stops.
                            final List<ResolveInfo> activityList = pm.queryIntentActivities(
                                    facebookIntent, 0);

                            for (final ResolveInfo app : activityList) {
                                if ((app.activityInfo.name).contains("facebook")) {
                                    final ActivityInfo activity = app.activityInfo;

                                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                                    found = true;

                                    // setFlags replaces any flags set earlier instead of adding to
                                    // them.
                                    facebookIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    facebookIntent.setComponent(name);
                                    startActivity(facebookIntent);


                                    break;
                                }
                            }
                            // The toast shows only when no activity name in the list matched.
                            if (!found) {
                                Toast.makeText(cont, "Please install facebook app to share.", Toast.LENGTH_LONG).show();
                            }

                        } else if (position == 1) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(android.content.Intent.EXTRA_TEXT,"I'm listen to " + title.getText().toString() + " " + txt.toString() + " for android. Here is the link to the app http://play.google.com/store/apps/details?id=" + PACKAGE_NAME1);
                            intent.setType("text/*");


                            final PackageManager pm = getPackageManager();
                            // MATCH_DEFAULT_ONLY keeps only activities that accept the default
                            // category. Unlike the first branch, the match here is on a package
                            // name prefix, and the intent is started after the loop ends.
                            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            boolean found = false;
                            for (final ResolveInfo info : matches) {
                                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(cont, "Please install twitter app to share.", Toast.LENGTH_LONG).show();
                            }

                        }


                    }

                });

            }else {
                Toast.makeText(cont, "Please play a song to share.", Toast.LENGTH_SHORT).show();
            }

        }



        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //method to get the right URL to use in the intent
    public static Intent getOpenFacebookIntent(Context context) {

        Intent intent;
        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/Example-Page-100000000000000")); //Trys to make intent with FB's URI
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/Example-Page-100000000000000")); //catches and opens a url to the desired page
        }
        return intent;
    }

    @Override
    public void onResume(){

        super.onResume();
        // The receiver is registered on every resume and removed on every pause, so play-state
        // broadcasts sent while the activity is paused are missed and the item keeps its last
        // visibility.
        IntentFilter progressfilter = new IntentFilter(NOTIFY_PLAY);


        registerReceiver(broadcastReceiver, progressfilter);


    }

    @Override
    public void onPause() {
        // This pairs with the registration in onResume. Calling unregisterReceiver for a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

}
