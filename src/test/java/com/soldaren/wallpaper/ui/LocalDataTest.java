/*
 * Builds the test's media on Robolectric's storage before any screen opens: a media store image
 * row whose DATA path gets a real JPEG written to it, and a file of zero bytes under the
 * short-video cache folder. It then drives the UI through the Screens helpers, which idle the main
 * looper between steps, so each check waits for the scan's result instead of reading the list at
 * once. The content server is started once for the class.
 */
package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalFolderFragment;
import com.soldaren.wallpaper.ui.local.ScanLocalDataTask;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import contentserver.ContentServer;

/**
 * Local pictures and videos: the user page opens the local list, which scans the media store and the short-video
 * cache folders, shows the picture and the video it finds, and opens the picture in the detail screen; its 文件夹 tab
 * shows their folders with the app's own, several on one screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /**
     * Runs once before the class's test, so the screens opened below are driven against this
     * content server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void userPageListsLocalPicturesAndVideosAndOpensOne() throws Exception {
        // Granting both storage permissions on the shadow application lets code that checks them
        // go ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a picture in the media store
        ContentValues values = new ContentValues();
        // The DATA path is not set here; it is queried back from the inserted row below, and the
        // picture file is then written at that path.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "sea.jpg");
        values.put(MediaStore.Images.Media.WIDTH, 1080);
        values.put(MediaStore.Images.Media.HEIGHT, 1920);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String picturePath;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The query is for the single inserted row, so the first row's only column is its file
            // path.
            c.moveToFirst();
            picturePath = c.getString(0);
        }
        File picture = new File(picturePath);
        // The parent folders of the media path are made first so that ImageIO.write can open the
        // file there.
        picture.getParentFile().mkdirs();
        // A 54 by 96 image keeps the row's 1080 by 1920 shape: 54/96 and 1080/1920 are both
        // 0.5625.
        ImageIO.write(new BufferedImage(54, 96, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // a video in a short-video app's cache folder
        File video = new File(Environment.getExternalStorageDirectory(),
                ScanLocalDataTask.SHORT_VIDEO_PATH_KS + "/clip.mp4");
        video.getParentFile().mkdirs();
        // Nothing here reads the video's contents; only a file named clip.mp4 in the cache folder
        // matters.
        Files.write(video.toPath(), new byte[4096]);

        MainActivity main = Screens.openMain();
        main.findViewById(R.id.mycenter_rl).performClick();
        // The user page's view exists only after its fragment is created, so the test waits before
        // looking up the local data entry.
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));
        main.getCurrentPage().getInstance().getView().findViewById(R.id.localdata_rl).performClick();
        LocalDataActivity local = Screens.openNext(main, LocalDataActivity.class);

        RecyclerView list = local.findViewById(R.id.list_rv);
        // Both counts must be 2: the adapter may hold the items before the RecyclerView has laid
        // them out as children, and the loop below reads the children.
        assertTrue("the scan lists the picture and the video", Screens.waitFor(
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 20));
        assertEquals(View.GONE, local.findViewById(R.id.empty_prompt_rl).getVisibility());

        View pictureItem = null;
        int videos = 0;
        // Items are told apart by whether they hold video_detail_tv, so the test does not depend
        // on the order the scan lists them in; the picture's item is kept for the click at the
        // end.
        for (int i = 0; i < 2; i++) {
            View item = list.getChildAt(i);
            if (item.findViewById(R.id.video_detail_tv) != null) {
                videos++;
            } else {
                pictureItem = item;
            }
        }
        assertEquals("one video and one picture", 1, videos);
        Screens.withText(local.getWindow().getDecorView(), "文件夹").performClick();
        RecyclerView folders = null;
        // The folder list is found by scanning the attached fragments for a LocalFolderFragment;
        // if several match, the last one wins.
        for (Fragment f : local.getSupportFragmentManager().getFragments()) {
            folders = f instanceof LocalFolderFragment ? f.getView().findViewById(R.id.list_rv) : folders;
        }
        // A copy that is never reassigned is needed because the lambda below cannot capture the
        // reassigned folders variable.
        RecyclerView shown = folders;
        assertTrue("the app's own folders, the picture's and the video's, all on one screen", Screens.waitFor(
                () -> shown.getAdapter().getItemCount() > 2 && shown.getChildCount() == shown.getAdapter().getItemCount(), 5));
        pictureItem.performClick();
        WallpaperActivity detail = Screens.openNext(local, WallpaperActivity.class);
        // The detail screen's data must carry the same path the media store gave the row.
        assertEquals("the picture opens in the detail screen", picturePath, ((WallpaperData) detail.mPicData).localPath);
    }
}
