/*
 * Checks that BaseListFragment loads a paged MelnodexList into its RecyclerView, asks for the next
 * page once the load-more row is shown, and passes item clicks to onItemClick. NameList serves
 * pages from fixed strings. getListContent returns the current page's bytes, and parseContent
 * splits them on commas and advances the page. NameAdapter binds each name into a stock list row,
 * and NameListFragment wires the list and adapter into the shared list layout. Loading runs off
 * the main thread, so settle polls isRetrieving while idling the main looper, and layout sizes the
 * RecyclerView by hand so rows get bound.
 */
package com.soldaren.common.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.IOUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /** A list whose pages come as comma separated names; the first page says more follows. */
    public static class NameList extends MelnodexList<String> {
        final String[] pages;
        int page = 0;

        NameList(String... pages) {
            super(1);
            this.pages = pages;
        }

        @Override
        protected byte[] getListContent(boolean isForceRetrieve) {
            // Returns null once every page has been served.
            return page < pages.length ? pages[page].getBytes(StandardCharsets.UTF_8) : null;
        }

        @Override
        protected MyArrayList<String> parseContent(InputStream content) {
            MyArrayList<String> data = new MyArrayList<>();
            data.addAll(Arrays.asList(IOUtil.convertStreamToString(content).split(",")));
            // The page counter moves in parseContent, not in getListContent, so the next fetch
            // reads a new page only after a parse. With two pages, hasMore is true after the first
            // parse and false after the second.
            page++;
            data.hasMore = page < pages.length;
            return data;
        }
    }

    public static class NameAdapter extends CommonAdapter<String> {
        NameAdapter(android.app.Activity activity, NameList list) {
            super(activity, list, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(ViewHolder helper, String item, int position) {
            helper.setText(android.R.id.text1, item);
        }
    }

    public static class NameListFragment extends BaseListFragment<NameList, NameAdapter> {
        /**
         * Three names and then one: four items in all once both pages load.
         */
        NameList list = new NameList("风景,动漫,美女", "汽车");
        final List<Integer> clicked = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            // The shared list layout that the app's list screens include.
            return com.soldaren.wallpaper.R.layout.wallpaperdd_base_list;
        }

        @Override
        protected NameAdapter getAdapter() {
            // mActivity and mList are fields of BaseListFragment.
            return new NameAdapter(mActivity, mList);
        }

        @Override
        protected IAdapterNativeAd getAdapterNativeAd() {
            return null;
        }

        @Override
        protected NameList getList() {
            return list;
        }

        @Override
        protected boolean isCanRefresh() {
            return true;
        }

        @Override
        protected boolean isCanLoadMore() {
            return true;
        }

        @Override
        protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            clicked.add(position);
        }
    }

    private static void settle(NameList list) throws InterruptedException {
        // Polls up to 300 rounds of 10 ms, about three seconds, until the list stops retrieving.
        // The final idle runs callbacks posted when it finished.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (!list.isRetrieving()) {
                break;
            }
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void layout(RecyclerView rv) {
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView bind its visible rows, so
        // findViewHolderForAdapterPosition can find them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private static String text(RecyclerView rv, int position) {
        // Only valid after layout, since an unbound position has no view holder.
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        return ((TextView) vh.itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void loadsTheFirstPageShowsItAndLoadsMore() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NameListFragment fragment = new NameListFragment();
        // commitNow attaches the fragment at once, so its views exist and its first load has begun
        // before settle polls.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle(fragment.list);

        RecyclerView rv = fragment.mListRv;
        layout(rv);
        // Showing the load-more row after the first page asks the list for the next one.
        settle(fragment.list);
        layout(rv);

        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, fragment.mListLoadingPb.getVisibility());
        // Four names come from two pages, and hasMoreData is false because the second parse
        // cleared hasMore.
        assertEquals(4, fragment.list.getListSize());
        assertFalse(fragment.list.hasMoreData());
        assertEquals("风景", text(rv, 0));
        assertEquals("美女", text(rv, 2));
        assertEquals("汽车", text(rv, 3));

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the second row should report position 1 and nothing else.
        assertEquals(Arrays.asList(1), fragment.clicked);
    }
}
