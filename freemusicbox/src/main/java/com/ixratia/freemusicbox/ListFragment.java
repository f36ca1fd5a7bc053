/*
 * Shows a scrolling list of either music genres or countries, and opens a songs screen set up with
 * whichever item is tapped. newInstance builds the fragment with a section-number argument.
 * onCreateView reads a "show" argument to pick the mode, fills the ListView from the built-in
 * arrays through an adapter, and installs a click listener. In genre mode the tapped name is
 * URL-encoded and passed on as a string; in country mode a Country object pairing the name with
 * its chart feed is passed instead. Both listeners replace the content of the activity's
 * container, so the list leaves the screen once a choice is made.
 */
package com.ixratia.freemusicbox;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Every list, adapter and listener is rebuilt in onCreateView from the arrays below and the
 * arguments bundle; savedInstanceState is not read.
 */
public class ListFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The context, fragment manager and list view are captured in onCreateView and used later by
     * the click listeners, so the listeners rely on onCreateView having run first.
     */
    Context cont;
    FragmentManager fm;
    ListView lv;
    /**
     * The last tapped country, overwritten on each country click and handed to the songs screen.
     */
    Country country;
    /**
     * Adapter for country mode; it stays null in genre mode.
     */
    CountryAdap countryadap;
    /**
     * Genre-mode list filled from genreNames; it stays null in country mode.
     */
    ArrayList<String> genre;
    /**
     * Country-mode list, with one Country per index of countries; it stays null in genre mode.
     */
    ArrayList<Country> countrieslist;
    /**
     * Mode selector copied from the "show" argument.
     */
    String show;
    String url1 = "";
    /**
     * The most recently created songs fragment, reassigned on each tap.
     */
    Fragment songsfrag;
    /**
     * Display names for genre mode in on-screen order. The tapped text itself, not an index, is
     * what gets sent on after encoding.
     */
    String genreNames[]={"Alternative Rock","Ambient","Classical","Country","Dance","Disco","Dubstep","Electronic","Folk","Hip Hop","House",
            "Indie Rock","Jazz","Latin","Metal","Piano","Pop","Punk","R&B","Rap","Reggae",
            "Rock","Soul","Techno","World"};

    /**
     * Country display names. This array and feeds are parallel: entry i here is paired with entry
     * i of feeds. Inserting, removing or reordering a name needs the same change at the same
     * position in feeds, or the row would open another country's chart.
     */
    String countries[] = {"Anguilla","Antigua & Barbuda","Argentina","Argentina (English)","Armenia","Australia","Austria","Austria (English)","Azerbaijan","Bahamas",
            "Bahrain","Barbados","Belarus","Belgium","Belgium (English)","Belgium (French)","Belize","Belize (Spanish)","Bermuda","Bolivia",
            "Bolivia (English)","Botswana","Brazil","Brazil (English)","British Virgin Islands","Brunei Darussalam","Bulgaria","Burkina Faso","Cambodia","Canada",
            "Canada (French)","Cape Verde","Cayman Islands","Chile","Chile (English)","Colombia","Colombia (English)","Costa Rica","Costa Rica (English)","Croatia",
            "Cyprus","Czech Republic","Denmark","Denmark (English)","Dominica","Dominica (English)","Dominican Republic","Dominican Republic (English)","Ecuador","Ecaudor (English)",
            "Egypt","El Salvador","El Salvador (English)","Estonia","Fiji","Finland","Finland (English)","France","France (English)","Gambia",
            "Germany","Germany (English)","Ghana","Greece","Grenada","Guatemala","Guatemala (English)","Guinea Bissau","Honduras","Honduras (English)",
            "Hong Kong","Hong Kong (English)","Hungary","India","Indonesia","Indonesia (English)","Ireland","Israel","Italy","Italy (English)",
            "Japan","Japan (English)","Jordan","Kazakhstan","Kenya","Kyrgyzstan","People's Democratic Republic Lao","Latvia","Lebanon","Lithuania",
            "Luxembourg","Luxembourg (English)","Luxembourg (French)","Macau","Macau (English)","Malaysia","Malaysia (English)","Malta","Mauritius","Mexico",
            "Mexico (English)","Federated states of Micronesia","Moldova" , "Mongolia","Mozambique","Namibia","Nepal","Netherlands","Netherlands (English)","New Zealand",
            "Nicaragua","Nicaragua (English)","Niger","Nigeria","Norway","Norway (English)","Oman","Panama","Panama (English)","Papua New Guinea",
            "Paraguay","Paraguay (English)","Peru","Phillipines","Poland","Portugal","Portugal (English)","Qatar","Romania","Russia",
            "Russia (English)","Saudi Arabia","Singapore","Singapore (English)","Slovakia","Slovenia","South Africa","Spain","Spain (English)","Sri Lanka",
            "St. Kitts and Nevis","Swaziland","Sweden","Sweden (English)","Switzerland","Switzerland (English)","Switzerland (French)","Switzerland (Italian)","Taiwan","Taiwan (English)",
            "Tajikistan","Thailand","Thailand (English)","Trinidad & Tobago","Turkey","Turkey (English)","Turkmenistan","Uganda","Ukraine","United Arab Emirates",
            "United Kingdom","United States","United States (Spanish)","Uzbekistan","Venezuela","Venezuela (English)","Vietnam","Vietnam (English)","Zimbabwe"};

    /**
     * Chart feed addresses in the same order as countries. Each asks for the top songs list as
     * JSON with limit=100 and explicit=true. The country loop indexes this array using the bounds
     * of countries, so it must have at least as many entries.
     */
    String feeds[]={"https://itunes.apple.com/ai/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ag/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ar/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ar_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/am/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/au/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/at/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/at_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/az/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/bs/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/bh/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/bb/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/by/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/be/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/be_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/be_fr/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/bz/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/bz_es/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/bm/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/bo/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/bo_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/bw/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/br/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/br_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/vg/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/bn/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/bg/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/bf/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/kh/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ca/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ca_fr/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/cv/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ky/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/cl/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/cl_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/co/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/co_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/cr/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/cr_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/hr/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/cy/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/cz/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/dk/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/dk_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/dm/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/dm_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/do/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/do_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ec/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ec_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/eg/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/sv/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/sv_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ee/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/fj/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/fi/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/fi_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/fr/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/fr_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/gm/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/de/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/de_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/gh/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/gr/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/gd/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/gt/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/gt_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/gw/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/hn/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/hn_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/hk/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/hk_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/hu/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/in/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/id/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/id_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ie/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/il/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/it/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/it_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/jp/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/jp_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/jo/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/kz/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ke/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/kg/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/la/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/lv/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/lb/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/lt/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/lu/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/lu_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/lu_fr/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/mo/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/mo_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/my/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/my_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/mt/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/mu/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/mx/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/mx_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/fm/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/md/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/mn/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/mz/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/na/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/np/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/nl/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/nl_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/nz/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ni/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ni_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ne/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ng/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/no/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/no_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/om/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/pa/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/pa_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/pg/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/py/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/py_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/pe/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ph/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/pl/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/pt/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/pt_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/qa/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ro/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ru/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ru_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/sa/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/sg/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/sg_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/sk/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/si/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/za/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/es/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/es_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/lk/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/kn/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/sz/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/se/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/se_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ch/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ch_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ch_fr/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ch_it/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/tw/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/tw_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/tj/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/th/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/th_en/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/tt/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/tr/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/tr_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/tm/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ug/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ua/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ae/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/gb/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/us/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/us_es/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/uz/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/ve/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/ve_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/vn/rss/topsongs/limit=100/explicit=true/json","https://itunes.apple.com/vn_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/zw/rss/topsongs/limit=100/explicit=true/json"};

    /**
     * Creates the fragment with a Bundle holding only the section number. The "show" key that
     * onCreateView requires is not added here, so the caller must put it into the arguments, for
     * example getArguments().putString("show", "genre"), before the view is created.
     */
    public static ListFragment newInstance(int sectionNumber) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout and captures the activity's context and fragment manager. It then picks
     * genre or country mode from the "show" argument, sets the matching adapter and attaches a
     * click listener that opens the songs screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing container still lets the root's layout parameters be resolved.
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        cont = getActivity();
        // This is the activity's manager, so the songs fragment replaces whatever occupies the
        // activity's R.id.container.
        fm = getActivity().getSupportFragmentManager();
        lv = (ListView)rootView.findViewById(R.id.lv);
        // getArguments() is null if no bundle was ever set. Bundle.getString returns null for a
        // missing key, so without a "show" argument the equals call below throws
        // NullPointerException.
        show = getArguments().getString("show");
        // Only the exact string "genre" selects genre mode. Any other value, including a different
        // case such as "Genre", falls through to the country list.
        if(show.equals("genre")){
           // A fresh list is built on each call, so recreating the view does not append duplicate
           // genres.
           genre =  new ArrayList<String>();
           for(int i=0; i<genreNames.length; i++){
               genre.add(genreNames[i]);
           }
            // The same genre list is passed as both list arguments of CustomAdapter.
            lv.setAdapter(new CustomAdapter(cont,genre,genre));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // position is the row index, and it equals the index into genre because the
                // adapter was built from that same list in the same order.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A new songs fragment is created for every tap; the bundle built on the next
                    // lines is what carries the chosen genre to it.
                    songsfrag = SongsFragment.newInstance(2);
                    Bundle b = new Bundle();
                    // Spaces and "&" are encoded, for example "Hip Hop" becomes "Hip%20Hop" and
                    // "R&B" becomes "R%26B". Other characters are passed through unchanged.
                    b.putString("genre",genre.get(position).replace(" ","%20").replace("&","%26"));
                    // setArguments has to come before the transaction adds the fragment, because
                    // arguments cannot be changed once the fragment's state has been saved.
                    songsfrag.setArguments(b);
                    FragmentTransaction ft = fm.beginTransaction();
                    // replace removes every fragment currently in R.id.container and adds
                    // songsfrag. With no addToBackStack call, the Back button does not bring this
                    // list back through this transaction.
                    ft.replace(R.id.container, songsfrag);
                    // commit only schedules the transaction on the main thread. If it is called
                    // after the activity has saved its state, it throws IllegalStateException.
                    ft.commit();
                }
            });
        }

        else{
            // Like the genre list, this is rebuilt on each onCreateView; each Country pairs a
            // display name with the feed at the same index.
            countrieslist = new ArrayList<Country>();
            // The loop is bounded by countries.length only. A shorter feeds array would throw
            // ArrayIndexOutOfBoundsException here, and extra feeds entries would be ignored.
            for(int i=0;i<countries.length;i++){
                countrieslist.add(new Country(countries[i],feeds[i]));
            }
            // The adapter is kept in a field and shows the same list that the click listener
            // indexes.
            countryadap = new CountryAdap(cont,countrieslist);
            lv.setAdapter(countryadap);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position maps directly into countrieslist because CountryAdap was
                    // given that list, so the stored object is the same Country instance shown in
                    // the row.
                    country = countrieslist.get(position);
                    songsfrag = SongsFragment.newInstance(2);
                    Bundle b = new Bundle();
                    // putSerializable requires Country to implement Serializable. The songs screen
                    // receives the Country built from the name and its feed, rather than the
                    // encoded string used in genre mode.
                    b.putSerializable("country", country);
                    songsfrag.setArguments(b);
                    FragmentTransaction ft = fm.beginTransaction();
                    // This is the same replace as in genre mode: no back stack entry is made, and
                    // the list leaves R.id.container.
                    ft.replace(R.id.container, songsfrag);
                    ft.commit();
                }
            });
        }
        // The view is returned unattached. Both branches set an adapter and a listener before this
        // point, so the list is populated by the time the framework shows it.
        return rootView;
    }
}
