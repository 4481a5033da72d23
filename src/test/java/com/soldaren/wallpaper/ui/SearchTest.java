package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.search.SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * Search: the home title bar opens the search screen, which shows the server's hot words.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void homeSearchBoxOpensSearchWithHotWords() throws Exception {
        MainActivity main = Screens.openMain();
        Screens.waitFor(() -> main.findViewById(R.id.search_ll) != null, 5);

        main.findViewById(R.id.search_ll).performClick();
        SearchActivity search = Screens.openNext(main, SearchActivity.class);

        RecyclerView hotwords = search.findViewById(R.id.hotword_rv);
        assertTrue("hot words arrive from the server",
                Screens.waitFor(() -> hotwords.getAdapter() != null && hotwords.getAdapter().getItemCount() > 0, 20));
    }
}
