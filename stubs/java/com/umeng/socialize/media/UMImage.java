/*
 * Stand-in for Umeng social share (com.umeng.socialize), which no registry serves.
 * An image from a url/path or a drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {
    private final int mResId;

    public UMImage(Context context, String url) {
        super(url);
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        super(context == null || resId == 0 ? null
                : "android.resource://" + context.getPackageName() + "/" + resId);
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
