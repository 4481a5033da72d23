/*
 * Pulls PCM audio from an input node on a render thread and pushes it to up to two publishing
 * channels. startNode starts a loop that renders 1024 frames at a time and pushes them while a
 * channel is connected. The loop ends when fewer frames come back, posting a message that stops
 * the node and calls onFinished. When the first channel is not connected, a watcher thread waits
 * up to about 10 s for a connection. It then posts a timeout that stops the node and reports a
 * network interruption. stop joins the render thread and resets the running flags.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.symetix.aichang.rtmpclient.PubInterface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class RtmpClientAudioEncoder extends AudioNode {


	public static final int STOP_RIGHTNOW = 0;
	public static final int STOP_FLUSH = 1;
	
	private static final String TAG = "RtmpClientAudioEncoder";

	PubInterface mPubChannel;
	PubInterface mPubChannel2;
	Thread mRenderThread;
	boolean shouldStop = false;
	boolean isRunning = false;
	/**
	 * Message codes handled by mHandler. signature starts at 0 and is incremented on each
	 * startNode, so it stays apart from the negative codes below.
	 */
	private int signature = 0;
	private int interrupt_timeout = -1;
	private int interrupt_error = -2;
	private int stopThread = -3;
	private int beginThread = -4;

	private boolean mPub = true;

	StreamDescription sd_24K = new StreamDescription(24 * 1000, 2, 1);


	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the encoder; stop, onInterrupted and the watcher join all run there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == signature) {
				stop(STOP_FLUSH, true);
			}

			if (msg.what == interrupt_timeout) {

				// 中断超时 先关闭当前线程
				stop(STOP_RIGHTNOW, false);
				onInterrupted(InterruptAction.NET_Error);

			}

			if (msg.what == interrupt_error) {
				// 如果推流错误 关闭当前编码线程
				stop(STOP_RIGHTNOW, false);
				onInterrupted(InterruptAction.Error);
			}

			// Marks the connection as up so the watcher loop exits, then joins it and clears the
			// field so a later disconnect can start a new watcher.
			if (msg.what == stopThread && mTimeCoutThread != null) {
				isConnected = true;
				if (mTimeCoutThread != null) {
					try {
						mTimeCoutThread.join();
					} catch (InterruptedException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				mTimeCoutThread = null;
			}

			if (msg.what == beginThread) {
				beginTimeOutThread();
			}

		}
	};

	Thread mTimeCoutThread = null;

	private final int MAXTIME = 50;

	private boolean mStoped = false;

	private boolean isConnected = false;

	private boolean isPause = false;

	
	/**
	 * Starts at most one watcher at a time, and none after a timeout has set mStoped.
	 */
	private void beginTimeOutThread() {
		if (mTimeCoutThread == null && mStoped == false) {
			isConnected = false;
			mTimeCoutThread = new Thread(new Runnable() {
				public void run() {
					int count = 0;
					while (isConnected == false) {
						// Checks isConnected every 200 ms; after 50 checks, about 10 s, it posts
						// interrupt_timeout and sets mStoped.
						if (count++ < MAXTIME) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								ThrowableExtension.printStackTrace(e);
							}
						} else {
							mHandler.sendEmptyMessage(interrupt_timeout);
							mStoped = true;
							break;
						}
					}
				}
			});
			mTimeCoutThread.start();
		}
	}

	public void setCanPub(boolean canPub) {
		mPub = canPub;
	}

	public void setPubChannel(PubInterface pubchannel) {
		this.mPubChannel = pubchannel;
	}

	public void setPubChannel2(PubInterface pubchannel2) {
		this.mPubChannel2 = pubchannel2;
	}

	public void pause() {
		if (isRunning) {
			isPause = true;
		}
	}

	public void resume() {
		if (isPause) {
			isPause = false;
		}
	}

	/**
	 * The join happens on the Handler's thread through the stopThread message, not on the caller's
	 * thread.
	 */
	private void stopTimeOutThread() {
		if (mTimeCoutThread != null) {
			Log.d("timeout_debug", "time thread join begin");
			mHandler.sendEmptyMessage(stopThread);
		}
	}

	public void setFile(String path, StreamDescription hint) {
		// Resample

		StreamDescription input = this.mInputNode != null ? this.mInputNode
				.getOutputStreamFormat() : hint;
		this.setOutputStreamFormat(hint);
		// Bits per sample are sample size × 8 / channels: for 16-bit stereo, getSampleSize is 4,
		// so 4 × 8 / 2 = 16. The resample source rate comes from the input node's format when one
		// is set, else from the hint.
		initResample(2, hint.getSampleSize() * 8 / hint.getChannels(),
				hint.getChannels(), hint.getSampleRate(), input.getSampleRate());
	}

	public void setData(byte[] data, int len) {
	}

	public RtmpClientAudioEncoder() {
		setType(AudioNodeType.AudioNodeType_Encoder);
	}

	/**
	 * len is a frame count: startNode passes 1024 with a buffer of sampleSize × 1024 bytes. A
	 * short read from the input node is returned as is, skipping the callback and super.render.
	 */
	public int render(byte[] buffer, int len) {

		int ret = len;
		if (this.mInputNode != null) {
			ret = this.mInputNode.render(buffer, len);
		}
		
		if (ret < len) {

			return ret;
		}

		if (callback != null) {
			ret = this.callback.renderCallback(0, buffer, len);
		}
		ret = super.render(buffer, ret);
		return ret;
	}

	public void setRenderCallback(int bus, RenderCallback callback) {
		assert (bus == 0);
		this.callback = callback;
	}

	public void setInputNode(int bus, AudioNode inputNode) {
		assert (bus == 0);
		this.mInputNode = inputNode;
	}

	AudioNode.RenderCallback callback;
	AudioNode mInputNode;

	@Override
	public void startNode() {
		if (isRunning) { // already running
			return;
		}
		isPause = false;

		signature++;

		mRenderThread = new Thread(new Runnable() {
			public void run() {
				while (!shouldStop) {
					if (isPause) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							ThrowableExtension.printStackTrace(e);
						}
						continue;
					}
					int originalNum = 1024;
					// A new buffer each pass; pushdata receives sampleSize × num bytes, the part
					// that was filled.
					byte[] pcmdata = new byte[sampleSize * originalNum];
					int num = RtmpClientAudioEncoder.this.render(pcmdata,
							originalNum);
					Log.d(TAG, "mRenderThread run 00 ret = " + num);
					if (mPub) {
						if (mPubChannel != null) {
							if (mPubChannel.isConnected()) {
								stopTimeOutThread();

								if (num > 0) {
									mPubChannel.pushdata(pcmdata, sampleSize
											* num);
								}
							} else {
								// Asks the Handler thread to start the timeout watcher; requests
								// are ignored while one already runs.
								mHandler.sendEmptyMessage(beginThread);
							}
						}

						// The second channel is pushed to only while connected and starts no
						// watcher.
						if (mPubChannel2 != null && mPubChannel2.isConnected()) {
							if (num > 0) {
								mPubChannel2.pushdata(pcmdata, sampleSize * num);
							}
						}
					}

					if (num < originalNum) {
						// 没有拿到足够的数据 认为已经encode finished
						if (isPause) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								ThrowableExtension.printStackTrace(e);
							}
							continue;
						}
						// The Handler answers this code with stop(STOP_FLUSH, true), which joins
						// this thread and calls onFinished.
						mHandler.sendEmptyMessage(signature);
						break;
					}
				}
				mRenderThread = null;

			};
		});
		mRenderThread.setPriority(Thread.MAX_PRIORITY);
		mRenderThread.start();
		isRunning = true;
	}

	public void stopNode() {
		stop(STOP_RIGHTNOW, true);
	}

	/**
	 * Stops with notification, then detaches both channels.
	 */
	public void stop(int type) {
		stop(type, true);
		
		mPubChannel = null;
		mPubChannel2 = null;
	}

	/**
	 * With STOP_FLUSH, shouldStop stays false and the join waits for the loop to end by itself at
	 * a short read. resume() runs first so a paused loop goes on rendering.
	 */
	public void stop(int type, boolean notify) {
		if (!isRunning) {
			return;
		}
		stopTimeOutThread();
		mHandler.removeMessages(0);
		try {
			// stop at once
			if (type == STOP_RIGHTNOW) {
				shouldStop = true;
			}
			resume();
			Thread renderThread = mRenderThread;
			if (renderThread != null && isRunning == true) {
				renderThread.join();
			}

		} catch (InterruptedException e) {
			ThrowableExtension.printStackTrace(e);
		}
		shouldStop = false;
		isRunning = false;
		if (notify)
			onFinished();

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
	}
}
