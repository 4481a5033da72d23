package com.melnodex.media.decoder;

/**
 * Stand-in for the native AAC decoder: its JNI library (libaac) is not part of this project, so
 * isLoadLidSuccess() reports false and load() fails, and the player falls back to the system player.
 */
public class NativeAACDecoder implements Decoder {
	// 本工程不带解码库
	private static final boolean libLoaded = false;

	public static boolean isLoadLidSuccess() {
		return libLoaded;
	}

	@Override
	public int load(String fileName) {
		return -1;
	}

	@Override
	public int readSamples(short[] buffer) {
		return 0;
	}

	@Override
	public void seekTo(int ms) {
	}

	@Override
	public void release() {
	}

	@Override
	public boolean isFinished() {
		return true;
	}

	@Override
	public int getBitrate() {
		return 0;
	}

	@Override
	public int getChannelNum() {
		return 0;
	}

	@Override
	public int getSamplerate() {
		return 0;
	}

	@Override
	public int getSamplePerFrame() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public String[] getFormats() {
		return new String[] { "aac", "m4a" };
	}
}
