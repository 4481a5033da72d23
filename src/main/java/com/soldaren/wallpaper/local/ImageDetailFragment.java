/*
 * Shows one ImageDetailData item as either a zoomable picture or a looping video, chosen by the
 * item's type. newInstance stores the item in the fragment arguments, onCreate reads it back,
 * onCreateView binds the views and wraps the image view in a PhotoAttacher, and onActivityCreated
 * starts the picture load or the video. The picture load drives the progress bar and calls
 * update() on the attacher once the bitmap arrives. Video playback is wired through prepared,
 * completion and error listeners, and onPause and onResume stop it and bring it back around a
 * saved position.
 */
package com.soldaren.wallpaper.local;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.data.ImageDetailData;
import com.soldaren.wallpaper.utils.ImageLoader;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.view.photoview.PhotoAttacher;

/**
 * Describe: 图片详情Fragment
 */
public class ImageDetailFragment extends WallpaperBaseFragment {
    private static final String KEY_DATA = "key_data";

    private ImageDetailData data;

    private ImageView imageView;

    private VideoView videoView;

    private ProgressBar progressBar;

    private PhotoAttacher photoAttacher;

    /**
     * The item travels as a Parcelable argument, so the framework can rebuild the fragment from
     * its arguments alone.
     */
    public static ImageDetailFragment newInstance(ImageDetailData data) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments data stays null, and onActivityCreated reads its type, so the fragment
        // must be created through newInstance.
        data = getArguments() != null ? (ImageDetailData) getArguments().getParcelable(KEY_DATA) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.wallpaperdd_fragment_image_detail, container, false);
        imageView = (ImageView) v.findViewById(R.id.image_iv);
        videoView = (VideoView) v.findViewById(R.id.video_view);
        progressBar = (ProgressBar) v.findViewById(R.id.loading_pb);
        photoAttacher = new PhotoAttacher(imageView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the view that matches the type is made visible; a type that is neither picture nor
        // video loads nothing and leaves both views as the layout set them.
        if (data.getType() == ImageDetailData.IMAGE_TYPE_PIC) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.display(data.getUrl(), imageView, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Each known FailReason type maps to a fixed message; any other type leaves
                    // message null.
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            break;
                        default:
                            break;
                    }
                    // The load can fail after the fragment is detached, when getActivity() returns
                    // null, so the toast is skipped then; the progress bar is hidden either way.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    // The attacher is updated only after the bitmap is already in the view.
                    photoAttacher.update();
                }

            });
        } else if (data.getType() == ImageDetailData.IMAGE_TYPE_VIDEO) {
            videoView.setVisibility(View.VISIBLE);
            // The listeners are installed before playVideo sets the URI, so they are in place
            // before the player is prepared.
            setupVideoPlayer();
            playVideo(data.getUrl());
        }
    }

    private void setupVideoPlayer() {
        videoView.setMediaController(new MediaController(context));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                Logger.log(TAG, "onPrepared: ");
                mp.start();
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Marks the info event as handled only when the first video frame starts
                        // rendering; every other info code returns false.
                        return what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(final MediaPlayer mp) {
                Logger.log(TAG, "onCompletion: ");
                // If the player still reports that it is playing, the restart is posted 200 ms
                // later on a Handler bound to the current thread's looper; otherwise it restarts
                // at once. Either way looping is switched on, and an exception from the delayed
                // restart is only printed.
                if (mp.isPlaying()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mp.start();
                                mp.setLooping(true);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }, 200);
                } else {
                    mp.start();
                    mp.setLooping(true);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoView != null) {
                    Logger.log(TAG, "onError: ");
                    Toast.makeText(context, "出现错误，该视频无法播放",
                            Toast.LENGTH_SHORT).show();
                    videoView.pause();
                }
                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                return true;
            }
        });
    }

    private void playVideo(String path) {
        if (videoView != null) {
            Uri videoUri = Uri.parse(path);
            // Three controllers are set in turn and each replaces the one before, so only the
            // last, hidden controller stays attached and no playback controls appear.
            videoView.setMediaController(new MediaController(context));
            MediaController mc = new MediaController(context);
            mc.setVisibility(View.GONE);
            videoView.setMediaController(mc);
            videoView.setVideoURI(videoUri);
            videoView.start();
        }
    }

    private int savedPosition;

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved only while the video is playing, and stopPlayback then releases
        // the player.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A savedPosition of 0 means nothing was saved. After a pause at 12000 ms, for example,
        // the view resumes and seeks back to 12000 ms.
        if (savedPosition != 0 && videoView != null) {
            videoView.resume();
            videoView.seekTo(savedPosition);
        }
    }

}
