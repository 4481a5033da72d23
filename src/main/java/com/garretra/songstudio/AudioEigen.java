/*
 * Java side of a native audio analyser. The class loads its native library when it is first used.
 * Each constructor passes either a temp directory or a stream format to a native init.
 */
package com.garretra.songstudio;

import android.content.Context;

public class AudioEigen {
	
	static{
        // AppContext.init must have run before this class loads, because a null getInstance makes
        // this line throw.
        System.load(AppContext.getInstance().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/aichang_so_1.0.0/libffmpeg_jni.so");
    }
	
	private native void init(StreamDescription streamDescription);
	private native void init(String tmpDir);
	
	public AudioEigen(){}
	
	public AudioEigen(String tmpDir) {
		init(tmpDir);
	}
	
	public AudioEigen(StreamDescription streamDescription) {
		init(streamDescription);
	}
	
	public native void addSamples(byte[] rawdata, int size);
	public native int get();
	public native int transfer(String filePath, StreamDescription streamDescription, String resPath);
	public native int getAt(long timedur);
	public native boolean hasTone(long starttime, long durtime, long tone);
}
