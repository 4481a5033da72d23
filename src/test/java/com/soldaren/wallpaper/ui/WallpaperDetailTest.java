/*
 * Drives the wallpaper detail screen against the local content server, starting from the real home
 * screen. openFirstPicture is the shared entry point: it opens the wallpaper tab, waits for the
 * server's pictures, clicks the first one, and waits until the detail's loading status reaches
 * LOAD_FINISHED. Only after that do the tests touch the detail buttons. Results are read from
 * several places: the detail's mPicData, the WallpaperListManager lists, the files written to
 * storage, the wallpaper shadow, and the toasts and popups that Robolectric records. The admin
 * test checks its admin sign-in with a direct DataManager login, and every test leaves the app
 * logged out.
 */
package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.list.UserWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.category.CategoryListV2Activity;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.search.SearchActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.ShadowWallpaperManagerSdk35;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import contentserver.ContentServer;

/**
 * Wallpaper detail: a picture of the wallpaper tab opens its detail screen; once loaded, the favourite button
 * puts it into the user's picture list and saves the picture file to the user's picture folder, and the
 * one-click button sets it as the wallpaper. A praise there is counted by the server, whose count the detail shows;
 * an admin's long press adds the picture to a category's list. A server video of the 动态壁纸 tab, not yet on the
 * phone, opens its detail, whose 下载 fetches it from the server. The pan slider leaves a picture narrower than the
 * screen where it is, and its thumb looks released once let go.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once per class, so a praise or a category change made here stays on
        // the server for the later tests.
        ContentServer.start();
    }

    /** The app's singletons keep a logged-in user from one test to the next. */
    @After
    public void asGuest() {
        WallpaperLoginUtils.getInstance().logout();
    }

    @Test
    public void pictureOpensDetailFavouritesSavesAndSetsWallpaper() throws Exception {
        // the user has allowed storage, which saving a favourite asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Screens.openMain();
        WallpaperActivity detail = openFirstPicture(main);
        // For a picture, mPicData is a WallpaperData. The video test casts the same field to
        // VideoData.
        WallpaperData shown = (WallpaperData) detail.mPicData;

        // 相似 opens the panel of similar pictures, searched by the picture's name
        detail.findViewById(R.id.btn_similar_pic).performClick();
        // The similar panel is a PopupWindow, so it is read through the application shadow's
        // latest popup and not through the activity's views.
        PopupWindow similar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView similarList = similar.getContentView().findViewById(R.id.similar_image_listview);
        // The list count starts at zero and only grows once the server's search by name has
        // answered.
        assertTrue("similar pictures arrive", Screens.waitFor(() -> similarList.getAdapter().getCount() > 0, 20));
        // The panel is closed before the favourite and set buttons are used.
        similar.dismiss();

        // The list under this id is cast to UserWallpaperList. Its size before the click is the
        // baseline for the favourite.
        UserWallpaperList favourites = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(999999999);
        int before = favourites.getListSize();
        detail.findViewById(R.id.btn_favorate).performClick();
        // The wait's result is ignored here. The assertEquals that follows reports the real size
        // if the list never grew.
        Screens.waitFor(() -> favourites.getListSize() == before + 1, 5);
        assertEquals("favourite puts the picture in the user's list", before + 1, favourites.getListSize());
        // The target path is derived from the picture's url, so it can be checked before the file
        // exists.
        File saved = new File(CommonUtils.getImageStoragePath(shown.url));
        assertTrue("in the user's picture folder on the shared storage: " + saved, saved.isAbsolute()
                && saved.getParent().endsWith("/soldaren/Wallpaper/我的图片"));
        // File.length() returns 0 for a missing file, so this check covers both the file not being
        // written yet and it being empty.
        assertTrue("favourite saves the picture file", Screens.waitFor(() -> saved.length() > 0, 5));

        // Shadow.extract returns the custom wallpaper shadow, which keeps the bitmap the app sets,
        // so the test can inspect that bitmap.
        ShadowWallpaperManagerSdk35 wallpaper = Shadow.extract(WallpaperManager.getInstance(detail));
        detail.findViewById(R.id.btn_one_click_set).performClick();
        assertTrue("one click sets the picture as the wallpaper",
                Screens.waitFor(() -> favourites.getCurrentWallpaperID() == shown.getDataid(), 10));
        assertTrue(wallpaper.bitmap != null && wallpaper.bitmap.getWidth() > 0);
        // Setting the wallpaper also leaves a non-empty file at the path from getImageFilePath,
        // which is separate from the favourite's storage path.
        assertTrue(new File(CommonUtils.getImageFilePath(shown.url)).length() > 0);
    }

    @Test
    public void aPraiseInTheDetailIsCountedAndShownWhenThePictureOpensAgain() throws Exception {
        MainActivity main = Screens.openMain();
        WallpaperActivity detail = openFirstPicture(main);
        WallpaperData shown = (WallpaperData) detail.mPicData;
        // The count the detail first showed is the baseline for the count shown after the picture
        // opens again.
        int before = shown.praisenum;
        detail.findViewById(R.id.praise_ll).performClick();
        // The first detail is closed, so the next opening loads the picture afresh from the
        // server's data.
        detail.finish();

        // found again by a search, the picture's detail shows the server's count
        main.findViewById(R.id.search_ll).performClick();
        SearchActivity search = Screens.openNext(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.title_search_et)).setText(shown.getName());
        search.findViewById(R.id.title_search_tv).performClick();
        View[] found = new View[1];
        assertTrue("the search finds the picture", Screens.waitFor(() -> {
            found[0] = Screens.withText(search.findViewById(R.id.image_rv), shown.getName());
            return found[0] != null;
        }, 20));
        // The parent walk climbs from the name's text to the clickable result cell.
        while (!found[0].isClickable()) {
            found[0] = (View) found[0].getParent();
        }
        found[0].performClick();
        WallpaperActivity again = Screens.openNext(search, WallpaperActivity.class);
        TextView praise = again.findViewById(R.id.praise_num_tv);
        // contentEquals compares the CharSequence text directly. For example, a praisenum of 5
        // before the praise must show as "6".
        assertTrue("one praise more", Screens.waitFor(() -> String.valueOf(before + 1).contentEquals(praise.getText()), 20));
    }

    @Test
    public void anAdminAddsAPictureToACategoryListAndFindsItThere() throws Exception {
        UserData admin = new UserData();
        admin.setUtoken("token-admin");
        admin.setName("管理员");
        admin.setFrom("qq");
        // The long press below only offers the add dialog to an admin, so the test checks that the
        // server marks this token as one.
        assertEquals("the server's data mark this user an admin",
                1, AppDepend.Ins.provideDataManager().userLogin(admin).execute().getData().getAdmin());
        MainActivity main = Screens.openMain();
        WallpaperActivity detail = openFirstPicture(main);
        WallpaperData shown = (WallpaperData) detail.mPicData;
        // The picture must not already be in category 12, so that finding it there later shows the
        // add took effect.
        assertTrue(shown.category != 12);

        // an admin's long press on 一键设置 adds the picture to a list: the category 12 (动漫 on this server)
        detail.findViewById(R.id.btn_one_click_set).performLongClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The dialog is filled with the picture's current name.
        assertEquals(shown.getName(), ((EditText) dialog.findViewById(R.id.name_et)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.category_spinner)).setSelection(2);
        dialog.findViewById(R.id.confirm_tv).performClick();
        assertTrue("the server adds it (edit_name)", Screens.waitFor(() -> ShadowToast.getLatestToast() != null
                && Screens.textsOf(ShadowToast.getLatestToast().getView()).contains("添加成功(0)"), 10));
        detail.finish();

        // The category icon sits in the current tab page's view and not in the activity's own
        // layout.
        main.getCurrentPage().getInstance().getView().findViewById(R.id.tab_category_iv).performClick();
        CategoryActivity categories = Screens.openNext(main, CategoryActivity.class);
        RecyclerView grid = categories.findViewById(R.id.category_gridview);
        assertTrue(Screens.waitFor(() -> Screens.withText(grid, "动漫") != null, 20));
        // The cell is found again after the wait, because the polling lambda does not keep the
        // view it matched.
        View cell = Screens.withText(grid, "动漫");
        while (!cell.isClickable()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // The category list is checked through all the text in its window, so any row that shows
        // the name counts.
        CategoryListV2Activity category = Screens.openNext(categories, CategoryListV2Activity.class);
        assertTrue("the category lists the picture", Screens.waitFor(
                () -> Screens.withText(category.getWindow().getDecorView(), shown.getName()) != null, 20));
    }

    @Test
    public void dragAndReleaseOfThePanSliderLeavesANarrowPictureCentredAndTheThumbReleased() throws Exception {
        MainActivity main = Screens.openMain();
        WallpaperActivity detail = openFirstPicture(main);
        HorizontalSlider slider = detail.findViewById(R.id.horizontal_slider_view);
        // The slider is visible even though there is nothing to pan.
        assertEquals(View.VISIBLE, slider.getVisibility());
        // the server's pictures are narrower than the screen, so the pan slider has nothing to pan
        ViewGroup pages = detail.findViewById(R.id.image_slider_view);
        ImageView picture = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The page whose left edge is at 0 is the one on screen. If several match, the last
            // child checked wins.
            if (pages.getChildAt(i) instanceof ImageView && pages.getChildAt(i).getLeft() == 0) {
                picture = (ImageView) pages.getChildAt(i);
            }
        }
        float[] before = new float[9];
        // The picture's image matrix before the drag is the reference for its position.
        picture.getImageMatrix().getValues(before);

        // The slider's second child is the draggable thumb.
        ImageView thumb = (ImageView) slider.getChildAt(1);
        // A drag of 40 pixels to the right at the same height: down at x 20, a move to x 60 and an
        // up at x 60, with event times 0, 100 and 200.
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 60, 20, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 60, 20, 0));

        float[] after = new float[9];
        picture.getImageMatrix().getValues(after);
        // All nine matrix values must match within 0.5, so neither the scale nor the translation
        // changed.
        assertArrayEquals("the picture stays where it was", before, after, 0.5f);
        assertEquals("the thumb looks released", R.drawable.wallpaperdd_horizontal_slider_normal,
                shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    /** The wallpaper tab's first picture, opened and loaded in its detail. */
    private static WallpaperActivity openFirstPicture(MainActivity main) throws Exception {
        // The wallpaper tab is selected first, so that the current page is the picture list.
        main.findViewById(R.id.category_rl).performClick();
        View[] picture = new View[1];
        assertTrue("pictures arrive from the server", Screens.waitFor(() -> {
            View tabView = main.getCurrentPage().getInstance().getView();
            // The tab's view can be null until the page has been created, so the lookup treats
            // that as "not yet" and keeps polling.
            RecyclerView list = tabView == null ? null : tabView.findViewById(R.id.list_rv);
            // The loop stops at the first row that has an image view, which is the first picture
            // shown.
            for (int i = 0; list != null && i < list.getChildCount() && picture[0] == null; i++) {
                picture[0] = list.getChildAt(i).findViewById(R.id.image_iv);
            }
            return picture[0] != null;
        }, 20));

        picture[0].performClick();
        WallpaperActivity detail = Screens.openNext(main, WallpaperActivity.class);
        // The action panel is visible as soon as the detail opens, before the picture has loaded.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.wallpaper_action_panel).getVisibility());
        assertTrue("the picture loads", Screens.waitFor(
                () -> detail.mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED, 20));
        return detail;
    }

    @Test
    public void aServerVideoOfTheLiveTabOpensItsDetailAndDownloads() throws Exception {
        // Downloading the video writes to shared storage, so both storage permissions are granted
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Screens.openMain();
        View[] video = new View[1];
        assertTrue("the 动态壁纸 tab lists the server's videos", Screens.waitFor(
                () -> (video[0] = Screens.withText(main.getCurrentPage().getInstance().getView(), "海浪")) != null, 20));
        while (!video[0].isClickable()) {
            video[0] = (View) video[0].getParent();
        }
        video[0].performClick();
        WallpaperActivity detail = Screens.openNext(main, WallpaperActivity.class);
        VideoData shown = (VideoData) detail.mPicData;
        assertEquals("海浪", shown.getName());
        // A file absent before the download proves that the bytes come from this download.
        assertFalse("not on the phone yet", new File(shown.path).exists());

        // on mobile data 下载 asks first; 继续下载 fetches the video to its path on the phone
        detail.findViewById(R.id.download_fl).performClick();
        // The dialog's button is found by its text anywhere in the dialog's window.
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载").performClick();
        assertTrue(Screens.waitFor(() -> ShadowToast.getLatestToast() != null && Screens.textsOf(
                ShadowToast.getLatestToast().getView()).contains("视频下载完成"), 20));
        // The downloaded file must have exactly this byte length.
        assertEquals(1879, new File(shown.path).length());
    }
}
