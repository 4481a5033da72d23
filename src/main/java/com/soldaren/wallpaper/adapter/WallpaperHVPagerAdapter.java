/*
 * Binds wallpaper images and videos into the pages of a two-direction pager and picks a layout for
 * each item type. The base pager calls three hooks per page: preload before the page shows, select
 * when it becomes current, and destroy when it is released; each hook routes on the item's view
 * type. For a video, preload shows a thumbnail, points the texture view at a play source and
 * installs playing and error listeners, and select then shows the spinner and starts playback.
 * Callers can set listeners to hear of page changes and preloads.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.hvviewpager.ListHVPagerAdapter;
import com.soldaren.common.utils.FastBlurUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.view.VideoTextureView;

import java.io.File;

public class WallpaperHVPagerAdapter extends ListHVPagerAdapter<BaseData> {
	private static final String LOG_TAG = "WallpaperHVPagerAdapter";

	/**
	 * View type codes returned by getItemViewType; an item of any other class falls back to the
	 * base class's type.
	 */
	private static final int VIEW_TYPE_WALLPAPER = 1;
	private static final int VIEW_TYPE_VIDEO = 2;

	/**
	 * Blur settings passed to FastBlurUtil.doBlurAsync for a video page's background.
	 */
	private static final int BLUR_RADIUS = 8;
	private static final int BLUR_SAMPLE_SIZE = 1;

	private OnPageChangedListener mOnPageChangedListener;
	private OnPagePreloadListener mOnPagePreloadListener;
	private OnLoadingFinishListener mOnLoadingFinishListener;

	public WallpaperHVPagerAdapter(Activity activity, MelnodexList<BaseData> data) {
		super(activity, data);
	}

	@Override
	protected int getItemViewType(int position) {
		BaseData data = mData.getListData(position);
		if (data instanceof WallpaperData) {
			return VIEW_TYPE_WALLPAPER;
		} else if (data instanceof VideoData) {
			return VIEW_TYPE_VIDEO;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	protected int getLayoutId(int pos) {
		// Gives the video layout only when the argument equals VIEW_TYPE_VIDEO (2); any other
		// value, including the wallpaper type and the base default, gets the image layout.
		if (pos == VIEW_TYPE_VIDEO) {
			return R.layout.wallpaperdd_item_wallpaper_video;
		} else {
			return R.layout.wallpaperdd_item_wallpaper_image;
		}
	}

	@Override
	protected void onPageSelect(ViewHolder holder, BaseData data, int position) {
		// The listener hears of every selected page, even one whose data is null, because it is
		// called before the null check returns.
		if (mOnPageChangedListener != null) {
			mOnPageChangedListener.onPageChanged(position);
		}
		if (data == null) {
			return;
		}

		// The casts rely on getItemViewType having matched the data's class, so each branch sees
		// only its own type; items of other classes get no per-type handling.
		if (getItemViewType(position) == VIEW_TYPE_WALLPAPER) {
			selectWallpaper(holder, (WallpaperData) data, position);
		} else if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
			playVideo(holder, (VideoData) data, position);
		}
	}

	@Override
	protected void onPagePreload(ViewHolder holder, BaseData data, int position) {
		if (mOnPagePreloadListener != null) {
			mOnPagePreloadListener.onPagePreload(position);
		}
		if (data == null) {
			return;
		}
		if (getItemViewType(position) == VIEW_TYPE_WALLPAPER) {
			preloadWallpaperImage(holder, (WallpaperData) data, position);
		} else if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
			preloadVideo(holder, (VideoData) data, position);
		}
	}

	@Override
	protected void onPageDestory(ViewHolder holder, BaseData data, int position) {
		// The base class's teardown runs first, even when data is null.
		super.onPageDestory(holder, data, position);
		if (data == null) {
			return;
		}
		if (getItemViewType(position) == VIEW_TYPE_WALLPAPER) {
			releaseWallpaper(holder, (WallpaperData) data, position);
		} else if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
			releaseVideo(holder, (VideoData) data, position);
		}
	}

	public void setOnLoadingFinishListener(OnLoadingFinishListener listener) {
		mOnLoadingFinishListener = listener;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mOnPageChangedListener = listener;
	}

	public void setOnPagePreloadListener(OnPagePreloadListener listener) {
		mOnPagePreloadListener = listener;
	}

	public interface OnPagePreloadListener {
		/**
		 * called when a page is preloaded
		 *
		 * @param position the page position
		 */
		void onPagePreload(int position);
	}

	public interface OnPageChangedListener {
		/**
		 * called when a page is selected
		 *
		 * @param position the page position
		 */
		void onPageChanged(int position);
	}

	public interface OnLoadingFinishListener {
		void onLoadingFinish(int position);
	}

	public void destory() {
	}

	/**
	 * Puts the best image that is ready at once into imageView and reports whether it did. A
	 * non-empty local file name goes to the list image loader and counts as success; otherwise a
	 * cached copy of thumbUrl is decoded from disk. If neither gives a drawable, the shared
	 * loading drawable is shown and false is returned so the caller can start a network load.
	 */
	private boolean loadThumbnail(ImageView imageView, String thumbUrl, String fileName) {
		if (!StringUtils.isEmpty(fileName)) {
			ImageLoaderUtil.displayListImage(fileName, imageView);
			return true;
		}
		File thumbFile = ImageLoaderUtil.findInCache(thumbUrl);
		Drawable thumb = null;
		if (thumbFile != null) {
			thumb = Drawable.createFromPath(thumbFile.getAbsolutePath());
		}

		if (thumb == null) {
			imageView.setImageDrawable(App.mLoadingDrawable);
			return false;
		} else {
			imageView.setImageDrawable(thumb);
			return true;
		}
	}

	/**
	 * Blurs a bitmap drawable into imageView in the background, skipping other drawables and the
	 * shared loading drawable. The view's tag holds the hashCode of the last source it blurred, so
	 * the same source is not blurred twice; the tag is written only after a non-null result
	 * arrives.
	 */
	private void blurBackground(ImageView imageView, Drawable image) {
		if (!(image instanceof BitmapDrawable)) {
			return;
		}
		if (image == App.mLoadingDrawable) {
			return;
		}

		// 是否已经模糊过了同一张图？
		if (imageView.getTag() != null && (Integer) (imageView.getTag()) == image.hashCode()) {
			return;
		}

		FastBlurUtil.doBlurAsync(((BitmapDrawable) image).getBitmap(),
				BLUR_RADIUS, BLUR_SAMPLE_SIZE, outBitmap -> {
					if (outBitmap == null) {
						return;
					}

					imageView.setImageBitmap(outBitmap);
					imageView.setTag(image.hashCode());
				});
	}

	/////////////////////////////////////////////////////////////////////////////////////////////

	private void preloadWallpaperImage(ViewHolder holder, WallpaperData data, int position) {
		// Reloads only when the view's loader tag differs from this url, so a page that is
		// preloaded again keeps its image; the thumbnail shows first while the full image loads.
		if (!ImageLoaderUtil.isSameTag(data.url, (ImageView) holder.getView(R.id.pic_iv))) {
			DDLog.e(LOG_TAG, "pagePreloadForImage: isSameTag  " + position);
			loadThumbnail((ImageView) holder.getView(R.id.pic_iv), data.thumblink, data.localPath);
			ImageLoaderUtil.displayListImage(data.url, (ImageView) holder.getView(R.id.pic_iv), ImageLoaderUtil.getOptions());
		}
	}

	private void selectWallpaper(ViewHolder holder, WallpaperData data, int position) {

	}

	private void releaseWallpaper(ViewHolder holder, WallpaperData data, int position) {

	}

	/////////////////////////////////////////////////////////////////////////////////////////////


	private void preloadVideo(ViewHolder holder, final VideoData data, int position) {
		final ImageView imageView = (ImageView) holder.getView(R.id.pic_iv);
		final VideoTextureView textureView = (VideoTextureView) holder.getView(R.id.texture_view);

		imageView.setVisibility(View.VISIBLE);
		holder.setVisible(R.id.loading_pb, false);

		// The page root's tag holds the data id last bound to it; a match means the texture view
		// already has this video, so it is only stopped instead of being bound again.
		if (holder.getConvertView().getTag() != null
				&& (Integer) holder.getConvertView().getTag() == data.getDataid()) {
			// 曾经设置过相同的视频
			textureView.stop();
		} else {
			// If no thumbnail is ready, the loader fetches it; the background view gets whatever
			// the image view holds right now, which may be the loading placeholder.
			if (!loadThumbnail(imageView, data.thumb_url, null)) {
				ImageLoaderUtil.displayListImage(data.thumb_url, imageView, ImageLoaderUtil.getOptions());
			}
			holder.setImageDrawable(R.id.bg_iv, imageView.getDrawable());

			textureView.setUrl(getPlayUrl(data));
			textureView.setOnPlayingListener(new VideoTextureView.OnPlayingListener() {
				@Override
				public void onPlaying(String videoUrl) {
					blurBackground((ImageView) holder.getView(R.id.bg_iv), imageView.getDrawable());
					imageView.setVisibility(View.GONE);
					holder.setVisible(R.id.loading_pb, false);
				}
			});

			textureView.setOnErrorListener(new VideoTextureView.OnErrorListener() {
				@Override
				public void onError(String videoUrl, String message) {
					ToastUtil.showShort("出现错误，该视频无法播放，请重新下载 " + videoUrl);
					// Only for a positive id with an existing local file: the file and its
					// download record, keyed by url and id, are deleted so a later attempt
					// downloads again.
					if (data.getDataid() > 0 && FileUtil.fileExists(data.path)) {
						FileUtil.deleteFile(new File(data.path));
						DownloadManager.getInstance().deleteDownload(
								CommonUtils.generateDatabaseVideoCacheKey(data.url, data.getDataid()));
					}
				}
			});

			// Recording the id here lets the next preload of this page skip the setup above.
			holder.getConvertView().setTag(data.getDataid());
		}
	}

	private void playVideo(ViewHolder holder, VideoData data, int position) {
		// The spinner stays until the onPlaying listener installed at preload hides it.
		holder.setVisible(R.id.loading_pb, true);
		VideoTextureView textureView = (VideoTextureView) holder.getView(R.id.texture_view);
		textureView.start();
	}

	private void releaseVideo(ViewHolder holder, VideoData data, int position) {
	}

	/**
	 * Picks the play source in order: a negative id uses the raw url; an existing local file at
	 * path plays directly; otherwise the preview url, or failing that the main url, goes through
	 * the media cache proxy. A null path is first filled in from the url and stored on the data
	 * for later calls. Example: id 5, no local file and an empty preview_url gives
	 * getProxyUrl(url).
	 */
	private String getPlayUrl(VideoData data) {
		if (data.path == null) {
			data.path = CommonUtils.getVideoFilePath(data.url);
		}

		if (data.getDataid() < 0) {
			return data.url;
		} else if (FileUtil.fileExists(data.path)) {
			return data.path;
		} else if (!StringUtils.isEmpty(data.preview_url)) {
			return MediaCacheServer.getProxyUrl(data.preview_url);
		} else {
			return MediaCacheServer.getProxyUrl(data.url);
		}
	}
}
