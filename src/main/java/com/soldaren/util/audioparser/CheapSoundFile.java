/*
 * Scans an MP3 file without decoding it. create checks that the file exists and that its name ends
 * in .mp3, then readFile loads the whole file into memory, skips any leading ID3v2 tag and walks
 * the frame headers, moving one byte at a time past anything that is not a valid Layer III header.
 * Each frame's offset, length and first global_gain go into three parallel arrays, and the format
 * fields come from the first frame. WriteFile later copies a run of those frames out of the
 * original file by offset.
 */
package com.soldaren.util.audioparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 不解码的音频文件解析: 只扫描mp3的帧头, 得到每帧的位置、长度和增益(global_gain),
 * 用于画波形和按帧剪切. 目前只支持mp3.
 */
public class CheapSoundFile {

	/**
	 * Called after each frame with the scan position divided by the file length, a fraction up to
	 * 1.
	 */
	public interface ProgressListener {
		/**
		 * 解析进度, 返回false时停止解析
		 */
		boolean reportProgress(double fractionComplete);
	}

	// MPEG1/MPEG2 Layer III 比特率表(kbps)和采样率表
	private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
	private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
	private static final int[] SAMPLERATES_V1 = {44100, 48000, 32000, 0};

	private File inputFile;
	private int numFrames;
	/**
	 * Entry i of frameOffsets, frameLens and frameGains describes the same frame; only the first
	 * numFrames entries are filled.
	 */
	private int[] frameOffsets;
	private int[] frameLens;
	private int[] frameGains;
	private int sampleRate;
	private int channels;
	private int samplesPerFrame;

	public static CheapSoundFile create(String fileName, ProgressListener progressListener)
			throws FileNotFoundException, IOException {
		File f = new File(fileName);
		if (!f.exists()) {
			throw new FileNotFoundException(fileName);
		}
		if (!fileName.toLowerCase(Locale.US).endsWith(".mp3")) {
			throw new IOException("unsupported audio format: " + fileName);
		}
		CheapSoundFile soundFile = new CheapSoundFile();
		soundFile.readFile(f, progressListener);
		return soundFile;
	}

	private void readFile(File file, ProgressListener progressListener) throws IOException {
		inputFile = file;
		byte[] data = new byte[(int) file.length()];
		InputStream stream = new FileInputStream(file);
		try {
			if (!readFully(stream, data, data.length)) {
				throw new IOException("read error: " + file.getPath());
			}
		} finally {
			stream.close();
		}
		int maxFrames = 64;
		frameOffsets = new int[maxFrames];
		frameLens = new int[maxFrames];
		frameGains = new int[maxFrames];
		numFrames = 0;

		int pos = id3v2Size(data);
		// Leaves room for 4 header bytes, up to 2 CRC bytes and the 8-byte side-information read,
		// so that read stays inside the array.
		while (pos + 4 + 2 + 9 <= data.length) {
			int header = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
					| ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
			int frameLen = frameLength(header);
			// A header whose frame would run past the end of the data is skipped like an invalid
			// one.
			if (frameLen <= 0 || pos + frameLen > data.length) {
				// 不是帧头, 向后移动一个字节重新查找
				pos++;
				continue;
			}
			boolean mpeg1 = ((header >> 19) & 3) == 3;
			boolean mono = ((header >> 6) & 3) == 3;
			boolean crc = ((header >> 16) & 1) == 0;
			if (numFrames == 0) {
				sampleRate = sampleRate(header);
				channels = mono ? 1 : 2;
				samplesPerFrame = mpeg1 ? 1152 : 576;
			}
			// 边信息中第一个granule的global_gain
			int side = pos + 4 + (crc ? 2 : 0);
			long bits = 0;
			for (int i = 0; i < 8; i++) {
				bits = (bits << 8) | (data[side + i] & 0xff);
			}
			int skip;
			if (mpeg1) {
				// Bits ahead of global_gain: main_data_begin (9 or 8), the private bits, and scfsi
				// for MPEG-1, then part2_3_length (12) and big_values (9) added below.
				skip = 9 + (mono ? 5 : 3) + (mono ? 4 : 8);
			} else {
				skip = 8 + (mono ? 1 : 2);
			}
			skip += 12 + 9;
			// For MPEG-1 stereo, skip is 20 + 21 = 41, so the gain byte sits 64 - 41 - 8 = 15 bits
			// above the bottom of the 64-bit window.
			int gain = (int) ((bits >>> (64 - skip - 8)) & 0xff);

			if (numFrames == maxFrames) {
				maxFrames *= 2;
				frameOffsets = grow(frameOffsets, maxFrames);
				frameLens = grow(frameLens, maxFrames);
				frameGains = grow(frameGains, maxFrames);
			}
			frameOffsets[numFrames] = pos;
			frameLens[numFrames] = frameLen;
			frameGains[numFrames] = gain;
			numFrames++;
			pos += frameLen;
			// A listener answering false ends the scan early, keeping the frames found so far.
			if (progressListener != null && !progressListener.reportProgress(pos * 1.0 / data.length)) {
				break;
			}
		}
		// So every object that create returns has at least one frame and its format fields set.
		if (numFrames == 0) {
			throw new IOException("no mp3 frame found: " + file.getPath());
		}
	}

	/**
	 * 文件头部ID3v2标签的长度(含10字节标签头), 没有标签时为0
	 */
	static int id3v2Size(byte[] data) {
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// Synchsafe size, 7 bits per byte: 00 00 02 01 gives 2 × 128 + 1 = 257, so 267 bytes
			// including the header.
			int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14)
					| ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
			return size + 10;
		}
		return 0;
	}

	private static boolean readFully(InputStream stream, byte[] buffer, int len) throws IOException {
		int read = 0;
		while (read < len) {
			int n = stream.read(buffer, read, len - read);
			if (n < 0) {
				return false;
			}
			read += n;
		}
		return true;
	}

	private static int[] grow(int[] src, int size) {
		int[] dst = new int[size];
		System.arraycopy(src, 0, dst, 0, src.length);
		return dst;
	}

	private static int sampleRate(int header) {
		int version = (header >> 19) & 3;
		int rate = SAMPLERATES_V1[(header >> 10) & 3];
		if (version == 2) {
			rate /= 2;
		} else if (version == 0) {
			rate /= 4;
		}
		return rate;
	}

	/**
	 * Layer III帧头对应的帧长度(字节), 不是合法帧头时返回-1
	 */
	static int frameLength(int header) {
		if ((header & 0xffe00000) != 0xffe00000) {
			return -1;
		}
		int version = (header >> 19) & 3;
		int layer = (header >> 17) & 3;
		int bitrateIndex = (header >> 12) & 0xf;
		int rateIndex = (header >> 10) & 3;
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return -1;
		}
		boolean mpeg1 = version == 3;
		int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
		int padding = (header >> 9) & 1;
		// For example, MPEG-1 at 128 kbps and 44100 Hz gives 144 × 128000 / 44100 = 417 bytes, or
		// 418 with padding; MPEG-2 and 2.5 use 72.
		return (mpeg1 ? 144 : 72) * bitrate / sampleRate(header) + padding;
	}

	public int getNumFrames() {
		return numFrames;
	}

	/**
	 * Returns the backing array, which can be longer than getNumFrames(); entries past that count
	 * are zero.
	 */
	public int[] getFrameGains() {
		return frameGains;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannels() {
		return channels;
	}

	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	/**
	 * 指定帧在文件中的字节位置, 超出范围时返回-1
	 */
	public int getSeekableFrameOffset(int frame) {
		if (frame <= 0) {
			return 0;
		} else if (frame >= numFrames) {
			return -1;
		}
		return frameOffsets[frame];
	}

	/**
	 * 把从startFrame开始的numFrames帧写到outputFile
	 */
	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
		outputFile.createNewFile();
		FileInputStream in = new FileInputStream(inputFile);
		FileOutputStream out = new FileOutputStream(outputFile);
		try {
			int maxFrameLen = 0;
			// The buffer is sized to the largest frame in the range, so each frame fits in one
			// read; the this.numFrames bound trims ranges that run past the table.
			for (int i = 0; i < numFrames && startFrame + i < this.numFrames; i++) {
				maxFrameLen = Math.max(maxFrameLen, frameLens[startFrame + i]);
			}
			byte[] buffer = new byte[maxFrameLen];
			int pos = 0;
			for (int i = 0; i < numFrames && startFrame + i < this.numFrames; i++) {
				// pos follows the input position; skipping forward to each frame's offset leaves
				// out any bytes that lie between frames.
				int skip = frameOffsets[startFrame + i] - pos;
				int len = frameLens[startFrame + i];
				if (skip > 0) {
					in.skip(skip);
					pos += skip;
				}
				if (!readFully(in, buffer, len)) {
					break;
				}
				out.write(buffer, 0, len);
				pos += len;
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
