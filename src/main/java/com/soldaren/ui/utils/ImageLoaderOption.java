/*
 * Lazily creates one shared instance holding a single DisplayImageOptions built with memory and
 * disk caching. Every getter returns that same object.
 */
package com.soldaren.ui.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 各类图片的显示选项, 都在内存和磁盘中缓存
 */
public class ImageLoaderOption {
	private static ImageLoaderOption instance = null;
	private final DisplayImageOptions cachedOptions;

	private ImageLoaderOption() {
		cachedOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * Synchronized on the class, so concurrent first calls create only one instance.
	 */
	public synchronized static ImageLoaderOption getInstance() {
		if (instance == null) {
			instance = new ImageLoaderOption();
		}
		return instance;
	}

	/**
	 * Changing the builder in the constructor changes the options of every image category at once.
	 */
	public DisplayImageOptions getUserHeadPicOptions() {
		return cachedOptions;
	}

	public DisplayImageOptions getCollectPicOptions() {
		return cachedOptions;
	}

	public DisplayImageOptions getArtistPicOptions() {
		return cachedOptions;
	}

	public DisplayImageOptions getStartAdPicOptions() {
		return cachedOptions;
	}

	public DisplayImageOptions getSkinPicOptions() {
		return cachedOptions;
	}

	public DisplayImageOptions getSearchAdPicOptions() {
		return cachedOptions;
	}

	public DisplayImageOptions getCategoryPicOptions() {
		return cachedOptions;
	}
}
