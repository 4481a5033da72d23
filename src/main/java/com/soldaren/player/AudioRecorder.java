/*
 * Records mono 16-bit PCM from the microphone on a worker thread. The worker appends it, low byte
 * first, to record.raw in the recordings directory, passes each chunk to onWavNewData and reports
 * whole elapsed seconds through onPositionChanged. While paused the worker keeps reading but drops
 * the samples; pause also encodes the raw file to mp3. stop joins the worker, releases the
 * AudioRecord, then writes the wav copy and encodes the mp3 again. The volatile flags recording
 * and paused are shared between the caller's thread and the worker.
 */
package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.soldaren.base.log.DDLog;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.IOUtils;
import com.soldaren.util.NativeMP3Lame;
import com.soldaren.util.WavFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音器: 从麦克风录制44100Hz单声道16位PCM, 写入录音目录下的record.raw,
 * 停止时生成record.wav和record.mp3. 录到的数据块通过onWavNewData通知监听者,
 * 录音时长(秒)通过onPositionChanged通知.
 */
public class AudioRecorder extends Recorder {
	private static final String TAG = "AudioRecorder";
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNEL_NUM = 1;
	private static final String RECORD_NAME = "record";

	private static AudioRecorder instance = null;

	private AudioRecord audioRecord = null;
	private Thread recordThread = null;
	private final int bufferSizeInShort;
	private volatile boolean recording = false;
	private volatile boolean paused = false;
	private long recordSamples = 0;

	public synchronized static AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	private AudioRecorder() {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minSize <= 0) {
			minSize = 4096;
		}
		// getMinBufferSize returns bytes, or a value at or below zero on error. Halving gives
		// 16-bit samples, so the 4096-byte fallback becomes 2048 samples per read.
		bufferSizeInShort = minSize / 2;
	}

	/**
	 * 每次通知给监听者的数据块大小
	 */
	public int getResampleBufferSizeInShort() {
		return bufferSizeInShort;
	}

	/**
	 * 已录音时长, 毫秒
	 */
	public int getRecordTime() {
		// The time is counted from stored samples, so paused stretches don't add to it. For
		// example, 88200 samples at 44100 Hz give 2000 ms.
		return (int) (recordSamples * 1000 / SAMPLE_RATE);
	}

	public String getCurrentRecFile(String ext) {
		return DirManager.getDir(DirManager.RECORDINGS) + RECORD_NAME + "." + ext;
	}

	public String getRecordWavFile() {
		return getCurrentRecFile("wav");
	}

	@Override
	public int start() {
		if (recording) {
			return ERROR_IS_RECORDING;
		}
		new File(DirManager.getDir(DirManager.RECORDINGS)).mkdirs();
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInShort * 2);
			audioRecord.startRecording();
		} catch (Exception e) {
			DDLog.e(TAG, "start record failed: " + e);
			// A constructor or start failure reports Error and leaves recording false, so start
			// may be tried again.
			onRecordStateChanged(this, MediaState.Error);
			return -1;
		}
		// The flags are set before the thread starts because its loop exits as soon as recording
		// is false.
		recording = true;
		paused = false;
		recordThread = new Thread(new RecordRunnable(), "audio record thread");
		recordThread.start();
		onRecordStateChanged(this, MediaState.Start);
		return 0;
	}

	@Override
	public void pause() {
		if (recording && !paused) {
			paused = true;
			// 保存铃声在暂停之后, 从这里的mp3剪切
			encodeMp3();
			onRecordStateChanged(this, MediaState.Pause);
		}
	}

	@Override
	public void resume() {
		if (recording && paused) {
			paused = false;
			onRecordStateChanged(this, MediaState.Start);
		}
	}

	@Override
	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		paused = false;
		// The worker is joined before the AudioRecord is released, so no read is running on a
		// released recorder. The joined worker has also closed the raw file before it is copied to
		// wav.
		joinRecordThread();
		releaseAudioRecord();
		WavFileManager.copyRawFileToWavFile(getCurrentRecFile("raw"), getRecordWavFile());
		encodeMp3();
		onRecordStateChanged(this, MediaState.Stop);
	}

	@Override
	public void save(String strPath) {
		FileUtils.fileCopy(new File(getCurrentRecFile("mp3")), new File(strPath));
	}

	/**
	 * 清除已录的内容, 重新开始计时
	 */
	public void clear() {
		recordSamples = 0;
		mCurRecordPos = 0;
		// The worker opens record.raw in append mode, so deleting it here is what makes the next
		// recording start a new file.
		new File(getCurrentRecFile("raw")).delete();
		new File(getRecordWavFile()).delete();
		new File(getCurrentRecFile("mp3")).delete();
	}

	public void release() {
		recording = false;
		paused = false;
		joinRecordThread();
		releaseAudioRecord();
		state = MediaState.none;
	}

	/**
	 * 把录音的PCM数据编码为mp3, 保存铃声时从mp3剪切
	 */
	private void encodeMp3() {
		NativeMP3Lame lame = NativeMP3Lame.getInstance();
		lame.initEncoder(CHANNEL_NUM, SAMPLE_RATE, 128, 3, 5);
		lame.setTargetFile(getCurrentRecFile("mp3"));
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(getCurrentRecFile("raw"));
			byte[] bytes = new byte[16 * 1024];
			int len;
			// A full 16 KB read holds 8192 samples, and len / 2 gives the count for a shorter
			// final read.
			while ((len = fis.read(bytes)) > 0) {
				lame.encodeSamples(IOUtils.convertToShortArray(bytes, 0, len), len / 2);
			}
		} catch (IOException e) {
			DDLog.printStackTrace(e);
		} finally {
			// The encoder is destroyed in finally, so it is torn down even after an IO error.
			lame.destroyEncoder();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					DDLog.printStackTrace(e);
				}
			}
		}
	}

	private void joinRecordThread() {
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				DDLog.printStackTrace(e);
			}
			recordThread = null;
		}
	}

	private void releaseAudioRecord() {
		if (audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				DDLog.printStackTrace(e);
			}
			audioRecord.release();
			audioRecord = null;
		}
	}

	private class RecordRunnable implements Runnable {
		@Override
		public void run() {
			FileOutputStream fos = null;
			try {
				// 追加写入, 暂停后继续录音接在原有内容之后
				fos = new FileOutputStream(getCurrentRecFile("raw"), true);
				short[] buffer = new short[bufferSizeInShort];
				byte[] bytes = new byte[bufferSizeInShort * 2];
				while (recording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					// A read of 0 just loops again, and a negative code ends the worker. While
					// paused, reads keep going but the data is not kept.
					if (read <= 0 || paused) {
						if (read < 0) {
							DDLog.e(TAG, "read record data error:" + read);
							break;
						}
						continue;
					}
					for (int i = 0; i < read; i++) {
						// Low byte first: the sample 0x1234 is written as 0x34 followed by 0x12.
						bytes[i * 2] = (byte) (buffer[i] & 0xff);
						bytes[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
					}
					fos.write(bytes, 0, read * 2);
					// Listeners get their own array of exactly read samples, because buffer is
					// overwritten by the next read.
					short[] data = new short[read];
					System.arraycopy(buffer, 0, data, 0, read);
					recordSamples += read;
					onWavNewData(AudioRecorder.this, data);
					// Whole seconds only: 66150 samples give 1, so the listener fires when a
					// second boundary is crossed, not on every chunk.
					int seconds = (int) (recordSamples / SAMPLE_RATE);
					if (seconds != mCurRecordPos) {
						mCurRecordPos = seconds;
						onPositionChanged(AudioRecorder.this);
					}
				}
			} catch (IOException e) {
				DDLog.printStackTrace(e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						DDLog.printStackTrace(e);
					}
				}
			}
		}
	}
}
