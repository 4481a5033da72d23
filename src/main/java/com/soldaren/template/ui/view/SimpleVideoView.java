/*
 * Video view that stacks a VideoView, a cover ImageView and a centred loading animation, and keeps
 * the cover up until the first frame renders. loadVideo binds the cover, routes the URL through
 * MediaCacheServer's proxy and starts playback. The prepared listener starts playback muted; at
 * rendering start it asks the OnVideoPlayListener whether to go on. If canPlay returns false the
 * video is paused; otherwise sound is turned on and the cover and loader are hidden. Finished
 * videos restart and loop, and hiding the view brings the cover back.
 */
package com.soldaren.template.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.template.R;

/**
 * 一个加载视频的view，主要用于加载视频
 */
public class SimpleVideoView extends RelativeLayout {
	/**
	 * Shared by every instance: set to the current time in milliseconds each time
	 * loadVideo(String) runs.
	 */
	public static long time = 0L;
	private static final String TAG = "SimpleVideoView";
	private Context context;
	private OnVideoPlayListener playListener;
	private String videoUrl;
	private ImageView coverImage;
	private ImageView loadingView;
	private VideoView videoView;

	public SimpleVideoView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public SimpleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	/**
	 * Views are added in the order video, cover, loader, so the cover and the loader draw over the
	 * video.
	 */
	private void initViews() {
		coverImage = new ImageView(context);
		videoView = new VideoView(context);
		loadingView = new ImageView(context);
		loadingView.setImageResource(R.drawable.template_progress_animlist2);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(videoView, params);

		LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(coverImage, coverParams);
		coverImage.setBackgroundColor(0x00000000);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		LayoutParams loadingViewParams = new LayoutParams((int) DensityUtil.dp2px(60f), (int) DensityUtil.dp2px(60f));
		loadingViewParams.alignWithParent = true;
		loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		addView(loadingView, loadingViewParams);

		videoView.setMediaController(new MediaController(context));
		videoView.setOnPreparedListener(mp -> {
			DDLog.d(TAG, "onPrepared: ");
			mp.setVolume(0, 0);
			mp.start(); // 先静音播放，开始渲染后再根据canPlay决定是否继续播放
			mp.setOnInfoListener((mp1, what, extra) -> {
				// Only the rendering-start event is handled here; returning false for other info
				// codes leaves them to default handling.
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
					if (playListener != null) {
						playListener.onPrepared();
					}
					// With no listener the video always plays on with sound. With one, a false
					// canPlay pauses it and skips onVideoPlay, the unmute and showVideo.
					if (null != playListener && !playListener.canPlay()) {
						try {
							if (null != videoView && videoView.isPlaying()){
								videoView.pause();
							}
						} catch (Exception e) {
							DDLog.e(TAG, "onPrepared: " + e.getMessage());
						}
						return true;
					}
					if (playListener != null) {
						playListener.onVideoPlay();
					}
					mp1.setVolume(1, 1);
					showVideo();
					return true;
				}
				return false;
			});
		});
		// On completion playback restarts and looping is turned on, so later passes loop inside
		// the player without coming back here.
		videoView.setOnCompletionListener(mp -> {
			DDLog.d(TAG, "onCompletion: ");
			try {
				mp.start();
				mp.setLooping(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Returning true marks the error as handled, so VideoView shows no error dialog of its own
		// and only the toast appears.
		videoView.setOnErrorListener((mp, what, extra) -> {
			if(videoView==null){
				return true;
			}
			DDLog.d(TAG, "onError: ");
			ToastUtil.showShort("出现错误，该视频无法播放");
			return true;
		});
	}

	private void showVideo(){
		coverImage.setVisibility(GONE);
		loadingView.setVisibility(GONE);
		videoView.setVisibility(VISIBLE);
	}




	public void onDestroy(){
	}

	/**
	 * Cover and loader are shown before the new video starts, so no earlier frame shows until
	 * showVideo runs at rendering start.
	 */
	public void loadVideo(Activity activity, String videoUrl, String coverImgUrl){
		ImageLoader.bindImage(activity, coverImgUrl, coverImage);
		showCover();

		this.videoUrl = MediaCacheServer.getProxyUrl(videoUrl);
		loadVideo(this.videoUrl);
	}

	/**
	 * Any earlier playback is stopped first, and the controller set in initViews is removed so no
	 * playback controls appear. A bad URI or a player state error ends in a toast, not a crash.
	 */
	public void loadVideo(@NonNull String videoUrl) {
		try {
			time=System.currentTimeMillis();
			videoView.stopPlayback();
			videoView.setMediaController(null);
			Uri uriPath = Uri.parse(videoUrl);
			videoView.setVideoURI(uriPath);
			videoView.requestFocus();
			videoView.start();
		} catch (IllegalStateException e) {
			ToastUtil.showShort("准备播放视频失败。");
			e.printStackTrace();
		} catch (SecurityException e) {
			ToastUtil.showShort("准备播放视频失败。");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			//when url error
			ToastUtil.showShort("准备播放视频失败。");
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// After the normal layout pass, the cover is stretched over the whole view and the loader
		// is placed as a centred 25dp square, replacing RelativeLayout's placement. For a 1080x600
		// view where 25dp comes to 75px, l = (1080-75)/2 = 502 and t = (600-75)/2 = 262.
		int w = getWidth();
		int h = getHeight();
		super.onLayout(changed, left, top, right, bottom);
		coverImage.layout(0, 0, w, h);
		int loadingWidth = (int)DensityUtil.dp2px(25f);
		int loadingHeight = (int)DensityUtil.dp2px(25f);
		int l = (w - loadingWidth) / 2;
		int t = (h - loadingHeight) / 2;
		loadingView.layout(l, t, l + loadingWidth, t + loadingHeight);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Any change away from VISIBLE brings the cover back, so the view reappears showing the
		// cover image, not the last frame.
		if (visibility == VISIBLE) {
			return;
		}
		showCover();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (loadingView == null) {
			return;
		}
		// The frame animation is started here because an AnimationDrawable does not run before its
		// view is attached to a window.
		Drawable drawable = loadingView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	private void showCover() {
		coverImage.setVisibility(VISIBLE);
		loadingView.setVisibility(VISIBLE);
	}

	public void setOnVideoPlayListener(OnVideoPlayListener playListener) {
		this.playListener = playListener;
	}

	/**
	 * Stops playback and clears the video source; errors from clearing the URI are ignored, and
	 * the cover and loader are left as they are.
	 */
	public void stop(){
		if(videoView!=null){
			videoView.stopPlayback();
			try {
				videoView.setVideoURI(null);
			}catch (Exception e){}
		}
	}

	/**
	 * canPlay is asked at each rendering start; onPrepared fires just before that check, and
	 * onVideoPlay fires only when playback goes on.
	 */
	public interface OnVideoPlayListener {
		boolean canPlay();

		void onPrepared();

		void onVideoPlay();
	}
}
