/*
 * Stand-in for Umeng social share (com.umeng.socialize), which no registry serves.
 * A web page card.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
