/*
 * Drives a graph without a sound device. A thread renders 512-sample blocks from the input node or
 * callback and drops the result. It stops when stopNode is called or when a block comes back
 * short.
 */
package com.garretra.songstudio;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AudioNodeSilence extends AudioNode implements Runnable {
	Thread mThread;
	RenderCallback callback;
	boolean shouldStop;
	AudioNode mInputNode;
	boolean isRunning = false;
	
	public AudioNodeSilence(){
		setType(AudioNodeType.AudioNodeType_Silence);
	}
	
	@Override
	public int render(byte[] rawdata, int size) {
		int ret = 0;
		if (mInputNode != null)
			ret = mInputNode.render(rawdata, size);
		// A callback runs on the full size, and its result replaces the input node's count.
		if (callback != null)
			ret = callback.renderCallback(0, rawdata, size);
		return super.render(rawdata, ret);
	}
	
	@Override
	public void startNode() {
		if(!isRunning){
			shouldStop = false;
			mThread = new Thread(this);
			mThread.start();
			isRunning = true;
		}
	}
	

	@Override
	public void stopNode() {
		if(isRunning){
			shouldStop =true;
			try {
				mThread.join();
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
			shouldStop = false;
			isRunning = false;
		}
		
	}
	
	@Override
	public void setRenderCallback(int bus, RenderCallback renderCallback) {
		assert(bus == 0);
		callback = renderCallback;
	}

	@Override
	public void setInputNode(int bus, AudioNode audioNode) {
		assert (bus == 0);
		mInputNode = audioNode;
	}
	

	@Override
	public void run() {
		while (! shouldStop) {
			// The buffer is sized in bytes, sampleSize per sample, while render counts in samples.
			byte[] data = new byte[sampleSize * 512];
			
			int ret = render(data, 512);
			// A short block ends the thread, but isRunning stays true until stopNode joins it.
			if (ret < 512) break;
			
		}
	}
}
