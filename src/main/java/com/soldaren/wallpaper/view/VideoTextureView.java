/*
 * Plays a looping video from a URL into this TextureView's surface and scales the picture to fit
 * inside the view or to fill it. A MediaPlayer exists only while the surface texture does: it is
 * created in onSurfaceTextureAvailable and released in onSurfaceTextureDestroyed. Two fields drive
 * playback. currentState is what the player is doing and targetState is what callers asked for, so
 * a start() made before the surface exists only records PLAYING, and the surface callback replays
 * it later. setUrl must come before start. Every change goes through setState, which notifies the
 * playing and prepared listeners.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.soldaren.common.log.DDLog;

/**
 * 显示视频的TextureView
 */

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Used by updateTextureViewSize. Any other value leaves the current transform unchanged.
     */
    public static final int CENTER_CROP_MODE = 1;   // 视频铺满屏幕，裁剪视频画面
    public static final int CENTER_MODE = 2;        // 完整显示视频画面，不裁剪

    private static final String TAG = "VideoTextureView";

    /**
     * Filled in by onVideoSizeChanged and zero until then.
     */
    private int videoWidth;     // 视频宽度
    private int videoHeight;    // 视频高度
    private int videoMode;             // 当前缩放模式
    private MediaPlayer mediaPlayer;
    private OnPlayingListener playingListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private PlayerState currentState;   // 播放器当前状态
    private PlayerState targetState;    // 播放器希望到达的状态
    private String url;


    private enum PlayerState {
        IDLE,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSE,
        STOPPED,
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnStateChangedListener {
        void onStateChanged(PlayerState newState);
    }

    /**
     * Callers pass a subclass that overrides onError; the base version only logs.
     */
    public static class OnErrorListener {
        public void onError(String errorMsg, String url) {
            DDLog.e(TAG, "onError: " + "url = " + url);
        }
    }

    public static class OnPlayingListener {
        public void onPlaying(String url) {
            DDLog.e(TAG, "onPlaying: " + "url = " + url);
        }
    }

    public VideoTextureView(Context context) {
        super(context);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Starts in CENTER_MODE with both states IDLE. Registering as the surface listener is what
     * later creates the MediaPlayer.
     */
    private void init() {
        setVideoMode(CENTER_MODE);
        setState(PlayerState.IDLE, PlayerState.IDLE);

        this.setSurfaceTextureListener(this);
    }

    // 按当前状态设置数据源并异步准备播放器
    private void openAndPrepare() {
        // Throws IllegalStateException when no url has been set.
        checkUrl();

        // A pending PLAYING target is kept so that onPrepared starts playback; any other target
        // becomes PREPARED, meaning prepare only. With no player yet, only the target is recorded.
        if (targetState == PlayerState.PLAYING) {
            setState(currentState, PlayerState.PLAYING);
        } else {
            setState(currentState, PlayerState.PREPARED);
        }
        if (mediaPlayer == null) {
            return;
        }

        // A player that is already preparing, prepared or playing needs nothing more.
        if (currentState != PlayerState.PREPARED && currentState != PlayerState.PREPARING && currentState != PlayerState.PLAYING) {
            // A paused MediaPlayer cannot be prepared directly. stop moves it to the stopped
            // state, from which prepareAsync is allowed.
            if (currentState == PlayerState.PAUSE) {
                mediaPlayer.stop();
                mediaPlayer.prepareAsync();
                setState(PlayerState.PREPARING, targetState);
            } else if (currentState == PlayerState.STOPPED) {
                mediaPlayer.prepareAsync();
                setState(PlayerState.PREPARING, targetState);
            } else {
                // Idle path: set the source and loop it, so reaching the end restarts the video
                // rather than completing.
                try {
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.setLooping(true);

                    mediaPlayer.prepareAsync();
                    setState(PlayerState.PREPARING, targetState);
                } catch (Exception e) {
                    if (errorListener != null) {
                        errorListener.onError("prepare error", url);
                    }
                    resetPlayer();
                }
            }
        }
    }

    /**
     * reset returns the MediaPlayer to its idle state so setDataSource can be called again. Both
     * states go to IDLE, which also drops any pending play request.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        setState(PlayerState.IDLE, PlayerState.IDLE);
    }

    /**
     * TextureView first stretches the frame to the view's size. The pre-scale and pre-translate
     * shrink it back to the video's own size and centre it, and the post-scale around the view
     * centre uses the smaller ratio so the whole frame fits. Example: a 1080×1920 view and a
     * 1920×1080 video give scaleX 0.5625 and scaleY 1.78, so the frame is shown at 1080×607.5 with
     * bars above and below.
     */
    private void applyCenterTransform() {
        float scaleX = (float) getWidth() / videoWidth;
        float scaleY = (float) getHeight() / videoHeight;

        Matrix matrix = new Matrix();
        int preTranslateX = (getWidth() - videoWidth) / 2;
        int preTranslateY = (getHeight() - videoHeight) / 2;
        matrix.preTranslate(preTranslateX, preTranslateY);

        float preScaleX = (float) videoWidth / getWidth();
        float preScaleY = (float) videoHeight / getHeight();
        matrix.preScale(preScaleX, preScaleY);

        int pivotPointX = getWidth() / 2;
        int pivotPointY = getHeight() / 2;
        if (scaleX >= scaleY) {
            matrix.postScale(scaleY, scaleY, pivotPointX, pivotPointY);
        } else {
            matrix.postScale(scaleX, scaleX, pivotPointX, pivotPointY);
        }

        this.setTransform(matrix);
        this.postInvalidate();
    }

    /**
     * Same steps as the fit mode, but with the larger ratio. For the 1080×1920 view and 1920×1080
     * video, the scale is 1.78, giving about 3413×1920, and the sides are cropped.
     */
    private void applyCenterCropTransform() {
        float scaleX = (float) getWidth() / videoWidth;
        float scaleY = (float) getHeight() / videoHeight;

        Matrix matrix = new Matrix();
        float scale = Math.max(scaleX, scaleY);

        int preTranslateX = (getWidth() - videoWidth) / 2;
        int preTranslateY = (getHeight() - videoHeight) / 2;
        matrix.preTranslate(preTranslateX, preTranslateY);
        float preScaleX = (float) videoWidth / getWidth();
        float preScaleY = (float) videoHeight / getHeight();
        matrix.preScale(preScaleX, preScaleY);

        int pivotPointX = getWidth() / 2;
        int pivotPointY = getHeight() / 2;
        matrix.postScale(scale, scale, pivotPointX, pivotPointY);

        this.setTransform(matrix);
        this.postInvalidate();
    }

    /**
     * Returning false makes MediaPlayer call onCompletion next, which does nothing here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DDLog.e(TAG, "onError: what = " + what + "  extra = " + extra + "  url = " + this.url);
        if (errorListener != null) {
            final String errorMsg = "onError: " + "(" + what + "," + extra + ")";
            errorListener.onError(errorMsg, url);
        }
        // reset clears the error state, so a later start sets the data source and prepares again
        // from scratch.
        mediaPlayer.reset();
        setState(PlayerState.IDLE, PlayerState.IDLE);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // On this path PLAYING is reported only when the first video frame renders, not at
        // mp.start, so onPlaying fires once a picture is actually visible.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    setState(PlayerState.PLAYING, targetState);
                    return true;
                }
                return false;
            }
        });
        // setState fires the prepared listener before playback starts.
        setState(PlayerState.PREPARED, targetState);
        if (targetState == PlayerState.PLAYING) {
            mp.start();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A fresh player is built for each surface, and the Surface wraps the new texture.
        mediaPlayer = new MediaPlayer();

        SurfaceTexture mSurface = surface;
        mediaPlayer.setSurface(new Surface(mSurface));
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // Replays a request made before the surface existed: a PLAYING target starts playback, and
        // a PREPARING target only prepares.
        if (targetState == PlayerState.PLAYING) {
            start();
        } else if (targetState == PlayerState.PREPARING) {
            openAndPrepare();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Once the player is released and nulled, start and openAndPrepare only record targets
        // until the next surface arrives.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A PREPARED target becomes PREPARING so the next onSurfaceTextureAvailable prepares
        // again. Returning true lets the TextureView release the SurfaceTexture.
        setState(PlayerState.IDLE, targetState == PlayerState.PREPARED ? PlayerState.PREPARING : targetState);
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateTextureViewSize(videoMode);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size is read from the player itself, then the transform is rebuilt for the current
        // mode.
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        updateTextureViewSize(videoMode);
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The target becomes IDLE so that a later surface recreation does not restart
            // playback.
            setState(PlayerState.PAUSE, PlayerState.IDLE);
        }
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnPlayingListener(OnPlayingListener playingListener) {
        this.playingListener = playingListener;
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setUrl(@NonNull String url) {
        // The same url does nothing. A different url while the player is active resets it to IDLE,
        // and the new video loads on the next start.
        if (url.equals(this.url)) {
            return;
        }

        if (this.url == null || currentState == PlayerState.IDLE) {
            this.url = url;
        } else { // 切换播放对象
            resetPlayer();
            this.url = url; // 切换播放后，不主动启动准备流程
        }
    }

    /**
     * 设置视频的缩放模式
     *
     * @param videoMode 缩放模式
     */
    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    // 播放器要播放视频了，要走哪些逻辑
    public void start() {
        checkUrl();
        setState(currentState, PlayerState.PLAYING);

        if (mediaPlayer == null) {
            return;
        }
        // The player is still preparing; onPrepared will start it because the target is now
        // PLAYING.
        if (currentState == PlayerState.PREPARING) {
            return;
        }

        // A prepared or paused player can start right away; any other state goes through
        // openAndPrepare.
        if (currentState == PlayerState.PREPARED || currentState == PlayerState.PAUSE) {
            mediaPlayer.start();
            setState(PlayerState.PLAYING, targetState);
        } else {
            openAndPrepare();
        }
    }

    // 播放器要停止播放时的逻辑
    public void stop() {
        if (mediaPlayer != null && currentState == PlayerState.PLAYING) {
            // seekTo(0) followed by pause, rather than MediaPlayer.stop, keeps the player
            // prepared, so the next start plays from the beginning without preparing again.
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
            setState(PlayerState.PAUSE, PlayerState.IDLE);
        }
    }

    public void updateTextureViewSize(int videoMode) {
        // Uses the argument rather than the videoMode field.
        if (videoMode == CENTER_MODE) {
            applyCenterTransform();
        } else if (videoMode == CENTER_CROP_MODE) {
            applyCenterCropTransform();
        }
    }

    private void checkUrl() {
        if (this.url == null || this.url.isEmpty()) {
            throw new IllegalStateException("You have to set the url first");
        }
    }

    private void setState(PlayerState currentState, PlayerState targetState) {
        this.currentState = currentState;
        this.targetState = targetState;

        // Listeners fire on every call that lands on PLAYING or PREPARED, even if the state was
        // already that. For example, start() on a playing view calls onPlaying again.
        if (this.currentState == PlayerState.PLAYING) {
            if (playingListener != null) {
                playingListener.onPlaying(url);
            }
        } else if (this.currentState == PlayerState.PREPARED) {
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
    }

}
