/*
 * Fallback ISlideVideoConfig that SlideVideoAppConfig.config() supplies when none was set. Both ad
 * checks return false, and checkShowRewardAd never calls its listener. The SDK init hook also
 * returns false. The directory, name, bitmap and cached-file lookups return null. The music
 * picker, image display and record-complete hooks do nothing, so callers must cope with null paths
 * and images.
 */
package com.melnodex.componentbase.slidevideo.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnodex.componentbase.video_template.config.OnRewardVerifyListener;

import java.io.File;

public class DefaultSlideVideoConfig implements ISlideVideoConfig {
    @Override
    public boolean isShowSlideVideoAd() {
        return false;
    }

    @Override
    public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
        return false;
    }

    @Override
    public boolean initLanSongSDK() {
        return false;
    }

    @Override
    public void startSlideSelectMusicActivity(Activity fromActivity, int requestCode) {

    }

    @Override
    public String getUserSlideDir() {
        return null;
    }

    @Override
    public String getSlideRecordDir() {
        return null;
    }

    @Override
    public void displayImage(String uri, ImageView imageView) {

    }

    @Override
    public Bitmap loadImageSync(String imageUri) {
        return null;
    }

    @Override
    public File findImageInCache(String imgUrl) {
        return null;
    }

    @Override
    public String generateSlideVideoName(String prefix, int id, String name) {
        return null;
    }

    @Override
    public void onVideoRecordComplete(Activity activity, String srcIconUrl, String dstVideoPath, int videoDuration) {

    }
}
