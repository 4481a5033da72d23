/*
 * Opens VideoEditActivity through the video template component for a 2048-byte placeholder clip
 * whose playback and metadata are faked in Robolectric's shadows. It then saves the clip through
 * the resolution popup. The test passes once exactly one clip_*.mp4 file of 2048 bytes appears in
 * the configured record folder.
 */
package com.soldaren.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.PopupWindow;

import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.TestLooper;
import com.soldaren.template.ui.aetemp.VideoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoEditJobTest {

    /** A local video opens in the edit screen; saving at a chosen resolution writes the edited video. */
    @Test
    public void editedVideoIsSavedToTheRecordFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // Both shadow registries are keyed by data source, so this one value makes the player and
        // the metadata retriever answer for this path.
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // A duration of 8000 ms with no preparation delay, matching the duration metadata below.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTemplateComponent.Ins.service().startVideoEditActivity(host, 3, 12, video.getAbsolutePath(), "clip");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), started.getComponent().getClassName());

        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();
        // Checks that the screen accepted the clip and stayed open.
        assertFalse(edit.isFinishing());
        // the pad starts 300 ms after the player is prepared
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Read before the save, so the poll below scans the same folder the config names.
        String recordDir = com.soldaren.template.App.getConfig().config().getVideoEditRecordDir();
        edit.findViewById(R.id.save_tv).performClick();
        assertTrue("resolution picker shown",
                TestLooper.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        // The latest popup after the save tap is taken to be the resolution picker, and its save
        // button confirms the choice as it stands.
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.save_btn).performClick();

        assertTrue("edited video written", TestLooper.waitFor(() -> {
            // listFiles returns null while the folder does not exist, which the check treats as
            // not written yet.
            File[] files = new File(recordDir).listFiles((dir, name) -> name.startsWith("clip_") && name.endsWith(".mp4"));
            // Exactly one match with the source's 2048-byte length is required, so a leftover clip
            // from another run or a partly written file keeps the wait going.
            return files != null && files.length == 1 && files[0].length() == 2048;
        }));
    }
}
