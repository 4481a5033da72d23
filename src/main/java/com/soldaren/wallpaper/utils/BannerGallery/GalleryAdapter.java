/*
 * Feeds a Gallery banner carousel from a GalleryList and makes the list look endless. getCount
 * reports Integer.MAX_VALUE whenever the list has entries, and getItem and getView fold any
 * position back into the list with a modulo. getView inflates or reuses an item view and hands the
 * entry's banner URL to Universal Image Loader with the options built in the constructor. After
 * onDestroy, getCount returns 0 and getView returns null.
 */
package com.soldaren.wallpaper.utils.BannerGallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;

public class GalleryAdapter extends BaseAdapter {
	private static final String logTag = GalleryAdapter.class.getSimpleName();
	private Context context;
	private GalleryList galleryList;
	protected DisplayImageOptions mOptions;

	public GalleryAdapter(Context c, GalleryList list) {
		context = c;
		galleryList = list;
		// Images are cached on disk but not in memory, and are decoded as RGB_565, which takes two
		// bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public int getCount() {
		if (galleryList == null || galleryList.getListSize() == 0)
			return 0;

		// Any non-empty list reports the largest int count, so the gallery can keep scrolling in
		// either direction without reaching an end.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		if(galleryList == null)
			return null;

		return galleryList.getListData(position % galleryList.getListSize());
	}

	public long getItemId(int position) {		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DDLog.d(logTag, "Gallery adapter getview, pos:" + position);
		if(galleryList == null)
			return null;;

		if(convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.wallpaperdd_banner_gallery_item, null);;
		}
		
		if(galleryList != null) {
			// Maps the virtual position onto a real entry; for example, position 7 with 3 entries
			// gives 7 % 3 = 1.
			int realPos = position % galleryList.getListSize();
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.banner_gallery_image);
			if(galleryList != null){
				GalleryListData galleryListData = galleryList.getListData(realPos);
				ImageLoader.getInstance().displayImage(galleryListData == null ? null : galleryListData.banner_pic_url, imageView, mOptions,null,null);
				if (galleryListData != null)
					imageView.setTag(galleryListData.banner_pic_url);  // 保存一份图片url
			}
		}
		return convertView;
	}



	public void onDestroy() {
		DDLog.d(logTag, "gallery adapter onDestroy");
		context = null;
		galleryList = null;
		mOptions = null;
	}
}
