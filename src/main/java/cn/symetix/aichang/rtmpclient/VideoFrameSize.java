/*
 * Plain mutable record filled per frame; no field is validated.
 */
package cn.symetix.aichang.rtmpclient;

/**
 * 本地库读出的一帧的信息：宽高、时间戳，isEnd为1表示最后一帧
 */
public class VideoFrameSize {
	public int width;
	public int height;
	public long pts;
	public int isEnd;
}
