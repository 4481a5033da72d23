/*
 * Mutable width/height pair; the no-argument constructor leaves both at zero.
 */
package cn.symetix.aichang.rtmpclient;

/**
 * 视频宽高，本地库读写其字段
 */
public class VideoSize {
	public int width;
	public int height;

	public VideoSize() {
	}

	public VideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
