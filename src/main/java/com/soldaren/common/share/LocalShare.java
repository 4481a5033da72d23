/*
 * Builds an ACTION_SEND intent from the values collected by Builder and opens the system chooser
 * with it. Builder only stores the values, and build() copies them into an immutable LocalShare.
 * shareBySystem() chooses a text extra or a stream extra by content type and returns whether the
 * chooser was started.
 */
package com.soldaren.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.soldaren.common.log.DDLog;

/**
 * 通过系统分享面板分享本地文件（图片、视频、音频、文件）或文字
 */
public class LocalShare {
    private static final String TAG = "LocalShare";

    private final Activity activity;
    private final EFileContentType contentType;
    private final Uri shareFileUri;
    private final String title;
    private final String text;

    private LocalShare(Builder builder) {
        this.activity = builder.activity;
        // A null type falls back to FILE, so shareBySystem() always has a MIME type to set and
        // takes the stream branch.
        this.contentType = builder.contentType == null ? EFileContentType.FILE : builder.contentType;
        this.shareFileUri = builder.shareFileUri;
        this.title = builder.title;
        this.text = builder.text;
    }

    /**
     * 打开系统分享面板，成功打开返回true
     */
    public boolean shareBySystem() {
        // A missing or finishing activity returns false before any intent is built.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType.getType());
        // TEXT sends only the text extra. Every other type needs shareFileUri and ignores text.
        if (contentType == EFileContentType.TEXT) {
            if (text == null) {
                return false;
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            if (shareFileUri == null) {
                DDLog.e(TAG, "shareBySystem: no file uri");
                return false;
            }
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            // Lets the receiving app read the content URI without holding its own permission for
            // it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // title becomes the chooser heading and may be null.
        Intent chooser = Intent.createChooser(intent, title);
        try {
            activity.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            DDLog.e(TAG, "shareBySystem: " + e.getMessage());
            return false;
        }
    }

    public static class Builder {
        private final Activity activity;
        private EFileContentType contentType;
        private Uri shareFileUri;
        private String title;
        private String text;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(EFileContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public LocalShare build() {
            return new LocalShare(this);
        }
    }
}
