package com.soldaren.ui.makering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.soldaren.RingtoneEntry;
import com.soldaren.TestLooper;
import com.soldaren.player.AudioRecorder;
import com.soldaren.player.Recorder;
import com.soldaren.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordRingTest {

    /** Making a ring by recording: the record button records from the microphone, pause stops the take. */
    @Test
    public void recordButtonRecordsUntilPaused() throws Exception {
        RingtoneEntry.init();
        MakeRingActivity activity = Robolectric.buildActivity(MakeRingActivity.class).setup().get();
        activity.onTypeSelect("record");
        TestLooper.waitFor(() -> activity.findViewById(R.id.btn_rec_record) != null);

        activity.findViewById(R.id.btn_rec_record).performClick();
        assertTrue(TestLooper.waitFor(() -> AudioRecorder.getInstance().getRecordTime() > 0));
        assertEquals(Recorder.MediaState.Start, AudioRecorder.getInstance().getRecordState());

        activity.findViewById(R.id.btn_rec_pause).performClick();
        TestLooper.waitFor(() -> AudioRecorder.getInstance().getRecordState() == Recorder.MediaState.Pause);
        assertEquals(Recorder.MediaState.Pause, AudioRecorder.getInstance().getRecordState());
        AudioRecorder.getInstance().stop();
        assertTrue(new File(AudioRecorder.getInstance().getRecordWavFile()).length() > 44);
    }
}
