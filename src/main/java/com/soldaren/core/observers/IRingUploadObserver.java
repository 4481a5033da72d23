/*
 * Upload progress observer: start, percent progress, then completion or failure, each with the
 * RingData being uploaded.
 */
package com.soldaren.core.observers;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.messagemgr.IObserverBase;

public interface IRingUploadObserver extends IObserverBase{
	
	public void onUploadStart(RingData ring);
	public void onUploadProcess(RingData ring, int precent);
	public void onUploadComplete(RingData ring);
	public void onUploadFail(RingData ring);
}
