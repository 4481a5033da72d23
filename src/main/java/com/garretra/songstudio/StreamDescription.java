/*
 * Describes an audio stream and converts between milliseconds, frames and bytes. The format code
 * is bytes per sample minus one (0 for 8-bit, 1 for 16-bit), so one frame takes channels × (format
 * + 1) bytes. Defaults are 24000 Hz, 2 channels and 16-bit.
 */
package com.garretra.songstudio;

public class StreamDescription {
	
	public static final int AudioFormat_8BIT = 0;
	public static final int AudioFormat_16BIT = 1;
	
	int mSampleRate = 24000;
	int mAudioFormat = 1;
	int mChannels = 2;
	
	int mType = 0;
	
	int mWidth = 240;
	int mHeight = 240;
	int mFramerate = 20;
	
	public StreamDescription() {
		
	}
	
	public StreamDescription(int sampleRate, int channels, int fmt) {
		mSampleRate = sampleRate;
		mChannels = channels;
		mAudioFormat = fmt;
	}
	
	public int getSampleRate() {
		return mSampleRate;
	}
	
	public String toString() {
		return "rate: " + mSampleRate + "; channel: " +  mChannels + "; fmt: " + mAudioFormat;
	}
	
	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}
	
	public int getAudioFormat() {
		return mAudioFormat;
	}

	public void setAudioFormat(int audioFormat) {
		this.mAudioFormat = audioFormat;
	}

	public int getChannels() {
		return mChannels;
	}

	public void setChannels(int channels) {
		this.mChannels = channels;
	}
	
	public int getSampleSize() {
		return mChannels * (mAudioFormat + 1);
	}
	
	public int getByteSize(long millis) {
		// At the defaults, 100 ms is 24000 × 2 × 2 × 100 / 1000 = 9600 bytes; the product turns
		// long once it is multiplied by millis.
		return (int) (mSampleRate * mChannels * (mAudioFormat + 1) * millis / 1000 );
	}

	public int getSamples(long millis) {
		return (int) (mSampleRate * millis / 1000 );
	}
	
	public long getMillsByFrame(long frames) {
		 return 1000 * frames / mSampleRate;
	}
	
	public long getMillsByByte(long bytes) {
		 // Integer division truncates: 9599 bytes at the defaults gives 1000 × 9599 / 96000 = 99
		 // ms.
		 return 1000 * bytes / (mSampleRate * getSampleSize());
	}
	
	public int getFramesByByte(int bytes) {
		return bytes / getSampleSize();
	}
}
