/*
 * A RelativeLayout that plays one video at a time over a stack of three children: a VideoView, a
 * full-size thumbnail ImageView and a centered loading text with a wave animation.
 * loadVideo(VideoData) picks a play source, shows the thumbnail and loading text, then passes the
 * URI to loadVideo(String). Playback starts muted; when the first frame renders, the
 * OnVideoPlayListener decides whether to unmute and reveal the video or pause it. On error it
 * retries once with the raw url, then reports the failure and removes a broken local file and its
 * download record. Finished videos restart and loop.
 */
package com.soldaren.wallpaper.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.view.jumpingbeans.JumpingBeans;

import java.io.File;
import java.lang.reflect.Field;

public class MyVideoWnd extends RelativeLayout{
	private static final String TAG = MyVideoWnd.class.getSimpleName();
	private OnVideoPlayListener playListener;

	/**
	 * Shared by all instances; set to the current millis each time loadVideo(String) begins a
	 * load.
	 */
	public static long time = 0;
	private VideoView videoView;
	private ImageView thumbView;
	private View loadingView;
	private TextView loadingText;
	private VideoData currentVideo;
	private Context context;
	private int listId;
	/**
	 * The source last chosen; onError compares it with currentVideo.url to decide whether a retry
	 * is left.
	 */
	private String playUrl;
	private JumpingBeans jumpingBeans;

	public MyVideoWnd(Context context, AttributeSet attrs, int defStyleAttr){
		super(context,attrs,defStyleAttr);
		this.context = context;
		initViews();
	}
	public MyVideoWnd(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		initViews();
	}
	public MyVideoWnd(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Any running animation is stopped first so two never run on the same text; showing starts a
	 * wave over every character with a 1000 ms loop.
	 */
	private void setLoadingVisible(boolean visible){
		if(loadingView != null && loadingText != null) {
			if (jumpingBeans != null) {
				jumpingBeans.stopJumping();
				jumpingBeans = null;
			}
			if (visible) {
				loadingView.setVisibility(View.VISIBLE);

				jumpingBeans = JumpingBeans.with(loadingText)
						.makeTextJump(0, loadingText.getText().length())  //first and last chars
						.setIsWave(true)
						.setLoopDuration(1000)
						.build();
			} else {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Source order: a negative data id plays url directly; otherwise an existing local file at
	 * path; otherwise a cache proxy of a non-empty preview_url; otherwise a proxy of url. Example:
	 * id 5, no file, preview_url "" gives the proxy of url. A null path is filled from url, which
	 * changes the passed object.
	 */
	public void loadVideo(VideoData videoData){
		if(videoData==null){
			return;
		}
		currentVideo = videoData;
		if(currentVideo.path==null){
			currentVideo.path = CommonUtils.getVideoFilePath(currentVideo.url);
		}
		if (currentVideo.getDataid() < 0) {
			playUrl = currentVideo.url;
		} else if(FileUtil.fileExists(currentVideo.path)){
			playUrl = currentVideo.path;
		} else if (currentVideo.preview_url != null && currentVideo.preview_url.length() > 0) {
			playUrl = MediaCacheServer.getProxyUrl(currentVideo.preview_url);
		} else {
			playUrl = MediaCacheServer.getProxyUrl(currentVideo.url);
		}

		// The thumbnail comes from the image loader cache, else thumb_url is tried as a local file
		// path; a missing file or an OutOfMemoryError while decoding falls back to
		// App.mLoadingDrawable.
		File cacheFile = ImageLoaderUtil.findInCache(videoData.thumb_url);
		if (cacheFile != null) {
			DDLog.d(TAG, "cache thumb path: " + cacheFile.getAbsolutePath());
		}
		if (cacheFile == null && FileUtil.fileExists(videoData.thumb_url)) {
			cacheFile = new File(videoData.thumb_url);
		}
		Drawable thumbDrawable = null;
		if (cacheFile != null) {
			try {
				thumbDrawable = Drawable.createFromPath(cacheFile.getAbsolutePath());
			} catch (OutOfMemoryError e) {
				 //donothing
			}
		}
		if (thumbDrawable == null) {
			thumbDrawable = App.mLoadingDrawable;
		}
		thumbView.setImageDrawable(thumbDrawable);
		// The loading state is shown before the load starts so the thumbnail covers the VideoView
		// until the first frame renders.
		showLoading();
		loadVideo(playUrl);
	}
	/**
	 * Only the animation is stopped here; playback is stopped by stop().
	 */
	public void onDestroy(){
		if(jumpingBeans!=null){
			jumpingBeans.stopJumping();
			jumpingBeans=null;
		}
	}
	/**
	 * The thumbnail is forced to cover the whole view from (0,0), whatever its layout rules gave
	 * it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = getWidth();
		int height = getHeight();
		super.onLayout(changed, left, top, right, bottom);
		thumbView.layout(0, 0, width, height);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Whenever this view stops being visible, the thumbnail and loading text come back, so it
		// stays covered until showVideo runs again.
		if(visibility != View.VISIBLE){
			thumbView.setVisibility(VISIBLE);
			setLoadingVisible(true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The animation is rebuilt on every focus change, whether or not the loading view is
		// shown.
		if(loadingText!=null) {
			if (jumpingBeans != null) {
				jumpingBeans.stopJumping();
			}
			jumpingBeans = JumpingBeans.with(loadingText)
					.makeTextJump(0, loadingText.getText().length())  //first and last chars
					.setIsWave(true)
					.setLoopDuration(1000)
					.build();
		}
	}

	/**
	 * onPrepared fires when the first frame renders; canPlay then chooses between unmuting and
	 * pausing; onVideoPlay fires from both that path and play().
	 */
	public interface OnVideoPlayListener {
		void onPrepared();
		void onVideoPlay();
		boolean canPlay();
	}
	public void play(){
		if(currentVideo!=null && videoView!=null){
			// Only positive ids are logged; zero and negative ids skip the view report and
			// analytics event.
			if (currentVideo.getDataid() > 0) {
				AppDepend.Ins.provideDataManager().logVideoWPView(currentVideo.getDataid(),
						106, currentVideo.suid).enqueue(null);
				UmengEvent.logVideoPlay("start");
			}

			if(playListener!=null){
				playListener.onVideoPlay();
			}
			// Unmutes before starting, since onPrepared leaves the player muted.
			setVolume(1, videoView);
			videoView.start();
			showVideo();
		}
	}

	public void setListid(int id){
		listId=id;
	}
	public void setOnVideoPlayListener(OnVideoPlayListener listener){
		playListener = listener;
	}

	/**
	 * VideoView has no public volume method, so its private mMediaPlayer field is read by
	 * reflection; any exception, including a null player, is swallowed and the volume stays as it
	 * was.
	 */
	public void setVolume(float volume, Object o){
		try {
			Class<?> forName = Class.forName("android.widget.VideoView");
			//获得字段
			Field declaredField = forName.getDeclaredField("mMediaPlayer");
			//修改作用域
			declaredField.setAccessible(true);
			MediaPlayer mPlayer = (MediaPlayer) declaredField.get(o);
			mPlayer.setVolume(volume, volume);
		} catch (Exception e) {
		}
	}

	public void stop(){
		if(videoView!=null) {
			videoView.stopPlayback();
			try
			{
				// Clears the URI after stopping; an exception from this is ignored.
				videoView.setVideoURI(null);
			}
			catch(Exception e){
				//donothing here
			}
		}
	}

	public void loadVideo(String path) {
		try {
			time = System.currentTimeMillis();
			// Stops the current playback and removes the MediaController set in initViews, so no
			// playback controls appear. The three caught exception types show a toast and leave
			// the view as it is.
			videoView.stopPlayback();
			videoView.setMediaController(null);
			Uri uri = Uri.parse(path);
			videoView.setVideoURI(uri);
			videoView.requestFocus();
			videoView.start();
		} catch (IllegalStateException e) {
			ToastUtil.showShort("准备播放视频失败。");
			e.printStackTrace();
		} catch (SecurityException e) {
			ToastUtil.showShort("准备播放视频失败。");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			ToastUtil.showShort("准备播放视频失败。");
			e.printStackTrace();
		}
	}

	private void initViews(){
		thumbView = new ImageView(context);
		videoView = new VideoView(context);
		videoView.setId(R.id.texture_view);
		loadingView = inflate(context,R.layout.wallpaperdd_video_wnd_loading,null);
		loadingText = (TextView) loadingView.findViewById(R.id.loading_tv);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		                                                 RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Children are added as video, thumbnail, loading, so each later one draws above the
		// earlier ones.
		addView(videoView, params);

		RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		                                                 RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(thumbView, thumbParams);
		thumbView.setBackgroundColor(Color.TRANSPARENT);
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		                                                 RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addView(loadingView, loadingParams);

		videoView.setMediaController(new MediaController(context));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				DDLog.d(TAG, "onPrepared: ");
				// Starts muted so the video can buffer and render silently until the listener
				// decides; a new info listener is set on each preparation.
				mp.setVolume(0, 0);
				mp.start();
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// Only the rendering-start event is handled and consumed; other events
						// return false.
						if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
							if(playListener!=null)
								playListener.onPrepared();
							// With no listener set, the video always plays.
							if((playListener==null) || playListener.canPlay()) {
								if (currentVideo.getDataid() > 0) {
									AppDepend.Ins.provideDataManager().logVideoWPView(currentVideo.getDataid(),
		                                    106, currentVideo.suid).enqueue(null);
								}
								if(playListener!=null){
									playListener.onVideoPlay();
								}
								mp.setVolume(1, 1);
								showVideo();
							}
							else{
								try {
									if (videoView != null && videoView.isPlaying()) {
										videoView.pause();
									}
								}
								catch(Exception e){
									DDLog.e(TAG,"onPrepared: "+e.getMessage());
								}
							}
							return true;
						}
						return false;
					}
				});
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				DDLog.d(TAG,"onCompletion: ");
				// 循环播放
				try {
					// Restarts and turns on looping, so later ends repeat inside the player
					// without reaching this callback.
					mp.start();
					mp.setLooping(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(videoView!=null && currentVideo!=null) {
					// The first error while playing anything other than url retries with url;
					// since playUrl then equals url, a second error goes to the else branch.
					// Example: proxy fails, url is retried; url fails, the toast and reports
					// follow. The comparison ignores case.
					if (currentVideo.url != null && !currentVideo.url.equalsIgnoreCase(playUrl)) {
						// 不等于原始url，尝试播放原始url
						playUrl = currentVideo.url;
						loadVideo(currentVideo.url);
					} else {
						DDLog.d(TAG, "onError: ");
						ToastUtil.showShort("出现错误，该视频无法播放，请重新下载");
						if (currentVideo.getDataid() > 0) {
							UmengEvent.logVideoPlay("error");
							String msg = "what=" + what + "|extra=" + extra;
							UmengEvent.logVideoPlayFailed(currentVideo.getDataid(), msg);
							AppDepend.Ins.provideDataManager().logVideoPlayFailed(currentVideo.getDataid(), listId, msg).enqueue(null);
						}
						// For positive ids with an existing local file, the file is deleted and
						// its download record removed by the key built from url and id.
						if (currentVideo != null && currentVideo.getDataid() > 0 && FileUtil.fileExists(currentVideo.path)) {
							FileUtil.deleteFile(new File(currentVideo.path));
							DownloadManager.getInstance().deleteDownload(
									CommonUtils.generateDatabaseVideoCacheKey(currentVideo.url, currentVideo
											.getDataid())
							);
						}
					}
				}
				// Returning true marks the error handled, so VideoView shows no default dialog and
				// does not call the completion listener.
				return true;
			}
		});
	}
	private void showLoading(){
		thumbView.setVisibility(VISIBLE);
		setLoadingVisible(true);
	}
	private void showVideo(){
		// The reverse of showLoading: the thumbnail is hidden and the video shown once playback is
		// allowed.
		thumbView.setVisibility(GONE);
		videoView.setVisibility(VISIBLE);
		setLoadingVisible(false);
	}
}
