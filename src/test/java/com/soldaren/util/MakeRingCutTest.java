package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.util.audioparser.CheapSoundFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MakeRingCutTest {

    /** 100 MPEG-1 Layer III frames, 128 kbps, 44100 Hz, stereo: 417 bytes each. */
    private static File writeMp3(File file) throws Exception {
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
        final List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what);
            }
        };

        WavDataProcess.getInstance().initWavDataFromLocalAudio2(song.getPath(), handler);
        assertTrue(TestLooper.waitFor(() -> messages.contains(WavDataProcess.MSG_DECODE_COMPLETE)));
        assertEquals(2612, WavDataProcess.getInstance().getProcessAudioDuration());

        WavDataProcess.getInstance().setBeginRate(0.25f);
        WavDataProcess.getInstance().setEndRate(0.75f);
        WavDataProcess.getInstance().saveRing(ring.getPath(), handler);
        assertTrue(TestLooper.waitFor(() -> messages.contains(WavDataProcess.MSG_SAVE_COMPLETE)));
        assertEquals(50, CheapSoundFile.create(ring.getPath(), null).getNumFrames());
    }
}
