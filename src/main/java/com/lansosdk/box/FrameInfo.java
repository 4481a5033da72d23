/*
 * Reads frame facts from a video file in two ways. A static check uses MediaExtractor to test
 * whether the first video sample is a sync (key) frame. An instance holds a native handle from
 * LanSongFast.prepare, through which the next audio pts, video key and video pts are read. Every
 * query returns 0 and every reset does nothing while no handle is held, so prepare must succeed
 * first, and release sets the handle back to 0. isLanSongVideo2 reuses the shared instance from
 * getInstance: it prepares it, compares the V0 and V1 results, then releases it.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 读取视频文件的帧信息.
 */
public class FrameInfo {

	
	/**
	 * 检测第一帧是否关键帧.
	 */
	public static boolean checkFirstFrameIsKey(String file)
	{
		MediaExtractor extractor = new MediaExtractor();
		int vindex=-1;
		int mBufferSize=0;
		
		// A bad path is only logged; the method then goes on with the extractor as it stands.
		try
		{
			extractor.setDataSource(file);
		}catch (Exception e) {
			LSOLog.e("error path"+e);
		}
		
		// If several tracks are video, the last one found is kept.
		for(int i=0;i<extractor.getTrackCount();i++)
		{
			MediaFormat format = null;
			try {
					format = extractor.getTrackFormat(i);
					if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) 
					{
						// vindex is set before getInteger runs. If the format lacks
						// KEY_MAX_INPUT_SIZE, the exception is logged and the track is still
						// chosen, with mBufferSize left at 0.
						vindex = i;
						mBufferSize=format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
					}
			} catch (Exception e) {
				LSOLog.e(" read error "+e);
			}
		}
		
		if(vindex!=-1){
			 // The buffer is sized from the track's max input size when the format gives one.
			 ByteBuffer buffer = ByteBuffer.allocate(mBufferSize);
	         extractor.selectTrack(vindex);
	         MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	         info.presentationTimeUs= 0;

	     
			// With a zero size the sample is not read, but getSampleFlags still reports the
			// current (first) sample of the selected track.
			if(mBufferSize>0){
				extractor.readSampleData(buffer, 0);
			}
			// The flags are compared for exact equality with SAMPLE_FLAG_SYNC, so a first sample
			// that carries any other flag as well gives false.
			if(extractor.getSampleFlags()==MediaExtractor.SAMPLE_FLAG_SYNC)
			{
				 extractor.release();
				 return true;
			}else{
				 extractor.release();
				 return false;
			}
		}else{
			LSOLog.e("not found video track. get frist frame key  error");
			return false;
		}
	}
	/**
	 * 0 means no native handle; every instance method tests this before it calls the decoder.
	 */
	private long nativeHandle;
	 private LanSongFast decoder;
	 private String path; 
	 public long getNextAudioPts()
	 {
		if(nativeHandle!=0){
			return decoder.getNextAudioPts(nativeHandle); 
		 }else{
			return 0;
		 }
	 }
	 public long getNextVideoKey()
	 {
		 if(nativeHandle!=0){
			return decoder.getNextVideoKey(nativeHandle); 
		 }else{
			return 0;
		 }
	 }
	 
	/**
	 * 下一个视频帧的时间戳.
	 */
	public long getNextVideoPts()
	 {
		 if(nativeHandle!=0){
			return decoder.getNextVideoPts(nativeHandle); 
		 }else{
			 return 0; 
		 }
	 }
	 /**
	  * The path is stored even when preparing fails. The method returns false for a null or
	  * missing file, and when the native prepare gives back a 0 handle.
	  */
	 public boolean prepare(String file)
	 {
		 this.path=file;
		if(decoder==null){
			 decoder =LanSongFast.getInstance();
		 }
		 
		 synchronized(this){
		 if(path!=null && FileUtils2.fileExist(path)){
			 nativeHandle =decoder.prepare(path);
			 if(nativeHandle!=0){
				 return true;
			 }
		 }
		 }
		 return false;
	 }
	 public void release() {
		if(nativeHandle!=0){
			decoder.release(nativeHandle);
			nativeHandle=0;
		 }	
	}
	 public void resetAudioIndex()
	 {
		if(nativeHandle!=0){
			decoder.resetAudioIndex(nativeHandle);
		 }
	 }
	 public void resetVideoKeyIndex()
	 {
		 if(nativeHandle!=0){
				decoder.resetVideoKeyIndex(nativeHandle);
			 }
	 }
	
	 /**
	  * Lazily created under lock and shared by every caller of getInstance, including
	  * isLanSongVideo2.
	  */
	 private static FrameInfo instance;
	 private static Object lock=new Object();
	 
	 public static FrameInfo getInstance()
	 {
		 synchronized (lock) {
			if(instance==null)
			{
				instance=new FrameInfo();
			}
		}
		 return instance;
	 }
	 /**
	  * 比较视频的首尾两个关键帧信息是否相同.
	  * 
	  * @param path
	  * @return 路径错误或文件不存在时返回false.
	  */
	 public static boolean isLanSongVideo2(String path)
	 {
		 // prepare sets the shared instance's handle and release clears it again, so the instance
		 // is left with no handle once this method returns.
		 FrameInfo mFrameInfo=FrameInfo.getInstance();
		 if(mFrameInfo.prepare(path))
		 {
			 int firstVideoKey = 0;
			 int lastVideokey=0;
			 if(mFrameInfo.nativeHandle!=0){
				 firstVideoKey= mFrameInfo.decoder.V0(mFrameInfo.nativeHandle);
			 }
			 if(mFrameInfo.nativeHandle!=0){
				 lastVideokey=mFrameInfo.decoder.V1(mFrameInfo.nativeHandle);
			 }
			 // Both keys start at 0, so if neither native call runs the result is true.
			 boolean same = firstVideoKey==lastVideokey;
			 mFrameInfo.release();
			 return same;
		 }
		 return false;
	 }
	 
	 
	/**
	 * Frees a native handle that was still held when the object was collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(nativeHandle!=0){
			decoder.release(nativeHandle);
			nativeHandle=0;
		}
	}
}
