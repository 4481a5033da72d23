/*
 * Collects per-input settings for a video: crop rectangle, time cut, looping, scale size, rotation
 * and audio volume, stored in protected fields for other classes in the package. The constructor
 * reads the media info, resolves which file will actually be decoded, and turns on a 4-aligned
 * crop when the frame size is not a multiple of 4. The setters then validate and clamp their
 * arguments against that media info.
 */
package com.lansosdk.box;

import java.io.FileNotFoundException;

/**
 * 输入视频的设置类.
 * 
 */
public class LSOVideoOption {

	protected boolean cropEnabled;
	protected int cropX;
	protected int cropY;
	protected int cropWidth;
	protected int cropHeight;

	protected boolean cutEnabled;

	protected boolean looping = false;

	/**
	 * -1 means no scale size has been set; setScaleSize only replaces it with positive values.
	 */
	protected int scaleWidth = -1;
	protected int scaleHeight = -1;

	protected long cutStartUs = 0;
	protected long cutEndUs = Long.MAX_VALUE; 
	public int rotateAngle=0;
	
	protected float audioVolume=1.0f; 
	/**
	 * 视频的媒体信息.
	 */
	protected MediaFileInfo mediaInfo;
	private  String path;  // 视频的路径.
	private  String audioPath; 
	private  long  durationUs;  // 视频的时长.
	
	public String videoPixelNULLPath=null;  // 像素格式为空时转换出的视频轨道路径
	/**
	 * 根据视频的路径创建VideoOption.
	 * @param path
	 * @throws Exception
	 */
	public LSOVideoOption(String path) throws Exception {
		mediaInfo = new MediaFileInfo(path);
		if (!mediaInfo.prepare() || !mediaInfo.hasVideo()) {
			throw new FileNotFoundException(" input path is not found.mediaInfo is:"+mediaInfo.toString());
		}else{
			this.audioPath=path;
			this.path=path;
		}
		// A null pixel format makes a separate video track from the file, which getSourcePath then
		// returns and finalization posts for release; otherwise only yuv420p and yuvj420p are
		// accepted.
		if(mediaInfo.vPixelFmt==null){
			videoPixelNULLPath=BoxVideoEditor.getVideoTrack(path);
		}else{
			boolean isSupport = ("yuv420p".equals(mediaInfo.vPixelFmt) || "yuvj420p".equals(mediaInfo.vPixelFmt)) ? true : false;
			if (!isSupport) {
				throw new Exception("current not support this color format.:" + mediaInfo.toString());
			}
		}
		
		durationUs = (long) (mediaInfo.vDuration * 1000 * 1000);
 
		int videoWidth = mediaInfo.getWidth();
		int videoHeight = mediaInfo.getHeight();
		// For example, 1278 x 720 triggers a full-frame crop, with both sizes passed through
		// MathUtil.alignSize.
		if ((videoWidth % 4 != 0) || (videoHeight % 4 != 0)) { // 增加4对齐;
			cropEnabled = true;
			cropX = 0;
			cropY = 0;
			cropWidth = MathUtil.alignSize(videoWidth);
			cropHeight = MathUtil.alignSize(videoHeight);
		}

	}
	
	protected final String getSourcePath() {
		if(videoPixelNULLPath!=null){
			return videoPixelNULLPath;
		}else{
			return path;
		}
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(videoPixelNULLPath!=null){
			TaskQueue.getInstance().post(new ReleaseTask(this));
		}
	}
	
	public String getAudioPath() {
		return audioPath;
	}

	public int getHeight() {
		return mediaInfo.getHeight();
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return mediaInfo.getWidth();
	}


	/**设置音频声音为静音*/
	public void setAudioMute() { 
		audioVolume=0f; 
	} 
	
	/**重新设置视频音频的声音大小*/
	public void setAudioVolume(float vol) { 
		audioVolume=vol; 
	} 
	

	/**
	 * 裁剪视频.<br>
	 * 
	 * @param x:      裁剪的x.
	 * @param y:      裁剪的Y.
	 * @param width:  裁剪的宽度.<br>
	 * @param height: 裁剪的高度.
	 */
	public void setCropRect(int x, int y, int width, int height) {
		// The origin must lie inside the frame. Width and height are then shrunk so the rectangle
		// ends at the frame edge, e.g. frame width 1280, x 1000 and width 400 give 280.
		if ((mediaInfo == null) || (x < 0) || (y < 0) || (x >= mediaInfo.getWidth()) || (y >= mediaInfo.getHeight())) {
			LSOLog.e("setCropRect error." + x + " y:" + y + " size:" + width + " x " + height);
			return;
		}

		if (((width % 4) != 0) || ((height % 4) != 0)) {
			LSOLog.w("setCropRect: not a multiple of 4. " + width + " x " + height);
		}
		if ((x + width) >= mediaInfo.getWidth()) {
			width = mediaInfo.getWidth() - x;
		}

		if ((y + height) >= mediaInfo.getHeight()) {
			height = mediaInfo.getHeight() - y;
		}
		// Position and size are aligned only after clamping, so the aligned values are what the
		// crop uses.
		cropX = MathUtil.alignPosition(x);
		cropY = MathUtil.alignPosition(y);
		cropWidth = MathUtil.alignSize(width);
		cropHeight = MathUtil.alignSize(height);
		cropEnabled = true;
	}

	/**
	 *  裁剪视频只要播放的时间.
	 * @param startUs:  开始时间. us
	 * @param endUs: 结束时间  us.
	 */
	public void setCutDurationUs(long startUs, long endUs) {
		// A start outside 0 to durationUs falls back to 0; e.g. a 10 s video with startUs
		// 12,000,000 cuts from 0.
		this.cutStartUs = 0; 
		if(startUs>=0 && startUs<durationUs) 
			cutStartUs=startUs; 
		
		// -1 means play to the end, so the end is the duration. For example, 10 s gives
		// 10,000,000 us. Larger ends are clamped to the duration.
		if(endUs==-1)  
			endUs=durationUs;  
		else if(endUs>durationUs) 
			endUs=durationUs;
		
		this.cutEndUs = endUs; 
		
		this.cutEnabled = true;
	}

	/**
	 * 视频是否循环.
	 * @param enable:true,视频循环播放.
	 */
	public void setLooping(boolean enable) {
		looping = enable;
	}

	public void setRotateAngle(int angle) {
		// 0 is rejected as well, so this method cannot set the angle back to 0.
		if((angle!=90) && (angle!=180) && (angle!=270)){
			LSOLog.e("setRotateAngle ERROR. only support 90,180,270; other angle value . call Layer.setRotateAngle");
			return ;
		}
	    rotateAngle=angle;
	}
	
	/**
	 * 设置视频的缩放.<br>
	 * 
	 * @param width:  缩放到的宽度.
	 * @param height: 缩放倒得高度. 
	 */
	public void setScaleSize(int width, int height) {
		if (width > 0 && height > 0) {
			this.scaleWidth = width;
			this.scaleHeight = height;
		}
	}

	@Override
	public String toString(){
		return "LSOVideoOption ..."+mediaInfo;
	}
}
