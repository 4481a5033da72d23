/*
 * Cuts an MP3 into a ring in three ways: straight through the WavDataProcess singleton, from the
 * ringtone home's record screen, and by leaving the record screen while a song is still being
 * read. writeMp3 builds the test song from one repeated frame, and SongStore serves it as the
 * phone's only song through a content provider registered for the media store authority. Decoding
 * and saving report progress as Handler messages, which the tests collect and poll with
 * TestLooper.waitFor. The static SongStore.song must be set before the provider is queried.
 */
package com.soldaren.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.makering.RecordRingTest;
import com.soldaren.util.audioparser.CheapSoundFile;
import com.soldaren.wallpaper.ui.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MakeRingCutTest {

    /** 100 MPEG-1 Layer III frames, 128 kbps, 44100 Hz, stereo: 417 bytes each. */
    private static File writeMp3(File file) throws Exception {
        // Every frame is the same four header bytes followed by zeroes, so the file's length is
        // 100 × 417 = 41700 bytes.
        FileOutputStream out = new FileOutputStream(file);
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x00;
        for (int i = 0; i < 100; i++) {
            out.write(frame);
        }
        out.close();
        return file;
    }

    /** Cutting a local song: the chosen half of its frames is saved as the new ring. */
    @Test
    public void cutSavesSelectedFrames() throws Exception {
        Application app = RingtoneEntry.init();
        File song = writeMp3(new File(app.getFilesDir(), "song.mp3"));
        File ring = new File(app.getFilesDir(), "ring.mp3");
        // Collects each message's what code in order of arrival, so later waits can check which
        // stage has been reported.
        final List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what);
            }
        };

        WavDataProcess.getInstance().initWavDataFromLocalAudio2(song.getPath(), handler);
        // Decoding runs apart from the test thread and only signals the end through the handler,
        // so the duration is read only after MSG_DECODE_COMPLETE is seen.
        assertTrue(TestLooper.waitFor(() -> messages.contains(WavDataProcess.MSG_DECODE_COMPLETE)));
        // 100 frames of 1152 samples at 44100 Hz last 115200 / 44100 ≈ 2.612 s, which gives 2612.
        assertEquals(2612, WavDataProcess.getInstance().getProcessAudioDuration());

        // The rates are fractions of the whole song: 0.25 to 0.75 keeps frames 25 to 75 of 100,
        // the 50 checked below.
        WavDataProcess.getInstance().setBeginRate(0.25f);
        WavDataProcess.getInstance().setEndRate(0.75f);
        WavDataProcess.getInstance().saveRing(ring.getPath(), handler);
        assertTrue(TestLooper.waitFor(() -> messages.contains(WavDataProcess.MSG_SAVE_COMPLETE)));
        assertEquals(50, CheapSoundFile.create(ring.getPath(), null).getNumFrames());
    }

    /**
     * Leaving 剪辑 while the chosen song is still being read (here a pipe that nothing has written yet): the failure
     * that comes after the screen is gone shows nothing and crashes nothing.
     */
    @Test
    public void leavingWhileASongIsReadIsQuiet() throws Exception {
        Application app = RingtoneEntry.init();
        File song = writeMp3(new File(app.getFilesDir(), "song.mp3"));
        // Set before the provider is registered, because the provider instance reads this static
        // field on each query.
        SongStore.song = song.getPath();
        Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MakeRingActivity> controller = Robolectric.buildActivity(MakeRingActivity.class).setup();
        controller.get().findViewById(R.id.btn_type_edit).performClick();
        assertTrue(TestLooper.waitFor(() -> controller.get().findViewById(R.id.lv_choose_music_list) != null
                && ((ListView) controller.get().findViewById(R.id.lv_choose_music_list)).getCount() == 1));
        // The decoded song is swapped for a named pipe at the same path, so opening it for reading
        // blocks until some writer opens the pipe.
        assertTrue(song.delete());
        // Needs the mkfifo command on the host; the exit code 0 assert stops the test if the pipe
        // was not made.
        assertEquals(0, new ProcessBuilder("mkfifo", song.getPath()).start().waitFor());

        ListView songs = controller.get().findViewById(R.id.lv_choose_music_list);
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        // The screen is torn down while the decode thread is still blocked on the pipe.
        controller.pause().stop().destroy();
        // Opening and closing the pipe for writing unblocks the reader, which then finds no data
        // and fails after the screen is gone.
        new FileOutputStream(song).close();
        ((Thread) ReflectionHelpers.getField(WavDataProcess.getInstance(), "decodeThread")).join(10000);
        // Joining the decode thread for up to 10 s, then idling the main looper, runs every
        // message that the failed read posted, so any crash would surface here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void signOut() {
        // A new RecordRingTest is made only to run its signOut after each test of this class.
        new RecordRingTest().signOut();
    }

    /** The media store: the one song of the phone, the file {@link #song}. */
    public static class SongStore extends SetRingToneTest.MediaStoreProvider {
        static String song;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns come from the caller's projection, and addRow needs exactly as many values
            // as there are columns, so any query here must ask for five columns; the values fill
            // them in order.
            MatrixCursor songs = new MatrixCursor(projection);
            songs.addRow(new Object[]{"歌手", "song", 2612, "audio/mpeg", song});
            return songs;
        }
    }

    /**
     * Cutting a song of the phone from the ringtone home's record button (剪辑): the song is chosen, decoded and
     * saved under its name as a ring, which 上传 puts on the ring storage among the edited rings.
     */
    @Test
    public void cutSongIsSavedAndUploaded() throws Exception {
        Application app = RingtoneEntry.init();
        TestServer.start();
        SongStore.song = writeMp3(new File(app.getFilesDir(), "song.mp3")).getPath();
        Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingToneMelnodexActivity home = Robolectric.buildActivity(RingToneMelnodexActivity.class).setup().get();
        home.findViewById(R.id.btn_record).performClick();
        MakeRingActivity activity = Screens.openNext(home, MakeRingActivity.class);
        activity.findViewById(R.id.btn_type_edit).performClick();
        assertTrue(TestLooper.waitFor(() -> activity.findViewById(R.id.lv_choose_music_list) != null
                && ((ListView) activity.findViewById(R.id.lv_choose_music_list)).getCount() == 1));
        ListView songs = activity.findViewById(R.id.lv_choose_music_list);
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        assertTrue(TestLooper.waitFor(() -> activity.findViewById(R.id.btn_right) != null));

        activity.findViewById(R.id.btn_right).performClick();
        TestLooper.waitFor(() -> activity.findViewById(R.id.btn_save) != null);
        // The proposed ring name is "song", the second value of SongStore's row.
        assertEquals("song", ((EditText) activity.findViewById(R.id.et_save_ring_name)).getText().toString());
        activity.findViewById(R.id.btn_save).performClick();
        TextView instruction = activity.findViewById(R.id.tv_save_instraction);
        assertTrue(TestLooper.waitFor(() -> instruction.getText().toString().equals("铃声保存成功")));
        DDList made = ModMgr.getUserListMgr().getRingList("make_ring_list");
        // The newest made ring is read from the end of the "make_ring_list" list.
        MakeRingData ring = (MakeRingData) made.get(made.size() - 1);
        assertTrue(ring.localPath.endsWith("song.mp3"));

        URL stored = RecordRingTest.upload(activity, ring, R.id.chunyinyue, "edit-ring");
        // The bytes read back from the URL the upload returns must equal the saved local file
        // exactly.
        assertArrayEquals(Files.readAllBytes(new File(ring.localPath).toPath()), stored.openStream().readAllBytes());
    }
}
