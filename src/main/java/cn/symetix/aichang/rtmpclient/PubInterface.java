/*
 * Contract through which an encoder hands timestamped audio/video byte buffers, plus size and
 * bitrate changes, to a publishing channel.
 */
package cn.symetix.aichang.rtmpclient;

/**
 * 推流通道接口：编码器把音视频数据推给通道
 */
public interface PubInterface {
	void start();

	void stop();

	boolean isConnected();

	void pushdata(byte[] data, int timestamp);

	void pushdata(byte[] data, int timestamp, long pts, boolean sync);

	void updateVideoSize(VideoSize inSize, VideoSize outSize, int rotationDegrees, int bitRate);
}
