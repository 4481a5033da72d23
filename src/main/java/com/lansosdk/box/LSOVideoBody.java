/*
 * Parses a video file once and copies its size, rotation, durations, frame rate and audio flag
 * into public fields; the constructor throws IOException when the file has no readable video.
 */
package com.lansosdk.box;

import java.io.IOException;

/**
 * 视频体: 保存视频文件的宽高,旋转角度,时长,帧率和音频等信息.
 *
 */
public class LSOVideoBody {
	public String videoPath;
	public BoxMediaInfo info;
    /**宽*/
	public int width;  
	/**高*/
	public int height;
	/**旋转角度*/
	public float rotateAngle;
	/**视频的原始长度*/
	public float vDurationS;  // unit:S
	/**是否有音频*/
	public boolean hasAudio; 
	/**帧率*/
	public int frameRate;    
	/**音频的原始长度*/
	public float aDurationS;
	
	 private long startTimeUs=0;
	 
	/**
	 * 通过视频路径,创建一个视频体; 内部会创建一个BoxMediaInfo来保存媒体文件信息; 内存会解析媒体文件.
	 * 
	 * @param videoPath
	 * @throws IOException  videoPath错误异常
	 */
	public LSOVideoBody(String videoPath)throws IOException {

		info=new BoxMediaInfo(videoPath);
		if(!info.prepare() || !info.hasVideo()){
			throw new IOException("video path error. "+videoPath);
		}
		this.videoPath=videoPath;
		this.width=info.getWidth();
		this.height=info.getHeight();
		this.rotateAngle=info.vRotateAngle;
		this.vDurationS=info.vDuration;
		this.hasAudio=info.hasAudio();
		// Rounded to the nearest integer, e.g. 29.97 + 0.5 = 30.47 becomes 30; getFrameRate
		// returns the unrounded value.
		this.frameRate=(int) ( info.vFrameRate+0.5f );
		// Without audio, aDurationS stays 0.
		if(this.hasAudio){
			this.aDurationS=info.aDuration;
		}
	}
	
	public void loading() {
		
	}
	/**
	 * 获取视频时长, unit:S
	 * @return
	 */
	public float getDurationS() {
		return this.vDurationS;
	}
	
	/**
	 * 获得帧率
	 * @return
	 */
	public float getFrameRate() {
		return this.info.vFrameRate;
	}
 
	 
}
