package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.search.SearchActivity;
import com.soldaren.wallpaper.ui.search.SearchImageAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * Search: the home title bar opens the search screen, which shows the server's hot words; a search lists the
 * videos found in the result's video section, and a video found, not yet on the phone, opens its detail.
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

    @Test
    public void aVideoFoundBySearchShowsInTheVideoSectionAndOpensItsDetail() throws Exception {
        MainActivity main = Screens.openMain();
        Screens.waitFor(() -> main.findViewById(R.id.search_ll) != null, 5);
        main.findViewById(R.id.search_ll).performClick();
        SearchActivity search = Screens.openNext(main, SearchActivity.class);

        // 流星雨 names only a video: the search sends res=VIDEO for the video section, res=PIC for the pictures
        ((EditText) search.findViewById(R.id.title_search_et)).setText("流星雨");
        search.findViewById(R.id.title_search_tv).performClick();
        RecyclerView[] results = new RecyclerView[1];
        assertTrue("the video section lists the video", Screens.waitFor(() -> {
            results[0] = search.findViewById(R.id.image_rv);
            return results[0] != null && results[0].getAdapter() != null
                    && ((SearchImageAdapter) results[0].getAdapter()).getCurLiveWallpaperSize() == 1;
        }, 20));
        assertEquals(0, ((SearchImageAdapter) results[0].getAdapter()).getCurImageSize());

        View video = Screens.withText(results[0], "流星雨");
        while (!video.isClickable()) {
            video = (View) video.getParent();
        }
        video.performClick();
        WallpaperActivity detail = Screens.openNext(search, WallpaperActivity.class);
        assertTrue(Screens.textsOf(detail.getWindow().getDecorView()).contains("流星雨"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.download_fl).getVisibility());
    }
}
