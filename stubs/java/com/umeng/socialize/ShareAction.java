/*
 * Stand-in for Umeng social share (com.umeng.socialize), which no registry serves.
 * A share is handed to the platform's client app with a plain ACTION_SEND intent (SMS through the
 * system SMS app). When the client app is not installed, the listener gets onError, as with the
 * real service.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

import java.io.File;

public class ShareAction {
    private final Activity mActivity;
    private String mText;
    private String mSubject;
    private File mFile;
    private BaseMediaObject mMedia;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withSubject(String subject) {
        mSubject = subject;
        return this;
    }

    public ShareAction withFile(File file) {
        mFile = file;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        mMedia = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        Intent intent = buildIntent();
        if (mActivity == null || mPlatform == null
                || intent.resolveActivity(mActivity.getPackageManager()) == null) {
            if (mListener != null) {
                mListener.onError(mPlatform, new Throwable("2008 没有安装应用"));
            }
            return;
        }
        mActivity.startActivity(intent);
        // Reported as soon as the client app is started, without knowing whether the user shared;
        // Umeng reports the platform's answer.
        if (mListener != null) {
            mListener.onResult(mPlatform);
        }
    }

    private String body() {
        StringBuilder sb = new StringBuilder();
        if (mText != null) {
            sb.append(mText);
        }
        // Media goes along only as text lines (title, description, URL), not as a web or image
        // object as Umeng hands it to the platform.
        if (mMedia != null) {
            if (mMedia.getTitle() != null) {
                append(sb, mMedia.getTitle());
            }
            if (mMedia.getDescription() != null) {
                append(sb, mMedia.getDescription());
            }
            if (mMedia.toUrl() != null) {
                append(sb, mMedia.toUrl());
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String s) {
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(s);
    }

    private Intent buildIntent() {
        if (mPlatform == SHARE_MEDIA.SMS) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sms.putExtra("sms_body", body());
            return sms;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mFile != null) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, body());
        if (mSubject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
        }
        if (mPlatform != null && mPlatform.getClientPackage() != null) {
            intent.setPackage(mPlatform.getClientPackage());
        }
        return intent;
    }
}
