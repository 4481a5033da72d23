/*
 * Checked exception for download errors, built from a message or a code.
 */
package com.soldaren.common.download;

public class DownloadException extends Exception {
    public DownloadException(String msg) {
        super(msg);
    }

    public DownloadException(int errorCode) {
        super();
    }
}
