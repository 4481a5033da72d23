/*
 * Drives the ringtone home screen and the artist list against TestServer, which is started once
 * for the class, and checks three things: the category grid, the intent an artist click sends, and
 * the artist-rings screen after it is recreated. Each test calls RingtoneEntry.init and builds a
 * fresh home activity. The two artist tests share secondArtistClicked, which loads the hot list,
 * clicks its second entry and returns the intent Robolectric's shadow recorded, so those tests
 * only inspect or launch that intent.
 */
package com.soldaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldaren.App;
import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.mod.list.ArtistList;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.home.ArtistRingActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class CategoryArtistTest {

    /**
     * Runs once before any test, so every data load in the class is answered by the local server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** The category tab of the ringtone home shows the server's categories in its grid. */
    @Test
    public void categoryTabShowsCategories() throws Exception {
        RingtoneEntry.init();
        RingToneMelnodexActivity activity = Robolectric.buildActivity(RingToneMelnodexActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.buttonCategory)).performClick();
        GridView grid = activity.findViewById(R.id.categoryGridView);
        // waitFor polls until the adapter holds the server's three categories; asserting its
        // result fails the test if they never arrive, rather than reading an empty grid.
        assertTrue(TestLooper.waitFor(() -> grid.getAdapter().getCount() == 3));
        // getView with a null convertView inflates a fresh row for position 0, so the name comes
        // from the adapter's binding without the grid being laid out.
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.category_item_name);
        assertEquals("流行金曲", name.getText().toString());
    }

    /** The hot artist list loads from the server, and a click on an artist opens that artist's rings. */
    @Test
    public void artistClickOpensArtistRings() throws Exception {
        Intent started = secondArtistClicked();
        assertEquals(ArtistRingActivity.class.getName(), started.getComponent().getClassName());
        // The artist travels as a key under "parakey", not in the intent itself; App.getPara looks
        // the ArtistData up by that key.
        assertEquals("钢琴师", ((ArtistData) App.getPara(started.getStringExtra("parakey"))).name);
    }

    /** The artist's rings screen, recreated by a rotation, shows one ring list, the restored one with its list. */
    @Test
    public void artistRingsKeepOneListWhenRecreated() throws Exception {
        Intent started = secondArtistClicked();
        ActivityController<ArtistRingActivity> artist = Robolectric.buildActivity(ArtistRingActivity.class, started).setup();
        // recreate runs the destroy and create cycle of a rotation, handing the saved state to the
        // new instance; a restored fragment added a second time would show up in the count below.
        artist.recreate();
        List<Fragment> lists = artist.get().getSupportFragmentManager().getFragments();
        assertEquals(1, lists.size());
        // A non-empty list id shows that the restored fragment kept the list it was bound to.
        assertTrue(((DDListFragment) lists.get(0)).getCurListId().length() > 0);
    }

    /** The hot artist list loaded from the server, a click on its second artist: the intent it starts. */
    private static Intent secondArtistClicked() throws Exception {
        RingtoneEntry.init();
        RingToneMelnodexActivity activity = Robolectric.buildActivity(RingToneMelnodexActivity.class).setup().get();
        ArtistList list = new ArtistList("artist");
        list.retrieveData();
        // retrieveData answers asynchronously, so the list is polled until it holds the server's
        // two artists; a click before that would find no second entry.
        assertTrue(TestLooper.waitFor(() -> list.size() == 2));

        ListClickListener.ArtistClickListener listener = new ListClickListener.ArtistClickListener(activity);
        listener.setList(list);
        // Position 1 is the second artist; the parent and row views are null, so the listener has
        // only its own list and the position to go on.
        listener.onItemClick(null, null, 1, 1);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call of this
        // helper reads the start caused by its own click.
        return shadowOf(activity).getNextStartedActivity();
    }
}
