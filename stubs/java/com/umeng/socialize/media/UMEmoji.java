/*
 * Stand-in for Umeng social share (com.umeng.socialize), which no registry serves.
 * An emoji picture from a local file or a url.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UMEmoji extends BaseMediaObject {
    public UMEmoji(Context context, String url) {
        super(url);
    }

    public UMEmoji(Context context, File file) {
        super(file == null ? null : Uri.fromFile(file).toString());
    }
}
