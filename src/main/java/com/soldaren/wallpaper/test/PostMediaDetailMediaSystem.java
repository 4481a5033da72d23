/*
 * Plays one video URL, muted and looping, onto a TextureView's surface once this object is
 * registered as that view's SurfaceTextureListener. A new MediaPlayer and Surface are built each
 * time the texture becomes available. Both are freed in release when the texture is destroyed or
 * setup fails. Playback starts only when asynchronous preparation finishes.
 */
package com.soldaren.wallpaper.test;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.soldaren.common.log.DDLog;

/**
 * 把一个视频地址循环播放到 TextureView 上: 画面可用时开始准备并播放, 画面销毁时释放播放器.
 */
public class PostMediaDetailMediaSystem implements TextureView.SurfaceTextureListener {
    private static final String TAG = PostMediaDetailMediaSystem.class.getSimpleName();

    private final String url;
    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;

    public PostMediaDetailMediaSystem(String url, TextureView textureView) {
        this.url = url;
        this.textureView = textureView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Frees any player left from an earlier texture before building a new one.
        release();
        try {
            surface = new Surface(surfaceTexture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0, 0);
            // The listener receives the prepared player, so start is called on that player.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setDataSource(textureView.getContext(), android.net.Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            DDLog.e(TAG, "play failed: " + e.getMessage());
            release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        // Returning true tells the TextureView that it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
