/*
 * Adds nothing to BoxMediaInfo; the constructor only passes the path up.
 */
package com.lansosdk.box;

/**
 * 媒体文件信息; 与BoxMediaInfo是同一个类的另一个名字.
 */
public class MediaFileInfo extends BoxMediaInfo {
    public MediaFileInfo(String path) {
        super(path);
    }
}
