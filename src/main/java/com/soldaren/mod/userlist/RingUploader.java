/*
 * Starts a ring upload by sending an asynchronous start event and handing an UploadTask to the
 * thread pool. The timer and percent fields are shared with UploadTask, which creates the timer,
 * and with ProgressTask, which advances the percent. Each notify method sets the ring's upload and
 * percent fields inside the observer callback. The complete and fail paths also cancel the timer.
 * Because there is one timer and one percent per instance, a second upload on the same uploader
 * replaces both.
 */
package com.soldaren.mod.userlist;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IRingUploadObserver;
import com.soldaren.util.DDThreadPool;

import java.util.Timer;

public class RingUploader {
	private static final String TAG = "RingUploader";
	
	Timer timer; // 上报进度用的timer
	int percent; // 上报进度的百分比数据

	public void upLoadRing(final MakeRingData ring, int fee) {
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_UPLOAD, new MessageManager.Caller<IRingUploadObserver>() {
			@Override
			public void call() {
				ob.onUploadStart(ring);
			}
		});
		// The fee value is passed to the task, which sends it as a decimal string with the upload
		// record.
		final int type = fee;
		DDThreadPool.runThread(new UploadTask(this, ring, type));
	}

	final void notifyUploadComplete(final MakeRingData ring) {
		// The timer is created in UploadTask.run, so this may only be called after run has
		// started. Cancelling stops further ProgressTask ticks.
		timer.cancel();
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_UPLOAD, new MessageManager.Caller<IRingUploadObserver>() {
			@Override
			public void call() {
				ring.upload = 1;
				ring.percent = 100;
				ob.onUploadComplete(ring);
			}
		});
	}

	final void notifyUploadFail(final MakeRingData ring) {
		timer.cancel();
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_UPLOAD, new MessageManager.Caller<IRingUploadObserver>() {
			@Override
			public void call() {
				ring.upload = 0;
				// The failure state is upload 0 with percent -1, which separates it from an
				// in-progress ring at upload 0 with percent 0 to 95.
				ring.percent = -1;
				ob.onUploadFail(ring);
			}
		});
	}

	final void notifyUploadProgress(final MakeRingData ring, final int progress) {
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_UPLOAD, new MessageManager.Caller<IRingUploadObserver>() {
			@Override
			public void call() {
				ring.upload = 0;
				ring.percent = progress;
				ob.onUploadProcess(ring, progress);
			}
		});
	}
}
