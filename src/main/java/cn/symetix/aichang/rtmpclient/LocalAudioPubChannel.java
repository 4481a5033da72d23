/*
 * Audio channel that publishes through manager2. pushdata forwards data to localpushdata with the
 * flag true, and stopChannel only sets shouldStop, so later pushes are dropped. startChannel does
 * nothing, and start and stop just call startChannel and stopChannel.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

public class LocalAudioPubChannel extends Channel implements PubInterface{
	private static final String TAG = "LocalAudioPubChannel";
	
	public LocalAudioPubChannel(String url, String[] param) {
		super(url, param);
	}
	
	@Override
	public void startChannel() {
	}

	@Override
	public void stopChannel() {
		int sid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {
			}
		}
		
		int index = 0;
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				index = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {
			}
		}
		shouldStop = true;
	}

	@Override
	public void pushdata(byte[] data, int timestamp) {
		// Defaults pts to 0 and sync to false.
		pushdata(data, timestamp, 0, false);
	}
	
	@Override
	public void pushdata(byte[] data, int timestamp, long pts, boolean sync) {
		int serverId = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				serverId = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {
			}
		}
		int connId = 0;
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				connId = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {
			}
		}
		// Only the parsed sid reaches the manager; nothing in this class clears shouldStop again.
		if (manager2 != null && !shouldStop) {
			manager2.localpushdata(serverId, true, data, timestamp, pts, sync);
		}
	}

	@Override
	public void updateVideoSize(VideoSize inSize, VideoSize outSize,
			int rotationDegrees, int bitRate) {
	}

	@Override
	public void stop() {
		stopChannel();
	}

	@Override
	public void start() {
		startChannel();
	}

	@Override
	public boolean isConnected() {
		// True when manager2 is set and cid is absent, empty or an integer: "7" gives true, "x"
		// gives false.
		if (manager2 != null) {
			String support = mFinger.get("cid");
			if (!TextUtils.isEmpty(support)) {
				try {
					Integer.parseInt(support);
				} catch (Exception e) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
}
