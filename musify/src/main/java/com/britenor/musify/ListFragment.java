/*
 * Shows a tappable list of either music genres or countries, and on a tap swaps a SongsFragment
 * into the activity's container with the chosen item in its arguments. The string argument "show"
 * picks the mode: "genre" lists the names from genreNames through a CustomAdapter, and any other
 * value lists Country objects built by pairing countries with feeds by index through a
 * CountryAdap. In genre mode the tapped name is escaped for spaces and ampersands and passed as
 * the string "genre". In country mode the whole Country is passed as a Serializable under
 * "country". Both modes replace whatever R.id.container holds through the activity's support
 * FragmentManager, so this list leaves the screen.
 */
package com.britenor.musify;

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
 * Holds no state across view creations beyond its fields: each call to onCreateView rebuilds the
 * list data and listeners from the static-looking arrays below, so the arrays are the single
 * source of what the user can pick.
 */
public class ListFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the page number; onCreateView reads the separate
     * "show" key instead, so the page number has no effect on which list is shown.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    String url1="";
    /**
     * Display names for genre mode, in display order. A tapped name is sent onward after escaping,
     * so any entry added here becomes part of a URL and must stay within characters that the
     * escaping in the click handler covers.
     */
    String genreNames[]={"Alternative Rock","Ambient","Classical","Country","Dance","Disco","Dubstep","Electronic",
    "Folk","Hip Hop","House","Indie Rock","Jazz","Latin","Metal","Piano","Pop","Punk","R&B",
    "Rap","Reggae","Rock","Soul","Techno","World"};
    /**
     * Display names for country mode. Each entry is paired with the entry at the same index in
     * feeds, so the two arrays must keep equal length and matching order; inserting a name here
     * without a feed at the same spot shifts every later country onto its neighbour's feed.
     */
    String countries[]={"Anguilla", "Antigua & Barbuda", "Argentina", "Argentina (English)", "Armenia", "Australia", "Austria", "Austria (English)", "Azerbaijan", "Bahamas", "Bahrain", "Barbados", "Belarus", "Belgium", "Belgium (English)", "Belgium (French)", "Belize", "Belize (Spanish)", "Bermuda", "Bolivia",
            "Bolivia (English)", "Botswana", "Brazil", "Brazil (English)", "British Virgin Islands", "Brunei Darussalam", "Bulgaria", "Burkina Faso", "Cambodia", "Canada", "Canada (French)", "Cape Verde", "Cayman Islands", "Chile", "Chile (English)", "Colombia", "Colombia (English)", "Costa Rica",
            "Costa Rica (English)", "Croatia", "Cyprus", "Czech Republic", "Denmark", "Denmark (English)", "Dominica", "Dominica (English)", "Dominican Republic", "Dominican Republic (English)", "Ecuador", "Ecaudor (English)", "Egypt", "El Salvador", "El Salvador (English)", "Estonia", "Fiji", "Finland", "Finland (English)", "France", "France (English)", "Gambia",
            "Germany", "Germany (English)", "Ghana", "Greece", "Grenada", "Guatemala", "Guatemala (English)", "Guinea Bissau", "Honduras", "Honduras (English)", "Hong Kong", "Hong Kong (English)", "Hungary", "India", "Indonesia", "Indonesia (English)", "Ireland", "Israel", "Italy", "Italy (English)", "Japan", "Japan (English)", "Jordan", "Kazakhstan", "Kenya", "Kyrgyzstan",
            "People's Democratic Republic Lao", "Latvia", "Lebanon", "Lithuania", "Luxembourg", "Luxembourg (English)", "Luxembourg (French)", "Macau", "Macau (English)", "Malaysia", "Malaysia (English)", "Malta", "Mauritius", "Mexico", "Mexico (English)", "Federated states of Micronesia", "Moldova", "Mongolia", "Mozambique", "Namibia", "Nepal", "Netherlands", "Netherlands (English)",
            "New Zealand", "Nicaragua", "Nicaragua (English)", "Niger", "Nigeria", "Norway", "Norway (English)", "Oman", "Panama", "Panama (English)", "Papua New Guinea", "Paraguay", "Paraguay (English)", "Peru", "Phillipines", "Poland", "Portugal", "Portugal (English)", "Qatar", "Romania", "Russia", "Russia (English)", "Saudi Arabia", "Singapore", "Singapore (English)", "Slovakia",
            "Slovenia", "South Africa", "Spain", "Spain (English)", "Sri Lanka", "St. Kitts and Nevis", "Swaziland", "Sweden", "Sweden (English)", "Switzerland", "Switzerland (English)", "Switzerland (French)", "Switzerland (Italian)", "Taiwan", "Taiwan (English)", "Tajikistan", "Thailand", "Thailand (English)", "Trinidad & Tobago", "Turkey", "Turkey (English)", "Turkmenistan", "Uganda",
            "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "United States (Spanish)", "Uzbekistan", "Venezuela", "Venezuela (English)", "Vietnam", "Vietnam (English)", "Zimbabwe"};
    /**
     * Feed URLs, one per entry in countries at the same index, each asking for a top-songs chart
     * of 100 entries as JSON. A length shorter than countries makes the pairing loop in
     * onCreateView throw ArrayIndexOutOfBoundsException.
     */
    String feeds[]={"https://itunes.apple.com/ai/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ag/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ar/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ar_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/am/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/au/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/at/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/at_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/az/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bs/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bh/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bb/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/by/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/be/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/be_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/be_fr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bz/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bz_es/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bm/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bo/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/bo_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bw/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/br/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/br_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/vg/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bn/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bg/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/bf/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/kh/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ca/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ca_fr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/cv/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ky/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/cl/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/cl_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/co/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/co_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/cr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/cr_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/hr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/cy/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/cz/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/dk/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/dk_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/dm/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/dm_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/do/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/do_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ec/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ec_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/eg/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/sv/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/sv_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ee/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/fj/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/fi/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/fi_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/fr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/fr_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/gm/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/de/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/de_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/gh/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/gr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/gd/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/gt/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/gt_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/gw/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/hn/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/hn_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/hk/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/hk_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/hu/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/in/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/id/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/id_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ie/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/il/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/it/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/it_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/jp/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/jp_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/jo/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/kz/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ke/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/kg/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/la/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/lv/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/lb/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/lt/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/lu/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/lu_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/lu_fr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/mo/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/mo_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/my/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/my_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/mt/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/mu/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/mx/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/mx_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/fm/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/md/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/mn/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/mz/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/na/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/np/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/nl/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/nl_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/nz/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ni/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ni_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ne/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ng/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/no/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/no_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/om/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/pa/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/pa_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/pg/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/py/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/py_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/pe/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ph/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/pl/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/pt/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/pt_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/qa/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ro/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ru/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ru_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/sa/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/sg/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/sg_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/sk/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/si/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/za/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/es/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/es_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/lk/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/kn/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/sz/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/se/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/se_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ch/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ch_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ch_fr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ch_it/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/tw/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/tw_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/tj/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/th/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/th_en/rss/topsongs/limit=100/explicit=true/json",
            "https://itunes.apple.com/tt/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/tr/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/tr_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/tm/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ug/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ua/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ae/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/gb/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/us/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/us_es/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/uz/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ve/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/ve_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/vn/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/vn_en/rss/topsongs/limit=100/explicit=true/json", "https://itunes.apple.com/zw/rss/topsongs/limit=100/explicit=true/json"};
    /**
     * The list view from the inflated layout; set on every onCreateView and given a fresh adapter
     * and click listener each time.
     */
    ListView lv;
    /**
     * The hosting activity, used as the Context for both adapters.
     */
    Context cont;
    /**
     * The SongsFragment most recently created by a click; overwritten on every tap and only used
     * within that tap's handler.
     */
    Fragment songsfrag;
    /**
     * The activity's support FragmentManager, captured so the click handlers can start
     * transactions without calling getActivity again.
     */
    FragmentManager fm;
    /**
     * Genre names backing the genre adapter; the click handler indexes into this same list, which
     * keeps tapped positions and names in step.
     */
    ArrayList<String> genre;
    /**
     * Country rows backing CountryAdap; the click handler indexes into this same list, so a tapped
     * position maps directly to its Country.
     */
    ArrayList<Country> countrieslist;
    /**
     * Mode selector read from the arguments; "genre" chooses the genre list, anything else the
     * country list.
     */
    String show;
    CountryAdap countryadap;
    /**
     * The Country chosen by the latest tap in country mode, kept in a field and replaced on each
     * tap.
     */
    Country country;
    /**
     * Creates the fragment with only the page number in its arguments. The bundle set here is what
     * getArguments returns later, so a caller that needs a particular mode must add the "show"
     * string to these arguments before the view is created.
     */
    public static ListFragment newInstance(int page) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, for example
     * after rotation, and restores only the arguments bundle; any state meant to survive has to
     * live there rather than in constructor parameters.
     */
    public ListFragment(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here as well would give the view a parent twice.
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // getActivity is non-null here because onCreateView runs only while the fragment is
        // attached.
        cont = getActivity();
        fm =getActivity().getSupportFragmentManager();
        lv = (ListView) rootView.findViewById(R.id.lv);
        // Requires arguments holding a "show" string; equals is called on it directly, so the
        // value must be present before this view is created.
        show = getArguments().getString("show");
        if (show.equals("genre")) {
            // A new list each time means a re-created view never shows duplicated genres from an
            // earlier pass.
            genre = new ArrayList<>();
            // Copies genreNames into a fresh list each time the view is created. Row positions
            // therefore follow its order exactly, and the click handler relies on that order.
            for (int i = 0;i<genreNames.length;i++){ genre.add(genreNames[i]);}
            // The same list object is passed for both adapter arguments, so whatever CustomAdapter
            // does with each, the rows it shows stay in the order of genre.
            lv.setAdapter(new CustomAdapter(cont,genre, genre));
            // No header views are added to this ListView, so the position i passed to the listener
            // indexes genre directly: the first row, position 0, is "Alternative Rock".
            lv.setOnItemClickListener(new ListView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A new SongsFragment is built on every tap, so each selection starts from
                    // fresh arguments rather than reusing a previous fragment.
                    songsfrag =SongsFragment.newInstance(2);
                    Bundle bundle = new Bundle();
                    // Spaces become %20 and "&" becomes %26 so the genre name can be placed into a
                    // URL. For example, "Hip Hop" is sent as "Hip%20Hop" and "R&B" as "R%26B".
                    // Other characters pass through unchanged.
                    bundle.putString("genre", genre.get(i).replace(" ","%20").replace("&","%26"));
                    // setArguments replaces the bundle newInstance attached, so the new fragment's
                    // arguments hold only the escaped genre string.
                    songsfrag.setArguments(bundle);
                    // Transactions come from the activity's manager, not a child manager, because
                    // R.id.container is in the activity's layout rather than inside this
                    // fragment's view.
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    // replace removes the fragment now in R.id.container, which is this list when
                    // it sits there, and adds the songs fragment in its place.
                    fragmentTransaction.replace(R.id.container, songsfrag);
                    // commit schedules the transaction to run on the main thread shortly after
                    // rather than at once, and it throws IllegalStateException if the activity has
                    // already saved its state.
                    fragmentTransaction.commit();
                }
            });
        }else {
            // Rebuilt from the arrays on every view creation, like the genre list, so each pass
            // starts with exactly one row per country.
            countrieslist=new ArrayList<>();
            // Index i ties a name to its feed. For example, i = 3 pairs "Argentina (English)" with
            // the feed whose path segment is ar_en, and i = 2 pairs "Argentina" with the ar feed.
            for (int i=0;i<countries.length;i++){countrieslist.add(new Country(countries[i], feeds[i]));}
            // Kept in a field as well as set on the list; nothing in this class reads the field
            // again after this method.
            countryadap = new CountryAdap(cont,countrieslist);
            lv.setAdapter(countryadap);
            lv.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // With no header views, position i is the index into countrieslist, so the
                    // Country retrieved holds the name and feed built at that index above.
                    country = countrieslist.get(i);
                    // As in genre mode, each tap gets its own new SongsFragment.
                    songsfrag = SongsFragment.newInstance(2);
                    Bundle bundle = new Bundle();
                    // putSerializable accepts only a Serializable, so Country must implement it
                    // for this line to compile. The songs fragment receives the name and feed
                    // together, not the raw URL string alone.
                    bundle.putSerializable("country",country);
                    // Replaces the arguments newInstance set, so only the "country" entry reaches
                    // the songs fragment.
                    songsfrag.setArguments(bundle);
                    // Same swap as in genre mode: the list in R.id.container is replaced by the
                    // songs fragment and the transaction is committed for the main thread to run
                    // soon after.
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.container, songsfrag);
                    fragmentTransaction.commit();
                }
            });
        }
        // The returned view is the inflated layout with its adapter and listener already set,
        // which is the view the fragment manager places into container.
        return rootView;
    }
}
