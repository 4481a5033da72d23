/*
 * Stand-in for the Toutiao/Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
 * There is no ad service on this machine: every load answers onError "no ad" on the main thread.
 * Progress of an app download started from an ad.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
