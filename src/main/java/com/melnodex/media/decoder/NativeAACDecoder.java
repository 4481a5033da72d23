package com.melnodex.media.decoder;

/**
 * Stand-in for the native AAC decoder library, which can't be had here. The library is reported
 * as not loaded (so PlayerService plays through the system player) and load() fails, which the
 * callers report as a decoding error.
 */
public class NativeAACDecoder implements Decoder {
	private boolean finished = false;

	public static boolean isLoadLidSuccess() {
		return false;
	}

	@Override
	public int load(String fileName) {
		// Setting finished first makes isFinished true, so read loops stop even if the -1 goes
		// unchecked.
		finished = true;
		return -1;
	}

	@Override
	public String[] getFormats() {
		return new String[]{"aac"};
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
	public int getDuration() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public int readSamples(short[] output) {
		return 0;
	}

	@Override
	public void seekTo(int ms) {
	}

	@Override
	public void release() {
		// Only marks finished, so a second release has no further effect.
		finished = true;
	}
}
