/*
 * Keeps one process-wide set of waveform data for a ringtone editor and saves a selected span of
 * audio, working in one of two modes held in processType: samples streamed from the recorder, or a
 * local audio file. Recorder blocks arrive through onWavNewData and are copied into wavBuffers.
 * Local files are either decoded on a background thread into a temporary WAV plus thinned blocks,
 * or parsed into per-frame gains by computeGains. getDrawData turns the data its mode uses into a
 * short array for drawing, and the begin and end rates pick the span that saveRing writes on a new
 * thread, reporting through the MSG_ codes sent to the caller's Handler.
 */
package com.soldaren.util;

import android.os.Handler;
import android.os.Message;

import com.melnodex.media.decoder.Decoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;
import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.player.AudioRecorder;
import com.soldaren.player.Recorder;
import com.soldaren.ringtone.R;
import com.soldaren.util.audioparser.CheapSoundFile;
import com.soldaren.util.mp3cut.MP3Exception;
import com.soldaren.util.mp3cut.MP3File;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Wav数据处理
 *
 */
public class WavDataProcess implements Recorder.OnWavNewDataListener {
	static {
		try {
			// A load failure is caught and logged, so class initialization does not fail.
			NativeLibLoadHelper.load("mp3lame");
		} catch (UnsatisfiedLinkError error) {
			DDLog.e("WavDataProcess", "加载libmp3lame失败");
			error.printStackTrace();
		}
	}

	private static final String TAG = "WavDataProcess";

	/**
	 * Values for Message.what sent to the caller's Handler; MSG_SAVE_PROCESS carries an Integer
	 * percentage in obj, and MSG_SAVE_ERROR carries a readable String only from the cutting branch
	 * of saveRing, so handlers must accept a null obj.
	 */
	public static final int MSG_SAVE_START = 1;
	public static final int MSG_SAVE_PROCESS = 2;
	public static final int MSG_SAVE_COMPLETE = 3;
	public static final int MSG_SAVE_ERROR = 4;
	public static final int MSG_DECODE_FAILED = 11;
	public static final int MSG_DECODE_COMPLETE = 12;
	public static final int MSG_DECODE_START = 13;

	/**
	 * The instance is built when this holder is first used, normally through getInstance, so the
	 * constructor and its listener registration run only once.
	 */
	public static class SingletonHolder {
		public static WavDataProcess instance = new WavDataProcess();
	}

	public static WavDataProcess getInstance() {
		return SingletonHolder.instance;
	}

	// 0：录音数据，1：本地音频文件
	private int processType = 0;
	private Handler handler;

	/**
	 * Recorder blocks in arrival order, or the thinned blocks from DecodeLocalRunnable; every add,
	 * clear and read of this list in the class holds lock.
	 */
	private ArrayList<short[]> wavBuffers;

	// PCM数据的总个数，不是原始字节的个数
	private long totalDataLen;
	private int channelNum;

	/**
	 * Selection start and end as fractions of the full duration; 0 and 1 select the whole file,
	 * which saveRing treats as a plain rename or copy with no cutting.
	 */
	private float beginRate = 0.0f;
	private float endRate = 1.0f;
	private String savePath;
	private Thread saveThread;

	private Object lock = new Object();
	/**
	 * Length of one thinned block from the last decoded buffer of a local file; only consulted
	 * when processType is 1.
	 */
	private int blockBufferSize;

	private CheapSoundFile cheapSoundFile;
	private String localAudioPath;
	/**
	 * One height per frame in 0..1 from computeGains, read by getDrawData and getTotalDataLen in
	 * local mode.
	 */
	private double[] gainData;
	private int samplesPerFrame;
	private int sampleRate;
	private Thread decodeThread;
	private int bitrate;
	private int durationSeconds;
	private Decoder decoder;

	/**
	 * Stop flag polled by the decode and encode loops; starting a new decode clears it, so setting
	 * it only stops the thread running at that moment.
	 */
	private boolean cancelRequested;

	/**
	 * Registering here means the instance receives recorder data from its creation until release
	 * removes it.
	 */
	private WavDataProcess() {
		wavBuffers = new ArrayList<>();
		AudioRecorder.getInstance().addWavNewDataListener(this);
	}

	/**
	 * Blocks the caller until the save thread exits after the flag asks its loop to stop; does
	 * nothing when no save thread is alive.
	 */
	public void cancelSave() {
		if (saveThread != null && saveThread.isAlive()) {
			cancelRequested = true;
			try {
				saveThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * In local mode this is the last block length set by the decode loop, and 0 until one block
	 * has been decoded.
	 */
	public int getBlockBufferSize() {
		if (processType == 0) {
			return AudioRecorder.getInstance().getResampleBufferSizeInShort();
		} else {
			return blockBufferSize;
		}
	}

	// seek到指定播放时间所在的帧索引
	public int getByteOffset(int miniSec) {
		if (processType == 0) {
			File file = new File(AudioRecorder.getInstance().getRecordWavFile());
			// The 44 subtracted skips the standard WAV header, and the offset scales linearly with
			// time: 5000 ms into a 20000 ms recording with 1,764,000 data bytes gives 441,000.
			long fileSize = file.length() - 44;
			return (int) (miniSec / (float) getProcessAudioDuration() * fileSize);
		} else {
			double seconds = (double) miniSec;
			seconds = seconds * 0.001;
			// Milliseconds become seconds and then a frame index, which CheapSoundFile maps to a
			// byte offset it can seek to; without a parsed file the offset is 0.
			int frameIndex = secondsToFrames(seconds);
			if (cheapSoundFile != null) {
				return cheapSoundFile.getSeekableFrameOffset(frameIndex);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Returns null when there is nothing to draw or the range is bad. Holds this, and in recorder
	 * mode also lock, so reading the blocks never overlaps an append or a clear.
	 */
	public short[] getDrawData(int start, int end, int reSamplesize) {
		synchronized (this) {
			if (getProcessType() == 0) {
				if (getBlockBufferSize() == 0) {
					DDLog.e(TAG, "getBlockBufferSize == 0");
					return null;
				}
				synchronized (lock) {
					try {
						// An end of 0 means up to the last block received so far; start and end
						// count blocks, not samples.
						if (end == 0) {
							end = wavBuffers.size();
						}
						if (end <= start) {
							DDLog.e(TAG, "getDrawData  end <= begin");
							return null;
						}

						// All blocks are taken to share one length, so block j, sample m sits at
						// flat index j * splitSize + m; 4 blocks of 1024 make 4096 samples.
						int newBufferSize = (end - start) * getBlockBufferSize();
						int splitSize = getBlockBufferSize();
						if (newBufferSize <= reSamplesize) {

							short[] tempBuffer = new short[newBufferSize];
							for (int i = 0; i < newBufferSize; ++i) {
								tempBuffer[i] = wavBuffers.get(start + i / splitSize)[i % splitSize];
							}
							return tempBuffer;
						} else {
							short[] tempBufferDown = new short[reSamplesize];
							float delta = (float) newBufferSize / (float) reSamplesize;
							// Picks every delta-th flat sample with no averaging: 4096 samples
							// into 1000 slots gives delta 4.096, so slot 500 reads flat index
							// 2048, block 2, sample 0. The loop also stops at the last stored
							// block, leaving later slots 0.
							for (int i = 0, k = 0; i < reSamplesize && start + k / splitSize < wavBuffers.size(); ++i, k = (int) (i * delta)) {
								tempBufferDown[i] = wavBuffers.get(start + k / splitSize)[k % splitSize];
							}
							return tempBufferDown;
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					DDLog.e(TAG, "getDrawData  return null");
					return null;
				}
			} else {
				// Gains exist only after ParseLocalRunnable has finished, so until then, or for a
				// file with no frames, nothing is drawn.
				if (gainData == null) {
					return null;
				}
				if (gainData.length == 0) {
					return null;
				}
				if (gainData.length < reSamplesize) {
					// Fewer gains than slots: gain i goes to slot (int)(i * multi) and the slots
					// between two placed gains get a straight ramp. With 100 gains and 400 slots
					// multi is 4, gain 1 lands in slot 4, slots 1 to 3 step by a quarter of the
					// difference, and slots 397 to 399 stay 0.
					double multi = reSamplesize / (double) gainData.length;
					short[] tempBuffer = new short[reSamplesize];
					int prevIndex = 0;
					for (int i = 0; i < gainData.length; ++i) {
						int index = (int) (i * multi);
						if (index >= reSamplesize) {
							break;
						}
						tempBuffer[index] = (short) ((gainData[i] * Short.MAX_VALUE));
						if (i == 0) {
							prevIndex = index;
							continue;
						}
						if (index != 0) {
							for (int k = prevIndex + 1; k < index; ++k) {
								tempBuffer[k] = (short) (tempBuffer[k - 1] + (tempBuffer[index] - tempBuffer[prevIndex]) / multi);
							}
							prevIndex = index;
						}
					}
					DDLog.d(TAG, "mTotalGainData.length < resamplesize, length:" + gainData.length);
					return tempBuffer;
				} else {
					short[] tempBuffer = new short[reSamplesize];
					float delta = (float) gainData.length / (float) reSamplesize;
					// More gains than slots: delta is at least 1, so k is at least i and k - 1 is
					// valid for every slot after the first. With 1000 gains and 400 slots delta is
					// 2.5, and slot 1 takes the mean of gains 1 and 2, scaled to the short range.
					for (int i = 0, k = 0; i < reSamplesize && k < gainData.length; ++i, k = (int) (i * delta)) {
						if (i == 0) {
							tempBuffer[i] = (short) ((gainData[k] * Short.MAX_VALUE));
						} else {
							tempBuffer[i] = (short) ((gainData[k] + gainData[k - 1]) * 0.5 * (Short.MAX_VALUE));
						}
					}
					DDLog.d(TAG, "mTotalGainData.length > resamplesize, length:" + gainData.length + " resample size:" + reSamplesize);
					return tempBuffer;
				}
			}
		}
	}

	public String getLocalAudioFormat() {
		if (localAudioPath != null && !localAudioPath.equals("")) {
			return FileUtils.getFileExtension(localAudioPath);
		} else {
			return "";
		}
	}

	public String getLocalAudioName() {
		if (localAudioPath != null && !localAudioPath.equals("")) {
			return FileUtils.getFileNameByPath(localAudioPath);
		} else {
			return "";
		}
	}

	public int getProcessAudioDuration() {
		if (processType == 0) {
			return AudioRecorder.getInstance().getRecordTime();
		} else {
			if (cheapSoundFile != null) {
				// Duration in milliseconds is seconds per frame times frame count: 1152 samples
				// per frame at 44100 Hz over 1000 frames gives 26122 ms. A zero sample rate leaves
				// it 0.
				double duration = 0.0;
				if (cheapSoundFile.getSampleRate() > 0.0) {
					duration = (double) cheapSoundFile.getSamplesPerFrame() / (double) cheapSoundFile.getSampleRate();
				}
				duration *= (double) cheapSoundFile.getNumFrames();
				duration *= 1000;
				return (int) (duration);
			} else {
				return 0;
			}
		}
	}

	public String getProcessAudioPath() {
		if (processType == 0) {
			return AudioRecorder.getInstance().getRecordWavFile();
		} else {
			return localAudioPath;
		}
	}

	/**
	 * Selection length in the same units as getProcessAudioDuration: 20000 with rates 0.25 and
	 * 0.75 gives 10000.
	 */
	public int getProcessAudioSelDuration() {
		return (int) (getProcessAudioDuration() * (endRate - beginRate));
	}

	public int getProcessType() {
		return processType;
	}

	/**
	 * Counts shorts received in recorder mode, but gains, one per frame, in local mode.
	 */
	public long getTotalDataLen() {
		if (getProcessType() == 0) {
			return this.totalDataLen;
		} else {
			if (gainData != null) {
				return gainData.length;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Decodes a local file to a temporary WAV and thinned draw blocks on a new thread; results
	 * arrive as MSG_DECODE_ codes on resultHandler.
	 */
	public void initWavDataFromLocalAudio(final String localPath, Handler resultHandler) {
		// Any earlier decode is stopped and joined first, since both threads would use the same
		// decoder, temp file and wavBuffers.
		if (decodeThread != null && decodeThread.isAlive()) {
			cancelRequested = true;
			decodeThread.interrupt();
			try {
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (this.lock) {
			wavBuffers.clear();
		}
		File file = new File(localPath);
		// A missing file is only logged, and decoding still starts.
		if (!file.exists()) {
			DDLog.e(TAG, "file not exist, :" + localPath);
		}
		localAudioPath = localPath;
		handler = resultHandler;
		// Cleared after the join, otherwise the flag set to stop the old thread would stop the new
		// one at its first check.
		cancelRequested = false;
		decodeThread = new Thread(new DecodeLocalRunnable());
		decodeThread.setName("decode local audio thread");
		decodeThread.start();
		// processType becomes 1 only after the thread starts, and totalDataLen is not reset here;
		// only reset clears it.
		processType = 1;
	}

	/**
	 * Same stop, clear and start sequence, but the thread parses the file into per-frame gains for
	 * drawing and frame-based cutting instead of decoding to PCM.
	 */
	public void initWavDataFromLocalAudio2(String localPath, Handler handler) {
		if (decodeThread != null && decodeThread.isAlive()) {
			cancelRequested = true;
			decodeThread.interrupt();
			try {
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (this.lock) {
			wavBuffers.clear();
		}
		File file = new File(localPath);
		if (!file.exists()) {
			DDLog.e(TAG, "file not exist, :" + localPath);
		}
		localAudioPath = localPath;
		DDLog.i(TAG, "local file path:" + localAudioPath);
		this.handler = handler;
		cancelRequested = false;
		decodeThread = new Thread(new ParseLocalRunnable());
		decodeThread.setName("decode local audio thread");
		decodeThread.start();
		processType = 1;
	}

	/**
	 * Called by the recorder and by DecodeLocalRunnable with a null recorder; only a non-null
	 * recorder switches the mode back to recording.
	 */
	@Override
	public void onWavNewData(Recorder recorder, short[] bufferReadResult) {
		if (recorder != null) {
			this.processType = 0;
		}
		this.totalDataLen += bufferReadResult.length;

		synchronized (lock) {
			if (wavBuffers != null && bufferReadResult.length > 0) {
				// Stores a copy, so later writes into the caller's array don't change stored
				// blocks; empty blocks are skipped.
				wavBuffers.add(bufferReadResult.clone());
			}
		}
	}

	/**
	 * After this the instance stays the singleton but is no longer registered, and getInstance
	 * does not register it again.
	 */
	public void release() {
		DDLog.d(TAG, "release");
		reset();
		AudioRecorder.getInstance().removeWavNewDataLisener(this);
	}

	/**
	 * Waits for a running decode to exit, then restores the whole-file selection and recorder
	 * mode, clears blocks and count, and frees the decoder so the next decode builds a new one.
	 */
	public void reset() {
		if (decodeThread != null && decodeThread.isAlive()) {
			cancelRequested = true;
			try {
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		this.processType = 0;
		this.beginRate = 0.0f;
		this.endRate = 1.0f;
		synchronized (lock) {
			this.wavBuffers.clear();
			this.totalDataLen = 0;
		}

		if (decoder != null) {
			decoder.release();
			decoder = null;
			DDLog.d(TAG, "decoder release");
		}
	}

	/**
	 * Recorder mode cuts the recorder's current MP3 through cutAndSave; local mode works on
	 * localAudioPath with frame positions from CheapSoundFile.
	 */
	public void saveRing(final String ringPath, final Handler resultHandler) {
		savePath = ringPath;
		handler = resultHandler;
		if (processType == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String currentMp3Path = AudioRecorder.getInstance().getCurrentRecFile("mp3");
					cutAndSave(currentMp3Path, ringPath, resultHandler);
				}
			}).start();
		} else {
			new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_SAVE_START);
					DDLog.d(TAG, "begin to save, edit mode, local file:" + savePath);
					// Full selection means no cutting: the file is renamed when source and target
					// share a directory, copied otherwise, and a failure of either sends
					// MSG_SAVE_ERROR with no message text.
					if (beginRate == 0 && endRate == 1) { // 不需要剪切
						File mp3Src = new File(localAudioPath);
						File mp3Dst = new File(ringPath);
						if (mp3Src.getParent().equals(mp3Dst.getParent()) == true) { // 在同一个目录
							if(FileUtils.rename(localAudioPath, ringPath)){
								resultHandler.sendEmptyMessage(MSG_SAVE_COMPLETE);
								return;
							}
						} else { // 不在同一个目录
							if (FileUtils.fileCopy(mp3Src, mp3Dst)) {
								resultHandler.sendEmptyMessage(MSG_SAVE_COMPLETE);
								return;
							}
						}
						
						resultHandler.sendEmptyMessage(MSG_SAVE_ERROR);
						return;
					}
					
					// 需要剪切
					double processBeginSec_Long = getProcessAudioDuration() * beginRate * 0.001;
					double processEndSec_Long = getProcessAudioDuration() * endRate * 0.001;
					
					int processBeginSec = secondsToFrames(processBeginSec_Long);
					int processEndSec = secondsToFrames(processEndSec_Long);
					int duration = (int) (processEndSec_Long - processBeginSec_Long + 0.5);
					DDLog.d(TAG, "save ring, duration:" + duration);
					final File outFile = new File(savePath);
					try {
						cheapSoundFile.WriteFile(outFile, processBeginSec, processEndSec - processBeginSec);
						CheapSoundFile.ProgressListener progressListener = new CheapSoundFile.ProgressListener() {
							@Override
							public boolean reportProgress(double fractionComplete) {
								return true;
							}
						};
						// The written file is parsed again with a listener that always continues,
						// so an exception while reading it back also ends in MSG_SAVE_ERROR.
						CheapSoundFile.create(savePath, progressListener);
					} catch (Exception e) {
						String readableErrorMsg = null;
						// Only an exception with exactly this message gets the storage-full
						// string; every other failure gets the generic save-error string, sent in
						// obj.
						if ("No space left on device".equals(e.getMessage())) {
							readableErrorMsg = App.getContext().getResources()
									.getString(R.string.record_ring_sd_full);
						} else {
							readableErrorMsg = App.getContext().getResources()
									.getString(R.string.record_save_error);
						}
						Message msg = new Message();
						msg.what = MSG_SAVE_ERROR;
						msg.obj = readableErrorMsg;
						handler.sendMessage(msg);
						DDLog.d(TAG, "begin to save, edit mode, save error, msg:" + readableErrorMsg);
						return;
					}
					DDLog.d(TAG, "begin to save, edit mode, save complete");
					handler.sendEmptyMessage(MSG_SAVE_COMPLETE);
				}
			}.start();
		}
	}

	/**
	 * Rounds to the nearest frame using the last parsed rate and frame size: 2.5 s at 44100 Hz
	 * with 1152 samples per frame is 95.7 plus 0.5, so frame 96. Before any parse both fields are
	 * 0, the division yields NaN, and the cast gives 0.
	 */
	public int secondsToFrames(double seconds) {
		return (int) (1.0 * seconds * sampleRate / samplesPerFrame + 0.5);
	}

	public void setBeginRate(float beginRate) {
		this.beginRate = beginRate;
	}

	public void setEndRate(float endRate) {
		this.endRate = endRate;
	}

	/**
	 * One fixed temp file reused by every decode, written by DecodeLocalRunnable and read by
	 * encodeWavToMp3.
	 */
	private String getDecodeTempPath() {
		return DirManager.getDir(DirManager.RECORDINGS) + "decode.wav";
	}
	
	/**
	 * Reports start, then completes at once if source and target are the same path; a full
	 * selection is a rename or copy, and anything else is cut by time with MP3File.
	 */
	private void cutAndSave(String AudioPath, String dstPath, Handler resultHandler) {
		try {
			resultHandler.sendEmptyMessage(MSG_SAVE_START);
			if (AudioPath.equals(dstPath)){
				resultHandler.sendEmptyMessage(MSG_SAVE_COMPLETE);
				return;
			}
			if (beginRate == 0 && endRate == 1){
				File mp3Src = new File(AudioPath);
				File mp3Dst = new File(dstPath);
				if (mp3Src.getParent().equals(mp3Dst.getParent()) == true){ // 在同一个目录
					if (FileUtils.rename(AudioPath, dstPath)){
						resultHandler.sendEmptyMessage(MSG_SAVE_COMPLETE);
					} else {
						resultHandler.sendEmptyMessage(MSG_SAVE_ERROR);
					}
				} else { // 不在同一个目录
					if (FileUtils.fileCopy(mp3Src, mp3Dst) == true){
						resultHandler.sendEmptyMessage(MSG_SAVE_COMPLETE);
					} else {
						resultHandler.sendEmptyMessage(MSG_SAVE_ERROR);
					}
				}
				return;
			}
			
			// 需要剪切
			int duration = getProcessAudioDuration(); // 原来文件总时长，单位毫秒
			MP3File mF = new MP3File(AudioPath);
			// Cut points scale the millisecond duration: 30000 ms with rates 0.2 and 0.8 cuts from
			// 6000 to 24000.
			mF.cut((long)(duration * beginRate), (long)(duration * endRate), dstPath);
			resultHandler.sendEmptyMessage(MSG_SAVE_COMPLETE);
		} catch (MP3Exception e) {
			DDLog.e(TAG, "MP3Exception");
			resultHandler.sendEmptyMessage(MSG_SAVE_ERROR);
			e.printStackTrace();
		} catch (IOException e) {
			DDLog.e(TAG, "IOException");
			resultHandler.sendEmptyMessage(MSG_SAVE_ERROR);
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-encodes the selected byte range of the decode temp file to MP3 through the native
	 * encoder, reading 16 KB at a time and sending a progress percentage after each read.
	 */
	private void encodeWavToMp3(String dstPath, Handler resultHandler) {
		DDLog.i(TAG, "encodeWavToMp3 in");
		long begin = System.currentTimeMillis();
		resultHandler.sendEmptyMessage(MSG_SAVE_START);
		int encodePcmSize = 16 * 1024;
		RandomAccessFile raFile = null;
		try {
			// Passes the decoded channel count and sample rate, with 3 as the fourth argument for
			// mono input and 0 otherwise.
			NativeMP3Lame.getInstance().initEncoder(channelNum, sampleRate, 128, channelNum == 1 ? 3 : 0, 5);
			NativeMP3Lame.getInstance().setTargetFile(dstPath);

			raFile = new RandomAccessFile(getDecodeTempPath(),
					"r");
			
			long totalPCMSize = raFile.length();
			
			// Samples are 16-bit, so the start moves to an even byte to stay on a sample boundary:
			// rate 0.5 over 1,000,002 bytes gives 500001, which becomes 500002.
			if ((long)(beginRate * totalPCMSize) % 2 == 0){
				raFile.seek((long)(beginRate * totalPCMSize));
			} else { // 跳到偶数位置
				raFile.seek((long)(beginRate * totalPCMSize) + 1);
			}
			
			byte[] bufferRead = new byte[encodePcmSize];
			int readSize = 0;
			// Number of full 16384-byte reads in the selection, the denominator of the percentage;
			// a selection shorter than one read makes it 0.
			int totalProcess = (int)(totalPCMSize * (endRate - beginRate) / bufferRead.length);
			int currentProcess = 0;
			while (true) {
				if (cancelRequested) {
					DDLog.d(TAG, "cancel");
					break;
				}
				// 当前的已读文件偏移，字节单位。
				long pointerPos = raFile.getFilePointer();
				// With a cut end, reading stops at the end byte and the last read is trimmed to
				// what remains; with endRate 1 reading runs to end of file.
				if (endRate != 1 && pointerPos >= (long)(endRate * totalPCMSize)) {
					DDLog.v(TAG, "decoding to the edit end pos");
					break;
				}

				
				if (endRate != 1 && (long)((endRate * totalPCMSize) - pointerPos) < bufferRead.length) {
					DDLog.v(TAG, "remaining data not enough, read:" + (int) ((endRate * totalPCMSize) - pointerPos)
							+ "  curreadsize:" + pointerPos + "  totalSize:" + totalPCMSize);
					readSize = raFile.read(bufferRead, 0, (int) ((endRate * totalPCMSize) - pointerPos));
				} else {
					readSize = raFile.read(bufferRead);
				}
				
				if (readSize > 0) {
					short[] bufferReadResult = IOUtils.convertToShortArray(bufferRead, 0, readSize);
					// readSize counts bytes, so half of it is the number of 16-bit samples handed
					// to the encoder.
					int encodeCode = NativeMP3Lame.getInstance().encodeSamples(bufferReadResult,  readSize / 2);
					DDLog.d(TAG, "process:" + (int) ((float) currentProcess / (float) totalProcess * 100) + " encode code:" + encodeCode);
					currentProcess++;
					Message msg = new Message();
					msg.what = MSG_SAVE_PROCESS; 
					msg.obj = (int) ((float) currentProcess / (float) totalProcess * 100);
					handler.sendMessage(msg);
				} else {
					DDLog.v(TAG, "decoding to the file end");
					break;
				}
			}
			// A cancelled encode sends no final message, neither completion nor error.
			if (!cancelRequested) {
				resultHandler.sendEmptyMessage(MSG_SAVE_COMPLETE);
				long costTime = System.currentTimeMillis() - begin;
				DDLog.i(TAG, "decode wav to mp3 success, cost time:" + costTime);
			}
		} catch (FileNotFoundException e) {
			resultHandler.sendEmptyMessage(MSG_SAVE_ERROR);
			e.printStackTrace();
			DDLog.e(TAG, "FileNotFoundException");
		} catch (IOException e) {
			resultHandler.sendEmptyMessage(MSG_SAVE_ERROR);
			e.printStackTrace();
			DDLog.e(TAG, "IOException");
		} finally {
			// The encoder is destroyed and the file closed on every path, including errors and
			// cancel.
			NativeMP3Lame.getInstance().destroyEncoder();
			if (raFile != null) {
				try {
					raFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns the parser's per-frame gains into heights in 0..1: smooth, scale into 0..255, pick a
	 * floor and ceiling from a histogram, then normalise and square.
	 */
	private void computeGains() {
		final int frameCount = cheapSoundFile.getNumFrames();
		final int[] frameGains = cheapSoundFile.getFrameGains();
		double[] smoothedGains = new double[frameCount];
		// Each frame averages with its neighbours, the ends with one neighbour: gains 10, 40, 10
		// smooth to 25, 20, 25. One or two frames keep raw gains, and zero frames give an empty
		// gainData.
		if (frameCount == 1) {
			smoothedGains[0] = frameGains[0];
		} else if (frameCount == 2) {
			smoothedGains[0] = frameGains[0];
			smoothedGains[1] = frameGains[1];
		} else if (frameCount > 2) {
			smoothedGains[0] = (frameGains[0] / 2.0) + (frameGains[1] / 2.0);
			for (int i = 1; i < frameCount - 1; i++) {
				smoothedGains[i] = (frameGains[i - 1] / 3.0) + (frameGains[i] / 3.0) + (frameGains[i + 1] / 3.0);
			}
			smoothedGains[frameCount - 1] = (frameGains[frameCount - 2] / 2.0) + (frameGains[frameCount - 1] / 2.0);
		}

		// Make sure the range is no more than 0 - 255
		double maxGain = 1.0;
		for (int i = 0; i < frameCount; i++) {
			if (smoothedGains[i] > maxGain) {
				maxGain = smoothedGains[i];
			}
		}
		// maxGain starts at 1, so only peaks above 255 shrink the scale: a peak of 510 gives a
		// factor of 0.5.
		double scaleFactor = 1.0;
		if (maxGain > 255.0) {
			scaleFactor = 255 / maxGain;
		}

		// Build histogram of 256 bins and figure out the new scaled max
		maxGain = 0;
		// Scaled gains are clamped into 256 bins, and the highest bin used is the starting
		// ceiling.
		int gainHist[] = new int[256];
		for (int i = 0; i < frameCount; i++) {
			int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
			if (smoothedGain < 0)
				smoothedGain = 0;
			if (smoothedGain > 255)
				smoothedGain = 255;

			if (smoothedGain > maxGain)
				maxGain = smoothedGain;

			gainHist[smoothedGain]++;
		}

		// Re-calibrate the min to be 5%
		double minGain = 0;
		int sum = 0;
		// The floor rises past the quietest 5% of frames: with 200 frames it climbs until at least
		// 10 frames lie below it, and under 20 frames frameCount / 20 is 0 so the floor stays 0.
		while (minGain < 255 && sum < frameCount / 20) {
			sum += gainHist[(int) minGain];
			minGain++;
		}

		// Re-calibrate the max to be 99%
		sum = 0;
		// The ceiling drops past the loudest 1% the same way, but stops at 2.
		while (maxGain > 2 && sum < frameCount / 100) {
			sum += gainHist[(int) maxGain];
			maxGain--;
		}

		// Compute the heights
		double[] heights = new double[frameCount];
		// Each gain maps linearly from floor..ceiling to 0..1, is clamped, then squared so quiet
		// frames shrink faster: 0.5 becomes 0.25.
		double range = maxGain - minGain;
		for (int i = 0; i < frameCount; i++) {
			double value = (smoothedGains[i] * scaleFactor - minGain) / range;
			if (value < 0.0)
				value = 0.0;
			if (value > 1.0)
				value = 1.0;
			heights[i] = value * value;
		}

		gainData = new double[frameCount];
		for (int i = 0; i < frameCount; i++){
			gainData[i] = heights[i];
		}
	}

	 /**
	  * Sends MSG_DECODE_START, then MSG_DECODE_FAILED or MSG_DECODE_COMPLETE, or nothing more when
	  * cancelled; PCM goes to the temp WAV and thinned blocks go to onWavNewData.
	  */
	 private class DecodeLocalRunnable implements Runnable {
		private boolean decodeFinished = false;

		@Override
		public void run() {
			long begin = System.currentTimeMillis();
			handler.sendEmptyMessage(MSG_DECODE_START);
			DDLog.i(TAG, "begin decode local audio, path:" + localAudioPath);
			short[] bufferRead = new short[8192];
			// A decoder left by an earlier run is kept only if one of its formats matches the file
			// extension, ignoring case; otherwise a new one is built for aac or mp3, and any other
			// extension fails.
			if (decoder != null) {
				boolean useCurrentDecoder = false;
				String[] formats = decoder.getFormats();
				for (String format : formats) {
					if (format.equalsIgnoreCase(getLocalAudioFormat())) {
						useCurrentDecoder = true;
						DDLog.d(TAG, "useCurrentDecoder = true!");
						break;
					}
				}
				if (useCurrentDecoder == false) {
					decoder = null;
				}
			}
			if (decoder == null) {
				if (getLocalAudioFormat().equalsIgnoreCase("aac")) {
					decoder = new NativeAACDecoder();
				} else if (getLocalAudioFormat().equalsIgnoreCase("mp3")) {
					decoder = new NativeMP3Decoder();
				} else {
					handler.sendEmptyMessage(MSG_DECODE_FAILED);
					DDLog.e(TAG, "begin decode not support format");
					return;
				}
			}

			int ret = decoder.load(localAudioPath);
			if (ret == -1) {
				handler.sendEmptyMessage(MSG_DECODE_FAILED);
				DDLog.e(TAG, "decode mp3, load file failed");
				return;
			}

			channelNum = decoder.getChannelNum();
			sampleRate = decoder.getSamplerate();
			bitrate = decoder.getBitrate();
			durationSeconds = decoder.getDuration();

			// A zero channel count is treated as a failed load, which also keeps the thinning
			// interval below from being 0.
			if (channelNum == 0) {
				handler.sendEmptyMessage(MSG_DECODE_FAILED);
				DDLog.e(TAG, "decode mp3, load file failed");
				return;
			}

			FileOutputStream decodeTempFos;
			try {
				decodeTempFos = new FileOutputStream(getDecodeTempPath());
				// The header's data size is estimated from the reported duration at two bytes per
				// sample per channel, before any data is written.
				WavFileManager.writeWaveFileHeader(decodeTempFos, durationSeconds * sampleRate
						* channelNum * 2, sampleRate, channelNum);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(MSG_DECODE_FAILED);
				DDLog.e(TAG, "decode mp3, create decode wav temp file failed");
				return;
			}
			int readSize;
			while (true) {
				if (cancelRequested) {
					DDLog.i(TAG, "cancel");
					break;
				}
				if (decodeFinished) {
					DDLog.d(TAG, "finish decoding!");
					handler.sendEmptyMessage(MSG_DECODE_COMPLETE);
					break;
				}

				// A read of 0 samples ends the loop only once the decoder reports it is finished;
				// otherwise the loop reads again.
				readSize = decoder.readSamples(bufferRead);
				if (readSize == 0) {
					decodeFinished = decoder.isFinished();
				} else {
					try {
						decodeTempFos.write(IOUtils.convertToBytes(bufferRead, 0, bufferRead.length));
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Keeps one sample out of every 40 times the channel count: a read of 8192
					// stereo samples gives interval 80 and a block of 102. Each picked index is a
					// multiple of the channel count, so with interleaved samples it always comes
					// from the first channel.
					int intervalCount = channelNum * 40;
					int newBufferSize = readSize / intervalCount;
					blockBufferSize = newBufferSize;
					short[] bufferReadFake = new short[newBufferSize];
					for (int i = 0, k = 0; i < newBufferSize && k < readSize; ++i, k = i * intervalCount) {
						bufferReadFake[i] = bufferRead[k];
					}
					// A null recorder leaves processType unchanged while the block is appended and
					// counted.
					onWavNewData(null, bufferReadFake);
				}
			}
			try {
				decodeTempFos.flush();
				decodeTempFos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			long costTime = System.currentTimeMillis() - begin;
			DDLog.i(TAG, "finish decode local audio, cost time:" + costTime);
		}
	}

	/**
	 * Keeps the parsed rate, channel count and frame size for frame conversions and builds
	 * gainData; sends MSG_DECODE_START, then MSG_DECODE_COMPLETE or MSG_DECODE_FAILED.
	 */
	private class ParseLocalRunnable implements Runnable {
		@Override
		public void run() {
			long begin = System.currentTimeMillis();
			DDLog.d(TAG, "begin parse local audio file");
			handler.sendEmptyMessage(MSG_DECODE_START);
			try {
				cheapSoundFile = CheapSoundFile.create(localAudioPath, null);
				sampleRate = cheapSoundFile.getSampleRate();
				channelNum = cheapSoundFile.getChannels();
				samplesPerFrame = cheapSoundFile.getSamplesPerFrame();
				computeGains();
				handler.sendEmptyMessage(MSG_DECODE_COMPLETE);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				DDLog.d(TAG, "file not found exp");
				handler.sendEmptyMessage(WavDataProcess.MSG_DECODE_FAILED);
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_DECODE_FAILED);
				e.printStackTrace();
				DDLog.d(TAG, "IO exp");
			}
			long costTime = System.currentTimeMillis() - begin;
			DDLog.d(TAG, "end parse local audio file, cost time:" + costTime);
		}
	}

	public static class Logarithm{
		/**
			 * 对数运算：
			 * @param value 求对数的数字
			 * @param base 对数运算的底
			 * */
			public static double log(double value,double base){
					// Change of base: log(8, 2) is about 3. Math.log gives NaN for negative values
					// and negative infinity for 0, and a base of 1 makes the divisor 0.
					return Math.log(value) / Math.log(base);
				}
	}
}
