/*
 * Queues encoded video frames with their timestamps and sends them to a publishing channel from a
 * dedicated push thread. In blocking mode the queue is an ArrayBlockingQueue of 20 and pushVideo
 * waits for room. Otherwise a LinkedList is used, and frames are dropped when it already holds 20
 * or no channel is set. The push thread polls the queue, sleeps 50 ms when it is empty and
 * remembers the last frame sent. pause makes pushVideo drop frames and the push thread idle.
 */
package com.garretra.songstudio;

import cn.symetix.aichang.rtmpclient.PubInterface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class RtmpClientVideoEncoder {


	Thread mPushThread;
	PubInterface mPubChannel;
	boolean shouldStop = false;
	boolean isRunning = false;
	private long minDelayTime = 0;

	DataHolder mPauseHolder = null;

	private static final int MAX_BUFFER = 20;
	Queue<DataHolder> mQueueBuffer = null;

	/**
	 * timestamp holds the value pushVideo receives as size; convert is passed to pushdata as its
	 * last argument.
	 */
	private class DataHolder {
		public DataHolder(byte[] data, long time, boolean isCallBack) {
			this.data = data;
			this.timestamp = time;
			this.convert = isCallBack;
		}

		public byte[] data;
		public long timestamp = 0;
		public boolean convert = false;
	}

	boolean mIsBlock = false;

	public RtmpClientVideoEncoder(boolean isBlock) {
		mIsBlock = isBlock;
		if (mIsBlock) {
			mQueueBuffer = new ArrayBlockingQueue<DataHolder>(MAX_BUFFER);
		} else {
			mQueueBuffer = new LinkedList<DataHolder>();
		}
	}

	public void setPubChannel(PubInterface pubchannel) {
		this.mPubChannel = pubchannel;
	}

	private boolean isPause = false;

	public void pushVideo(byte[] data, long size, boolean isCallback) {
		if (isPause) {
			return;
		}

		// A blocking put holds no monitor on mQueueBuffer, so the push thread can still poll and
		// free room. In this mode frames are queued even without a channel.
		if (mIsBlock) {
			try {
				((ArrayBlockingQueue<DataHolder>) mQueueBuffer).put(new DataHolder(
						data, size, isCallback));
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e) ;
			}
		} else {
			synchronized (mQueueBuffer) {

				if (mPubChannel != null) {
					if (mQueueBuffer.size() < MAX_BUFFER) {
						mQueueBuffer.offer(new DataHolder(data, size, isCallback));
					}
				}
			}
		}
	}

	/**
	 * Reports full above 15 queued frames, and always while paused, which leaves a margin before
	 * the 20-frame limit.
	 */
	public boolean isWillFull() {
		boolean isfull = true;
		if (isPause) {
			return true;
		}
		synchronized (mQueueBuffer) {
			isfull = mQueueBuffer.size() > 15 ? true : false;
		}
		return isfull;
	}

	public void cleanBuffer() {
		synchronized (mQueueBuffer) {
			mQueueBuffer.clear();
		}
	}

	public void pause() {
		if (isRunning) {
			isPause = true;
		}
	}

	public byte[] getPauseHolder() {
		return mPauseHolder != null ? mPauseHolder.data : null;
	}

	public void resume() {
		if (isPause) {
			isPause = false;
		}
	}

	public void startNode() {
		if (isRunning) { // already running
			return;
		}
		isPause = false;
		mPushThread = new Thread(new Runnable() {
					public void run() {
						while (!shouldStop) {
							if (isPause) {
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
									ThrowableExtension.printStackTrace(e);
								}
								continue;
							}
							DataHolder holder = null;
							try {
								synchronized (mQueueBuffer) {
									holder = mQueueBuffer.poll();
								}
							} catch (Exception e) {
							}
							if (holder == null) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									ThrowableExtension.printStackTrace(e);
								}
							}
							if (mPubChannel != null && holder != null) {
								// Kept so getPauseHolder can return the last frame sent.
								mPauseHolder = holder;
								mPubChannel.pushdata(holder.data,
										holder.data.length, holder.timestamp,
										holder.convert);
							}
						}

					};
				});
		mPushThread.setPriority(Thread.MAX_PRIORITY);
		mPushThread.start();
		isRunning = true;
	}

	public long getMinDealyTime() {
		return 0;
	}

	/**
	 * Joins the push thread before clearing the queue, so no frame is polled after the clear.
	 */
	public void stopNode() {
		if (!isRunning) {
			return;
		}
		try {
			shouldStop = true;
			if (mPushThread != null && isRunning == true) {
				mPushThread.join();
			}
		} catch (InterruptedException e) {
			ThrowableExtension.printStackTrace(e);
		}
		mQueueBuffer.clear();
		shouldStop = false;
		isRunning = false;
	}

}
