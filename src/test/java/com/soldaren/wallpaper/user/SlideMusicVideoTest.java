/*
 * Drives the picture-to-video path with music: SlideRecordActivity gets two PNGs as
 * LocalDataActivity's result and starts SlidePreviewActivity, which opens
 * SlideSelectMusicActivity; a search there lists ringtones from TestServer, one is played and
 * chosen, and its download comes back to the preview. Each screen is built from the intent the
 * previous one started and each result is delivered through receiveResult, so the order of steps
 * is fixed. The ringtone component must be initialised and its play service bound before the music
 * screen opens, because that screen lists and plays through it. The test ends by recording and
 * checking that the service used the downloaded file.
 */
package com.soldaren.wallpaper.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.slidevideo.slide.SlidePreviewActivity;
import com.soldaren.slidevideo.slide.SlideRecordVideoService;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.MRingToneConfig;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.SlideSelectMusicActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 图片转视频配音乐: 选好图片后进入预览, 选择音乐页搜索铃声并选中一首, 下载后回到预览, 录制的视频带上这首音乐.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideMusicVideoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // TestServer answers the ringtone search and the music download.
        TestServer.start();
    }

    /**
     * Writes a 64x48 PNG of one colour and returns it as a local picture whose url and localPath
     * are both the file; no size is set.
     */
    private static WallpaperData picture(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WallpaperData data = new WallpaperData();
        data.url = file.getAbsolutePath();
        data.localPath = file.getAbsolutePath();
        return data;
    }

    @Test
    public void picturesWithChosenMusicAreRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 用户在以前的启动中已同意隐私协议: App 启动时初始化铃声组件(选择音乐页用它的列表)
        RingtoneComponent.Ins.init(app, new RingtoneAppConfig.Builder().setRingtoneConfig(new MRingToneConfig()).build());
        // 图片转视频先打开本地图片选择页, 选中的图片交给预览页
        SlideRecordActivity record = Robolectric.buildActivity(SlideRecordActivity.class).setup().get();
        // 主界面打开时绑定铃声播放服务, 选择音乐页的试听用它
        RingtoneComponent.Ins.service().bindPlayService(record);
        // Runs the main looper's pending work so what the record screen posted on start has
        // happened before its started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(LocalDataActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<WallpaperData> selected = new ArrayList<>();
        selected.add(picture(app.getFilesDir(), "slide1.png", 0xFFFF0000));
        selected.add(picture(app.getFilesDir(), "slide2.png", 0xFF0000FF));
        shadowOf(record).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key_select_datas", selected));
        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(SlidePreviewActivity.class.getName(), next.getComponent().getClassName());
        SlidePreviewActivity preview = Robolectric.buildActivity(SlidePreviewActivity.class, next).setup().get();
        View recordButton = preview.findViewById(com.soldaren.slidevideo.R.id.record_btn);
        // The record button turns enabled once the preview has loaded the pictures; it is kept for
        // the recording step at the end.
        assertTrue("pictures loaded", TestLooper.waitFor(recordButton::isEnabled));

        // 选择音乐: 搜索, 点一首试听, 再点"选择", 下载完回到预览
        preview.findViewById(com.soldaren.slidevideo.R.id.select_music_tv).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(SlideSelectMusicActivity.class.getName(), choose.intent.getComponent().getClassName());
        SlideSelectMusicActivity music = Robolectric.buildActivity(SlideSelectMusicActivity.class, choose.intent).setup().get();
        ((EditText) music.findViewById(R.id.title_search_et)).setText("海浪");
        music.findViewById(R.id.title_search_tv).performClick();
        ListView[] list = new ListView[1];
        // Done when the list has an adapter, has drawn rows past its headers, and counts at least
        // one item beyond headers and footers, that is one real search result.
        assertTrue("search results", TestLooper.waitFor(() -> {
            list[0] = music.findViewById(com.soldaren.ringtone.R.id.list_view);
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() > list[0].getHeaderViewsCount()
                    && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount() + list[0].getFooterViewsCount();
        }));
        // The first result's index is the header count, used both as child index and adapter
        // position; these match while the list shows from its top.
        int first = list[0].getHeaderViewsCount();
        list[0].performItemClick(list[0].getChildAt(first), first, list[0].getAdapter().getItemId(first));
        View[] select = new View[1];
        assertTrue("the played ring offers 选择", TestLooper.waitFor(() -> {
            // The 选择 button of the row only becomes visible after that ring has been clicked to
            // play.
            select[0] = list[0].getChildAt(first).findViewById(com.soldaren.ringtone.R.id.ring_item_button4);
            return select[0] != null && select[0].getVisibility() == View.VISIBLE;
        }));
        select[0].performClick();
        // The music screen finishes itself once the chosen ring is downloaded.
        assertTrue("music downloaded", TestLooper.waitFor(music::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        shadowOf(preview).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(music).getResultIntent());
        // The preview labels its music button with the chosen ring's title.
        assertEquals("海浪声", ((TextView) preview.findViewById(com.soldaren.slidevideo.R.id.select_music_tv)).getText().toString());

        // A one-slot array is the flag the receiver sets; it is registered before the click so the
        // encode-finish broadcast cannot be missed.
        final boolean[] finished = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = true;
            }
        }, new IntentFilter(SlideRecordVideoService.ACTION_ENCODE_FINISH));
        recordButton.performClick();
        assertTrue("recording finished", TestLooper.waitFor(() -> finished[0]));
        // The path the music screen handed back must be the one the record service used, and the
        // file must exist on disk.
        String musicPath = shadowOf(music).getResultIntent().getStringExtra(SlideSelectMusicActivity.KEY_MUSIC_PATH);
        assertEquals(musicPath, SlideRecordVideoService.Ins.getSlideRecordData().getMusicPath());
        assertTrue(new File(musicPath).isFile());
    }
}
