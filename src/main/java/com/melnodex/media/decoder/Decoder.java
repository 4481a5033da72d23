package com.melnodex.media.decoder;

/**
 * 音频解码器: load 打开文件(成功返回0, 失败返回-1), readSamples 读出PCM采样.
 */
public interface Decoder {
	int load(String fileName);

	int readSamples(short[] buffer);

	void seekTo(int ms);

	void release();

	boolean isFinished();

	int getBitrate();

	int getChannelNum();

	int getSamplerate();

	int getSamplePerFrame();

	// 当前播放位置, 毫秒
	int getCurrentPosition();

	// 总时长, 秒
	int getDuration();

	// 支持的文件扩展名
	String[] getFormats();
}
