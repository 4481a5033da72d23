/*
 * Progress callbacks for a download: start with the total size, then progress, then finish,
 * failure or cancel.
 */
package com.soldaren.core.observers;

public interface IDownSoftListener {
	public void onDownloadStart(long totalSize);
	public void onDownloadProgress(long curSize);
	public void onDownloadFinish();
	public void onDownloadFailed(int errorCode);
	public void onDownloadCancel();
}
