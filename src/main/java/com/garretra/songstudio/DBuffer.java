/*
 * Wraps a growable native buffer: the constructor allocates it and keeps the returned handle,
 * every read, write and seek passes that handle to the native side, and finalize frees it.
 */
package com.garretra.songstudio;

import android.content.Context;

/**
 * 动态大小的缓冲
 * 
 * 
 */
public class DBuffer {
	static {
        System.load(AppContext.getInstance().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() +
                "/aichang_so_1.0.0/libffmpeg_jni.so");
	}
	/**
	 * Native handle from dbufferAlloc; it is the only link to the native buffer and is not reset
	 * after dbufferFree.
	 */
	private int tag;

	public DBuffer(int initSize) {
		tag = dbufferAlloc(initSize);
	}

	@Override
	protected void finalize() throws Throwable {
		dbufferFree(tag);
		super.finalize();
	}
	
	public int write(byte[] data,int dstPos){
		return dbufferWrite(tag, data, dstPos);
	}
	
	public int read(byte[] data,int dstSize){
		return dbufferRead(tag, data, dstSize);
	}
	
	public int seekTo(int dstPos){
		return dbufferSeekTo(tag, dstPos);
	}
		
	private native int dbufferAlloc(int buffSize);

	private native void dbufferFree(int dbufferTag);
	
	private native int dbufferWrite(int dbufferTag, byte[] data, int dstPos);

	private native int dbufferRead(int dbufferTag, byte[] data, int dstSize);
	
	private native int dbufferSeekTo(int dbufferTag, int dstPos);

}
