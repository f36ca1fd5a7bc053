package com.britenor.musify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class StartTest extends AppTest {

    @Test
    public void startsOnSearchAndOpensTheLists() {
        assertTrue(shown() instanceof SearchFragment);
        assertTrue(new File("/data/data/com.britenor.musify/databases/Playlists.db").isFile());
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().getItem(4).isVisible());
        assertEquals("Music", ((TextView) nav.getHeaderView(0).findViewById(R.id.title)).getText().toString());

        select(R.id.genres);
        ListView lv = (ListView) shown().getView().findViewById(R.id.lv);
        assertEquals(25, lv.getAdapter().getCount());

        select(R.id.trending);
        lv = (ListView) shown().getView().findViewById(R.id.lv);
        assertEquals(169, lv.getAdapter().getCount());
        assertEquals("Anguilla", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());

        select(R.id.playlists);
        lv = (ListView) shown().getView().findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Top played", lv.getAdapter().getItem(0));
        assertEquals("Recently played", lv.getAdapter().getItem(1));
    }

    @Test
    public void aRecreatedActivityKeepsOneSearchScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        select(R.id.genres);
        select(R.id.search);
        assertTrue(shown() instanceof SearchFragment);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
