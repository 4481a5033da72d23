/*
 * Listener for ring downloads; each callback gets the RingCacheData item, and a failure also
 * carries an error code.
 */
package com.soldaren.core.observers;

import com.soldaren.base.bean.RingCacheData;

public interface IDownloadListener {
	public void onDownloadStart(RingCacheData data);
	public void onDownloadProgress(RingCacheData data);
	public void onDownloadFinish(RingCacheData data);
	public void onDownloadFailed(RingCacheData data, int errorCode);
	public void onDownloadCancel(RingCacheData data);
}
