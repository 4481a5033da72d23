package com.melnodex.media.decoder;

/**
 * Audio file decoder: load a file, then read PCM samples block by block.
 * load returns -1 on failure.
 */
public interface Decoder {
	int load(String fileName);

	String[] getFormats();

	int getBitrate();

	int getChannelNum();

	int getSamplerate();

	int getSamplePerFrame();

	/** duration in seconds */
	int getDuration();

	/** current position in ms */
	int getCurrentPosition();

	boolean isFinished();

	int readSamples(short[] output);

	/**
	 * Position is in ms, matching getCurrentPosition, while getDuration is in seconds.
	 */
	void seekTo(int ms);

	void release();
}
