package com.melnodex.componentbase.slidevideo.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnodex.componentbase.video_template.config.OnRewardVerifyListener;

import java.io.File;

/**
 * Host-supplied hooks for slide video: ads, SDK setup, storage directories, image loading and
 * naming.
 */
public interface ISlideVideoConfig {

    /**
     * 是否显示幻灯视频广告
     *
     * @return
     */
    boolean isShowSlideVideoAd();

    /**
     * 检查展示激励视频的广告
     *
     * @param activity
     * @param listener
     * @return
     */
    boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener);

    /**
     * 初始化LanSong SDK
     *
     * @return
     */
    boolean initLanSongSDK();

    /**
     * 打开选择歌曲界面
     *
     * @param fromActivity
     * @param requestCode
     */
    void startSlideSelectMusicActivity(Activity fromActivity, int requestCode);

    /**
     * Directory for user slides; the default returns null.
     */
    String getUserSlideDir();

    String getSlideRecordDir();

    void displayImage(String imgUrl, ImageView imageView);

    Bitmap loadImageSync(String imageUri);

    /**
     * Returns null when the image is not cached, as the default always does.
     */
    File findImageInCache(String imgUrl);

    /**
     * Builds the output video file name from the given user, video id and image name.
     */
    String generateSlideVideoName(String userid, int videoid, String imgname);

    /**
     * 视频生成完成后调用
     *
     * @param activity
     * @param item
     * @param dstVideoPath
     * @param videoDuration
     */
    void onVideoRecordComplete(Activity activity, String item, String dstVideoPath, int videoDuration);
}
