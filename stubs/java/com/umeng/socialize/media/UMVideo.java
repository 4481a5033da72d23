/*
 * Stand-in for Umeng social share (com.umeng.socialize), which no registry serves.
 * A video link.
 */
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
