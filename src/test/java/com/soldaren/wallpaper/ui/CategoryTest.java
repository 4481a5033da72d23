package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * Browsing: the wallpaper tab lists pictures from the server, and its category button opens the categories with
 * their update counts.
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
}
