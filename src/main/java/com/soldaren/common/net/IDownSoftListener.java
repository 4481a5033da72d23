/*
 * Callbacks through which a download reports its start, progress, finish, failure with a code, or
 * cancellation.
 */
package com.soldaren.common.net;

public interface IDownSoftListener {
	
	void onDownloadStart(long filesize);	
	void onDownloadProgress(long downsize, long filesize);
	void onDownloadFinish();
    void onDownloadFailed(int err_code);
    void onDownloadCancel();
}
