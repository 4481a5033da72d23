/*
 * Opens a video file for playback. It reads the media info, rejects files that are too large, too
 * long or already open, reserves decoding load in the shared ResourceRegistry, and creates a
 * VideoDecoder2 plus, when the file has audio, a started AudioExtractor. Other classes reach the
 * decoder and the audio through the protected getters. release frees both and returns the path's
 * registry entry, and it also runs on finalization. Thumbnail extraction runs on its own thread
 * through ThumbnailTask.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.IOException;

/**
 * 视频资源(Asset): 解析视频文件的信息, 并创建视频解码器和音频.
 * 
 * 调用本类的{@link #getDurationUs()}接口,可以获取视频的长度
 * 
 */
public class LSOVideoAsset extends LSOAsset {
	private long seekTimeUs = 0;
	private long frameIntervalUs = 0;
	private String videoPath;

	protected MediaFileInfo mediaInfo;

	private int videoWidth;
	private int videoHeight;

	private int totalFrames;
	private long durationUs;
	private int rotateAngle;

	private AudioExtractor audioPlayer;
	private VideoDecoder2 decoder;
	private String audioPath;
	private String videoTrackPath;

	public static void test(String path){
		
	}
	public LSOVideoAsset(String videoPath) throws IOException, LSOFileNotSupportException, LSONotSupportVideoSizeException,
			LSOFileAlreadyExistsException {

		mediaInfo = new MediaFileInfo(videoPath);
		if (!mediaInfo.prepare() || !mediaInfo.hasVideo()) {
			throw new IOException("LSOVideoAsset ERROR. file is not exist. path:" + this.videoPath);
		}
		this.videoPath = videoPath;

		this.videoWidth = mediaInfo.vWidth;
		this.videoHeight = mediaInfo.vHeight;

		// Pixel area is compared with 1920 x 1088 = 2,088,960; e.g. 2560 x 1440 = 3,686,400 is
		// rejected below API 26 and only logged as a warning from API 26 on.
		if ((videoWidth * videoHeight) > (1920 * 1088)) {
			if (android.os.Build.VERSION.SDK_INT < 26) {
				throw new LSONotSupportVideoSizeException("LSOVideoAsset ERROR. current not support this file:"+mediaInfo.toString());
			}else{
				LSOLog.w("分辨率大于1080P,在某些手机上可能会抛出异常.Resolution is greater than 1080P, and may throw an exception on some phones");
			}
		}
		 // vDuration is in seconds: a video over that pixel area is limited to 60 s, and every
		 // video is limited to 120 s.
		 if( (mediaInfo.vDuration>60) && (mediaInfo.vWidth * mediaInfo.vHeight)>
		 (1920*1088) ){
		 throw new LSOFileNotSupportException("LSOVideoAsset ERROR. current not support  1080P duration>60 seconds:"+mediaInfo.toString());
		 }
		 if(mediaInfo.vDuration>120 ){
		 throw new LSOFileNotSupportException("LSOVideoAsset ERROR. current not support  1080P duration>2 minutes:"+mediaInfo.toString());
		 }
		ResourceRegistry registry = ResourceRegistry.getInstance();
		// Each path may be open only once at a time; release removes the entry again.
		if (registry.contains(videoPath)) {
			throw new LSOFileAlreadyExistsException("LSOVideoAsset ERROR. 此资源已经存在,请勿重复增加:");
		}

		int hfValue = MathUtil.getDecodeLoad(mediaInfo);

		// Decoding load for this file is checked against the load already registered and only then
		// added, so every check that throws before this point leaves nothing registered.
		if (!MathUtil.isLoadSupported(hfValue, registry.getTotalLoad())) {
			throw new LSOFileNotSupportException("LSOVideoAsset ERROR. video Compress ERROR:"+mediaInfo.toString());
		}
		registry.add(videoPath, hfValue);

		this.totalFrames = mediaInfo.vTotalFrames;
		// Seconds to microseconds, e.g. 12.5 s gives 12,500,000; the frame interval is 1,000,000 /
		// fps, e.g. 40,000 us at 25 fps.
		this.durationUs = (long) (mediaInfo.vDuration * 1000 * 1000);
		this.frameIntervalUs = (long) (1000000.0f / mediaInfo.vFrameRate);
		this.rotateAngle = (int) mediaInfo.vRotateAngle;

		// With no pixel format, a separate video track is produced from the file and decoded
		// instead. Its path is kept so release can pass it to TaskQueue.removeTrack, and it stays
		// null otherwise.
		if (mediaInfo.vPixelFmt == null) {// 如果为null,转换.
			videoTrackPath=BoxVideoEditor.getVideoTrack(videoPath);
			decoder = new VideoDecoder2(mediaInfo,videoTrackPath);
		}else{
			decoder = new VideoDecoder2(mediaInfo,videoPath);
		}
		if (decoder.isSupported()) {
			if (mediaInfo.hasAudio()) {
				audioPath = videoPath;
				audioPlayer = new AudioExtractor(audioPath);
				// An extractor that fails to prepare is released and dropped, so getAudioPlayer
				// returns null for it, as it does for files without audio.
				if (audioPlayer.prepare()) {
					audioPlayer.start();
				}else{
					audioPlayer.release();
					audioPlayer=null;
				}
			}
		} else {
			// release runs first so the registry entry added above is removed before the
			// exception.
			release();
			throw new LSOFileNotSupportException("LSOVideoAsset  not support this video.:" + videoPath);
		}

	}
	protected final void stopDecoder(){
		if(decoder!=null)
			decoder.stop();
	}
	protected final int getVideoWidth() {
		return videoWidth;
	}

	protected final int getVideoHeight() {
		return videoHeight;
	}

	protected final int getRotateAngle() {
		return rotateAngle;
	}

	protected final AudioExtractor getAudioPlayer() {
		return audioPlayer;
	}
	
	protected final VideoDecoder2 getDecoder() {
		return decoder;
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}

	public long getDurationUs() {
		return mediaInfo.getDurationUs();
	}

	/**
	 * 获取第一贞图像. 通常在输出或预览之前使用.
	 * 
	 * @return
	 */
	public synchronized Bitmap getFirstFrame() {
		if (decoder != null && decoder.firstFrame != null) {
			return decoder.firstFrame.getBitmap();
		} else {
			return null;
		}
	}

	public int getHeight() {
		return mediaInfo.getHeight();
	}

	/**
	 * 异步获取当前媒体文件的缩略图的bitmap; 主要用于制作时间栏,上面显示视频的帧缩略图 获取到图片后,请立即使用,或拷贝出来进行使用;
	 * 
	 * 
	 * @param thumbnailsCount 输出的总缩率图个数
	 * @param isCleanDisk     是否立即清除遗留在SDcard上的图片
	 * @param listener        回调函数.
	 * 
	 *                        OnLanSongSDKThumbnailListener中的 <br>
	 *                        public boolean onThumbnailCallBack(Bitmap bmp, long ptsUs)
	 *                        每获取一张图片回调一次, 图片是锁定的,用完请解锁. <br>
	 *                        public void onThumbnailCompleted() 获取完毕. <br>
	 */
	public void getThumbnailBitmapsAsynchronously(int thumbnailsCount, boolean isCleanDisk,
			OnLanSongSDKThumbnailListener listener) {

		ThumbnailTask task = new ThumbnailTask(mediaInfo, decoder);

		if (isCleanDisk) {
			task.cleanDisk();
		}
		task.setListener(new ThumbnailListenerAdapter(this, listener));
		if (!task.running.get()) {

			task.count = thumbnailsCount; // 统计总共获多少帧.
			long video_duration = task.durationUs;
			long max_PTS_us = Long.MAX_VALUE > video_duration ? video_duration : Long.MAX_VALUE;

			task.index = 0;
			// Spacing divides the task's duration by the count, e.g. 10,000,000 us / 15 gives
			// 666,666 us, so thumbnailsCount must be above zero.
			task.intervalUs = max_PTS_us / thumbnailsCount;
			task.ptsUs = 0;

			task.running.set(true);

			new Thread(task).start();
		}
	}

	/**
	 * Defaults to 15 thumbnails without cleaning the disk.
	 */
	public void getThumbnailBitmapsAsynchronously(OnLanSongSDKThumbnailListener listener) {
		getThumbnailBitmapsAsynchronously(15, false, listener);
	}

	public String getVideoName() {
		return mediaInfo.fileName;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public int getWidth() {
		return mediaInfo.getWidth();
	}

	/**
	 * 判断媒体中是否有音频
	 * 
	 * @return true: 有音频 <br>
	 *         false: 没有音频.
	 */
	public boolean hasAudio() {
		return mediaInfo.hasAudio();
	}

	/**
	 * 判断是否横竖屏.
	 * 
	 * @return true: 高大于宽,属于竖屏<br>
	 *         false:宽大于高,属于横屏.
	 */
	public boolean isPortraitVideo() {
		return (getHeight() > getWidth());
	}

	/**
	 * 如果是false,说明视频的像素格式为空, 不支持.
	 * 
	 * @return
	 */
	public boolean isVideoSupport() {
		return (mediaInfo.vPixelFmt != null) ? true : false;
	}

	@Override
	public void release() {
		super.release();
		ResourceRegistry.getInstance().remove(videoPath);

		if (decoder != null) {
			decoder.release();
			decoder = null;
		}

		if(audioPlayer!=null){
			audioPlayer.release();
			audioPlayer=null;
		}
		TaskQueue.getInstance().removeTrack(videoTrackPath);
		LSOLog.d( (tag!=null) ? (tag+":") :"LSOVideoAsset is released...");
	}
}
