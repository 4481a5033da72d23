/*
 * Holds one frame's bytes together with its VideoFrameSize record; both fields are public and
 * mutable.
 */
package cn.symetix.aichang.rtmpclient;

/**
 * 一帧YUV数据及其信息
 */
public class VideoFrame {
	public VideoFrameSize size;
	public byte[] data;

	public VideoFrame(VideoFrameSize size, byte[] data) {
		this.size = size;
		this.data = data;
	}
}
