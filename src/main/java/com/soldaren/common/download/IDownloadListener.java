/*
 * Download lifecycle callbacks; each gets the DownloadData whose sizes show progress, and a
 * failure also carries an error code.
 */
package com.soldaren.common.download;

/**
 * download的回调接口，下载过程中的状态交互通过这种方式
 */
public interface IDownloadListener {
    void onDownloadStart(DownloadData data);
    void onDownloadProgress(DownloadData data);
    void onDownloadFinish(DownloadData data);
    void onDownloadFailed(DownloadData data, int errorCode);
    void onDownloadCancel(DownloadData data);
}
