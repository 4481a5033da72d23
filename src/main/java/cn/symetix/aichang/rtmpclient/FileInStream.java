/*
 * Decodes a file through native code. The constructor opens it and stores the frame size, and
 * startDecode runs run on a new thread that fills a ten-frame queue. readVideo polls that queue
 * and returns null when it is empty, while stopDecode clears mRunning, interrupts the thread and
 * joins it.
 */
package cn.symetix.aichang.rtmpclient;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garretra.songstudio.AppContext;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Reads video frames from a file on a background thread into a queue.
 */
public class FileInStream implements Runnable {

	static
	{
		// Runs once per class load, before any native method; if the library cannot be loaded,
		// class initialization fails.
		System.load(AppContext.getInstance().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath()+"/aichang_so_1.0.0/librtmpclient_shared.so");
	}

	public final static String TAG = "FileInStream";

	/**
	 * Ten slots; put blocks when the queue is full, so decoding waits for readVideo to drain
	 * frames.
	 */
	ArrayBlockingQueue<VideoFrame> mVideoBuffer = new ArrayBlockingQueue<VideoFrame>(10);	
	boolean mRunning = false;

	private Thread mThread = null;
	private String mFile = null;
	private VideoFrameSize mVideoSize = null;

	public FileInStream(String file)
	{
		mFile = file;
		mVideoSize = initfile(file);
	}
	
	public VideoFrame readVideo()
	{
		return mVideoBuffer.poll();
	}
	
	public void startDecode()
	{
		mRunning = true;
		mThread = new Thread(this);
		mThread.start();
	}
	public void stopDecode()
	{
		// Must follow startDecode; mThread is null otherwise.
		mRunning = false;	
		mThread.interrupt();
		try {
			// This returns only after run ends; a run blocked in put is interrupted so it can
			// end.
			mThread.join();
		} catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
		}
		mThread = null;
	}
	
	@Override
	public void run() {
		while (mRunning) {
			if (mVideoSize == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
				}
				// Returns without the reset and close() below.
				return;
			}

			// Width times height times 1.5, so 640 by 480 gives 460800 bytes.
			byte[] data = new byte[mVideoSize.height * mVideoSize.width
					* 3 / 2];
			VideoFrameSize frameSize = readFrame(data);
			if (frameSize == null) {
				continue;
			}
			
			VideoFrame vf = new VideoFrame(frameSize, data);
			try {
				mVideoBuffer.put(vf);
			} catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
			}
			
			if (frameSize.isEnd == 1) {
				break;
			}
		}
		mRunning = false;
		close();
	}

	private native VideoFrameSize initfile(String file);

	private native void close();

	private native VideoFrameSize readPacket(byte[] data);
	private native VideoFrameSize readFrame(byte[]data);
}
