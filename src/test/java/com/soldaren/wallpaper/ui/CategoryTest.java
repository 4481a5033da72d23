package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.CategoryListV2Adapter;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.category.CategoryListActivity;
import com.soldaren.wallpaper.ui.category.CategoryListV2Activity;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.BannerGallery.GalleryListData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import contentserver.ContentServer;

/**
 * Browsing: the wallpaper tab lists pictures from the server under the server's banner, which opens an album (one
 * list of its pictures, also when the phone turns), and
 * its category button opens the categories with their update counts; a category with videos sorts its pictures by
 * the switch above them; the 套图 tab lists albums under its own label tabs (最热 the most viewed first, 最新 the
 * newest) and opens an album's pictures. Lists and searches the app sends at once (as its tabs do at the start) each
 * come back whole, as they do one by one.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void wallpaperTabListsPicturesAndOpensCategories() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.category_rl).performClick();
        assertTrue(main.findViewById(R.id.category_rl).isSelected());

        assertTrue("pictures arrive from the server", Screens.waitFor(() -> {
            View tabView = main.getCurrentPage().getInstance().getView();
            RecyclerView list = tabView == null ? null : tabView.findViewById(R.id.list_rv);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }, 20));

        main.getCurrentPage().getInstance().getView().findViewById(R.id.tab_category_iv).performClick();
        CategoryActivity categories = Screens.openNext(main, CategoryActivity.class);
        RecyclerView grid = categories.findViewById(R.id.category_gridview);
        assertTrue("categories arrive from the server",
                Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 20));
        // each category shows the server's update count (update_num)
        assertTrue(Screens.waitFor(() -> Screens.textsOf(grid).contains("更新：2"), 5));
    }

    @Test
    public void bannerAboveTheHotPicturesShowsTheServersBannersAndOpensAnAlbum() throws Exception {
        MainActivity main = Screens.openMain();
        ViewGroup banner = banner(main);
        Gallery gallery = (Gallery) banner.getChildAt(0);
        int at = gallery.getSelectedItemPosition();
        GalleryListData first = (GalleryListData) gallery.getItemAtPosition(at);
        GalleryListData second = (GalleryListData) gallery.getItemAtPosition(at + 1);
        assertEquals("风景套图|萌宠套图", first.title + "|" + second.title);
        assertEquals(first.banner_pic_url, gallery.getSelectedView().findViewById(R.id.banner_gallery_image).getTag());
        assertEquals("one dot a banner", 2, ((ViewGroup) banner.getChildAt(1)).getChildCount());

        // a tap on the banner opens its album's pictures
        gallery.performItemClick(gallery.getSelectedView(), at, gallery.getItemIdAtPosition(at));
        CategoryListActivity album = Screens.openNext(main, CategoryListActivity.class);
        View root = album.getWindow().getDecorView();
        assertTrue("the album's pictures", Screens.waitFor(() -> Screens.withText(root, "星空") != null
                && Screens.withText(root, "海边日落") != null, 20));
    }

    @Test
    public void anAlbumStillShowsOneListOfItsPicturesWhenThePhoneTurns() throws Exception {
        MainActivity main = Screens.openMain();
        Gallery gallery = (Gallery) banner(main).getChildAt(0);
        int at = gallery.getSelectedItemPosition();
        gallery.performItemClick(gallery.getSelectedView(), at, gallery.getItemIdAtPosition(at));
        ActivityController<CategoryListActivity> album = Robolectric.buildActivity(CategoryListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        View shown = album.get().getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.withText(shown, "星空") != null, 20));

        // turned, the screen is made anew from its saved state
        album.recreate();
        ViewGroup content = album.get().findViewById(R.id.content_fl);
        assertTrue(Screens.waitFor(() -> Screens.withText(content, "星空") != null, 20));
        assertEquals("one list of the album's pictures", 1, content.getChildCount());
    }

    @Test
    public void theWallpaperTabShowsOnceWhenThePhoneTurns() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.category_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.get().getCurrentPage().getInstance().isVisible(), 5));

        // turned, the screen is made anew from its saved state while its tabs live on
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().findViewById(R.id.category_rl).isSelected());
        ViewGroup content = main.get().findViewById(R.id.content_fl);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals("one tab shown", 1, shown);
    }

    @Test
    public void categorySortSwitchChangesThePictureOrder() throws Exception {
        CategoryListV2Activity category = openLandscape();
        View root = category.getWindow().getDecorView();

        // 风景 has videos, so its pictures come under a title with the sort switch, newest first
        assertTrue(Screens.waitFor(() -> Screens.withText(root, "最新") != null && Screens.withText(root, "麦田") != null, 20));
        TextView sort = (TextView) Screens.withText(root, "最新");
        assertEquals("麦田", firstPicture(category));
        sort.performClick();
        assertEquals("最热", sort.getText().toString());
        assertTrue("the most downloaded picture leads", Screens.waitFor(() -> "峡谷".equals(firstPicture(category)), 20));
    }

    @Test
    public void aCategoryGridIsToldOfEachRowThatTheSortSwitchOrAPageAdds() throws Exception {
        CategoryListV2Activity category = openLandscape();
        View root = category.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.withText(root, "最新") != null && Screens.withText(root, "麦田") != null, 20));
        RecyclerView.Adapter<?> adapter = ((RecyclerView) category.findViewById(R.id.image_rv)).getAdapter();
        // the rows the grid has been told of, counted as RecyclerView counts them
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told[0] -= itemCount;
            }
        });

        // 最热, and back to 最新 before the 最热 pictures arrive
        TextView sort = (TextView) Screens.withText(root, "最新");
        sort.performClick();
        sort.performClick();
        assertEquals(adapter.getItemCount(), told[0]);
        // 最热 again, whose first page then arrives with an ad among its pictures
        sort.performClick();
        assertTrue(Screens.waitFor(() -> "峡谷".equals(firstPicture(category)), 20));
        assertEquals(adapter.getItemCount(), told[0]);
    }

    @Test
    public void aCategoryWithoutVideosCountsEachPictureBesideItsAds() {
        CategoryListV2Adapter adapter = new CategoryListV2Adapter(Robolectric.buildActivity(Activity.class).get(), "萌宠", null, null);
        adapter.setCurImageSize(20);
        int pictures = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // the first cell is a picture, the ads come after it
            if (adapter.getItemViewType(i) == adapter.getItemViewType(0)) {
                pictures++;
            }
        }
        assertEquals(20, pictures);
    }

    @Test
    public void albumTabListsAlbumsAndOpensOne() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.category_rl).performClick();
        assertTrue(Screens.waitFor(() -> Screens.withText(main.getCurrentPage().getInstance().getView(), "套图") != null, 5));
        View home = main.getCurrentPage().getInstance().getView();
        clickable(Screens.withText(home, "套图")).performClick();

        // the group's own tabs (最热, 最新) above the server's albums
        assertTrue(Screens.waitFor(() -> Screens.withText(home, "四张风景壁纸") != null, 20));
        View labels = home.findViewById(R.id.top_labels_view);
        assertTrue(Screens.waitFor(() -> Screens.withText(labels, "最新") != null, 5));
        assertTrue(Screens.withText(labels, "最热").isSelected());
        // 最热 puts the most viewed album first, 最新 the newest
        assertTrue(firstInList(home, "四张风景壁纸"));
        Screens.withText(labels, "最新").performClick();
        assertTrue(Screens.waitFor(() -> Screens.withText(labels, "最新").isSelected() && firstInList(home, "猫和狗"), 20));

        clickable(Screens.withText(home, "猫和狗")).performClick();
        assertTrue(Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null, 20));
        WallpaperActivity album = Screens.openNext(main, WallpaperActivity.class);
        assertTrue("the album's first picture of two",
                Screens.waitFor(() -> Screens.textsOf(album.getWindow().getDecorView()).contains("猫咪(1/2)"), 20));
    }

    @Test
    public void listsAndSearchesSentTogetherComeBackWhole() throws Exception {
        DataManager api = AppDepend.Ins.provideDataManager();
        List<Callable<String>> requests = new ArrayList<>();
        for (int list : new int[] {0, 1, 3, 5, 10, 11, 12, 106}) {
            WallpaperList.EResType res = list == 106 ? WallpaperList.EResType.RES_VIDEO : WallpaperList.EResType.RES_IMAGE;
            requests.add(() -> new String(api.getWallpaperList(list, WallpaperList.ESortType.SORT_NO_USE, 0, 30, res, "")
                    .execute().getData(), StandardCharsets.UTF_8));
        }
        for (String word : new String[] {"风景", "夜景", "花", "萌宠"}) {
            requests.add(() -> new String(api.searchWallpaper(word, 0, 30, "", "all").execute().getData(), StandardCharsets.UTF_8));
        }
        // ten rounds of them sent at once, the first a fresh server gets as at the app's start; then each alone
        List<Callable<String>> rounds = new ArrayList<>();
        for (int round = 0; round < 10; round++) {
            rounds.addAll(requests);
        }
        ExecutorService pool = Executors.newFixedThreadPool(rounds.size());
        try {
            List<Future<String>> together = pool.invokeAll(rounds);
            List<String> alone = new ArrayList<>();
            for (Callable<String> request : requests) {
                alone.add(request.call());
            }
            for (int i = 0; i < together.size(); i++) {
                int n = requests.size();
                assertEquals("request " + i % n + " of round " + i / n, alone.get(i % n), together.get(i).get());
            }
        } finally {
            pool.shutdown();
        }
    }

    /** Whether the shown text stands in the first cell of its list. */
    private static boolean firstInList(View root, String text) {
        for (View v = Screens.withText(root, text); v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof RecyclerView) {
                return ((RecyclerView) v.getParent()).getChildAdapterPosition(v) == 0;
            }
        }
        return false;
    }

    /** From the wallpaper tab's categories, the category 风景. */
    private static CategoryListV2Activity openLandscape() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.category_rl).performClick();
        Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5);
        main.getCurrentPage().getInstance().getView().findViewById(R.id.tab_category_iv).performClick();
        CategoryActivity categories = Screens.openNext(main, CategoryActivity.class);
        RecyclerView grid = categories.findViewById(R.id.category_gridview);
        assertTrue(Screens.waitFor(() -> Screens.withText(grid, "风景") != null, 20));
        clickable(Screens.withText(grid, "风景")).performClick();
        CategoryListV2Activity category = Screens.openNext(categories, CategoryListV2Activity.class);
        return category;
    }

    private static String firstPicture(CategoryListV2Activity category) {
        RecyclerView images = category.findViewById(R.id.image_rv);
        // after the videos' title, the videos, their load-more row and the pictures' title
        int first = ((CategoryListV2Adapter) images.getAdapter()).getCurLiveWallpaperSize() + 3;
        View cell = images.getLayoutManager().findViewByPosition(first);
        return cell == null ? null : String.valueOf(((TextView) cell.findViewById(R.id.title_tv)).getText());
    }

    private static View clickable(View view) {
        assertNotNull(view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The wallpaper tab's banner, once the server's banners are in it. */
    private static ViewGroup banner(MainActivity main) throws Exception {
        main.findViewById(R.id.category_rl).performClick();
        ViewGroup[] banner = new ViewGroup[1];
        assertTrue("the banner arrives from the server", Screens.waitFor(() -> {
            View tabView = main.getCurrentPage().getInstance().getView();
            banner[0] = tabView == null ? null : tabView.findViewById(R.id.recommend_adv_panel);
            return banner[0] != null && banner[0].getChildCount() > 0;
        }, 20));
        return banner[0];
    }
}
