/*
 * Starts the native client. The static block loads the shared library, and startManager launches a
 * maximum-priority thread whose run calls native init and then polls mStop every 50 ms. A Handler
 * resolves incoming message strings to a MessageType.
 */
package cn.symetix.aichang.rtmpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garretra.songstudio.AppContext;

import java.util.HashMap;

public class RtmpClientManager implements Runnable {

	static
	{
		System.load(AppContext.getInstance().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath()+"/aichang_so_1.0.0/librtmpclient_shared.so");
	}

	public enum MessageType {
		OnStreamCreate("stream_create"), NoSurpport("_____no_surpport");
		private String key = "";

		public String getKey() {
			return key;
		}

		MessageType(String key) {
			this.key = key;
		}

		/**
		 * Case-insensitive match on the key, so "STREAM_CREATE" gives OnStreamCreate; null, empty
		 * or unknown keys give NoSurpport.
		 */
		public static MessageType getMessageType(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (MessageType type : MessageType.values()) {
					if (key.equalsIgnoreCase(type.getKey())) {
						return type;
					}
				}
			}
			return NoSurpport;
		}
	}

	Thread mThread = null;
	private class RtmpClientMessage
	{
		public String msg;
		public HashMap<String,String> extendObj;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this manager, so
	 * that thread must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null && msg.obj instanceof RtmpClientMessage) {
				RtmpClientMessage m = (RtmpClientMessage) msg.obj;
				MessageType type = MessageType.getMessageType(m.msg);
				switch (type) {
				case OnStreamCreate:
					break;
				case NoSurpport:
				default:
					break;
				}
			}
		}
	};

	public void initManager()
	{
		// Runs init on the calling thread; run calls it again on the worker, so using both calls
		// it twice.
		init("");
	}
	public void startManager()
	{
		mStop = false;
		mThread = new Thread(this);
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}
	
	private boolean mStop = false;

	@Override
	public void run() {
		Log.d("devtag", "run start");
		init("");
		Log.d("devtag", "init end");
		while (mStop == false) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private native void init(String param);
	private native void start(String param);
	public native byte[] getdata(int compareIndex);
	public native int pulldata(int index, byte[] data, int length);
	private native void getmessage();

}
