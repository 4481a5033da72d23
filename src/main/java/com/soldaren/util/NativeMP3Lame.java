package com.soldaren.util;

/**
 * Stand-in for the native LAME mp3 encoder library, which can't be had here. The encoder takes
 * the settings and the target file but encodes nothing: encodeSamples answers -1 and no mp3 file
 * is written.
 */
public class NativeMP3Lame {
	private static NativeMP3Lame instance = null;

	public synchronized static NativeMP3Lame getInstance() {
		if (instance == null) {
			instance = new NativeMP3Lame();
		}
		return instance;
	}

	public void initEncoder(int channels, int sampleRate, int bitrate, int mode, int quality) {
	}

	public void setTargetFile(String path) {
	}

	public int encodeSamples(short[] samples, int count) {
		return -1;
	}

	public void destroyEncoder() {
	}
}
