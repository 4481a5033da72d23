/*
 * Tests microphone access by opening mono 16-bit capture at 44100 Hz and reading once. A failure
 * sets a flag on LanSoEditorBox and does not throw. Run it off the main thread, since read blocks
 * until data comes.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 检测麦克风: 打开并开始录音, 读不到声音数据时在LanSoEditorBox.micPermissionFlags中记下NO_AUDIO_PERMISSION.
 */
class MicPermissionChecker implements Runnable {
    private static final int SAMPLE_RATE = 44100;

    @Override
    public void run() {
        AudioRecord record = null;
        boolean ok = false;
        try {
            // getMinBufferSize returns a negative code on error, so the max with 2048 keeps the
            // buffer size positive.
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            // Construction can succeed with the recorder still uninitialized; reading then would
            // fail, so the state is checked first.
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.startRecording();
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    byte[] buffer = new byte[Math.max(size, 2048)];
                    // Only a read returning at least one byte counts as access; 0 or a negative
                    // error code leaves ok false.
                    ok = record.read(buffer, 0, buffer.length) > 0;
                }
                record.stop();
            }
        } catch (Exception e) {
            LSOLog.e("mic check error", e);
        } finally {
            if (record != null) {
                // The recorder is released in finally even after an exception.
                record.release();
            }
        }
        if (!ok) {
            // The flag is OR'd in and never cleared here, so one failed check stays recorded.
            LanSoEditorBox.micPermissionFlags |= LanSoEditorBox.NO_AUDIO_PERMISSION;
        }
    }
}
