package com.soldaren.util;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * The LAME mp3 encoder, handed on to jump3r (the Java port of LAME) in place of the native library.
 * initEncoder takes the LAME settings (mode 0 stereo ... 3 mono, quality 0-9), setTargetFile the mp3
 * file, encodeSamples 16-bit PCM and answers the mp3 bytes written (-1 on failure); destroyEncoder
 * writes the last frames and closes the file.
 */
public class NativeMP3Lame {
	private static NativeMP3Lame instance = null;
	private LameEncoder encoder;
	private FileOutputStream out;

	public synchronized static NativeMP3Lame getInstance() {
		if (instance == null) {
			instance = new NativeMP3Lame();
		}
		return instance;
	}

	public void initEncoder(int channels, int sampleRate, int bitrate, int mode, int quality) {
		// Input is signed 16-bit little-endian PCM, which matches the byte order encodeSamples
		// writes.
		encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), bitrate, mode, quality, false);
	}

	public void setTargetFile(String path) {
		try {
			out = new FileOutputStream(path);
		} catch (IOException e) {
			// out stays null on failure, so encodeSamples returns -1 until a file opens.
			out = null;
		}
	}

	public int encodeSamples(short[] samples, int count) {
		if (encoder == null || out == null) {
			return -1;
		}
		// count is the number of 16-bit samples; each becomes two bytes, low byte first.
		byte[] pcm = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		// LAME's bound for the mp3 buffer: 1.25 times the samples plus 7200 bytes.
		byte[] mp3 = new byte[count * 5 / 4 + 7200];
		try {
			int size = encoder.encodeBuffer(pcm, 0, pcm.length, mp3);
			out.write(mp3, 0, size);
			return size;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Both fields end null, so initEncoder and setTargetFile must be called again before encoding.
	 */
	public void destroyEncoder() {
		try {
			if (encoder != null && out != null) {
				byte[] mp3 = new byte[7200];
				out.write(mp3, 0, encoder.encodeFinish(mp3));
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (encoder != null) {
			encoder.close();
		}
		encoder = null;
		out = null;
	}
}
