/*
 * Binds wallpaper and video items into fixed-size grid cells: each cell shows a thumbnail, a
 * title, an optional user avatar, a video marker and a count label. Data comes from the
 * CommonAdapter base, reached here through mData and mActivity. A click on the avatar goes to a
 * registered IUserHeadClickListener with the item's UserData. A click on the thumbnail first runs
 * logClickPic, which sends a click event for the list the items come from, and then opens
 * WallpaperActivity_V2 at the clicked position.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

public class ImageAdapter extends CommonAdapter<BaseData> {
	private final static String TAG = "ImageAdapter";
	/**
	 * Read only in convert, and nothing in this class changes it, so the count label shows for
	 * every item with a positive data ID.
	 */
	private boolean showDownloadCount = true;

	private IUserHeadClickListener userHeadClickListener;
	/**
	 * Set by setListId and read only when the detail screen is opened; logClickPic reads its list
	 * ID from mData instead.
	 */
	private int listId = -1;
	/**
	 * Passed unchanged to WallpaperActivity_V2.start when a thumbnail is clicked.
	 */
	private String listSource;

	public ImageAdapter(Activity activity, WallpaperList mData, String listSource) {
		super(activity, mData, R.layout.wallpaperdd_listview_img_thumb);
		this.listSource = listSource;
	}

	/**
	 * Runs on each thumbnail click before the detail screen opens. The ID stays -1 unless mData is
	 * a MelnodexList, and -1 falls to the default branch, so nothing is logged.
	 */
	protected void logClickPic() {
		if (mData == null){
			return;
		}
		int listId = -1;
		if (mData instanceof MelnodexList){
			listId = ((MelnodexList) mData).getListID();
		}
		String listName = null;
		String LogName = null;
		// Each listed ID picks a display name and an event key; for example, ID 12 yields the key
		// CLICKPIC_IN_LIST_MINGXING. An ID with no case returns before any event is sent.
		switch (listId) {
			case 11:
				listName = "美女";
				LogName = "CLICKPIC_IN_LIST_MEINV";
				break;
			case 12:
				listName = "明星名人";
				LogName = "CLICKPIC_IN_LIST_MINGXING";
				break;
			case 13:
				listName = "动漫游戏";
				LogName = "CLICKPIC_IN_LIST_DONGMAN";
				break;
			case 14:
				listName = "动物宠物";
				LogName = "CLICKPIC_IN_LIST_DONGWU";
				break;
			case 15:
				listName = "汽车机械";
				LogName = "CLICKPIC_IN_LIST_QICHE";
				break;
			case 16:
				listName = "品牌logo";
				LogName = "CLICKPIC_IN_LIST_PINPAI";
				break;
			case 17:
				listName = "城市风情";
				LogName = "CLICKPIC_IN_LIST_CHENGSHI";
				break;
			case 18:
				listName = "自然风光";
				LogName = "CLICKPIC_IN_LIST_ZIRAN";
				break;
			case 19:
				listName = "科技";
				LogName = "CLICKPIC_IN_LIST_KEJI";
				break;
			case 20:
				listName = "运动";
				LogName = "CLICKPIC_IN_LIST_YUNDONG";
				break;
			case 21:
				listName = "设计创意";
				LogName = "CLICKPIC_IN_LIST_SHEJI";
				break;
			case 22:
				listName = "物语";
				LogName = "CLICKPIC_IN_LIST_WUYU";
				break;
			case 23:
				listName = "其他";
				LogName = "CLICKPIC_IN_LIST_QITA";
				break;
			case 24:
				listName = "男人";
				LogName = null;
				break;
			case 25:
				listName = "影视娱乐";
				LogName = "CLICKPIC_IN_LIST_YINGSHI";
				break;
			case 999999998:
				listName = "搜索";
				LogName = "CLICKPIC_IN_LIST_SEARCH";
				break;
			case 0:
				listName = "最热";
				LogName = "CLICKPIC_IN_LIST_HOT";
				break;
			case 1:
				listName = "最新";
				LogName = "CLICKPIC_IN_LIST_NEW";
				break;
			case 2:
				listName = "分享榜";
				LogName = "CLICKPIC_IN_LIST_SHARE";
				break;
			case 4:  // 百度搜索列表
				listName = "热搜";
				LogName = "CLICKPIC_IN_LIST_BAIDU";
				break;
			case 26:
				listName = "情感";
				LogName = "CLICKPIC_IN_LIST_QINGGAN";
				break;
			case 27:
				listName = "文字";
				LogName = "CLICKPIC_IN_LIST_WENZI";
				break;
			case 3:
				listName = "高清";
				LogName = "CLICKPIC_IN_LIST_HIGHRESOLUTION";
				break;
			default:
				return;
		}
		// The name goes to three places: an event by key, a list-item click event, and a
		// data-manager request that is enqueued with a null callback, so its response is not
		// handled here.
		if (mActivity != null) {
			StatisticsHelper.onEvent(mActivity, LogName);
			BaseUmengEvent.logClickListItem(listName);
			AppDepend.Ins.provideDataManager().logClickListItem(listName).enqueue(null);
		}
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		this.userHeadClickListener = listener;
	}

	@Override
	protected void convert(final ViewHolder holder, final BaseData item, final int position) {
		DDLog.d(TAG, "position = " + position);
		final ImageView imageView = (ImageView) holder.getView(R.id.image_iv);
		TextView titleTv = (TextView) holder.getView(R.id.title_tv);
		TextView downloadCountTv = (TextView) holder.getView(R.id.download_count_tv);

		// The cell size is set before the null check, so even a null item keeps App's fixed width
		// and height. Existing params are cast to RelativeLayout.LayoutParams, so the image's
		// parent must supply that type.
		if (imageView.getLayoutParams() != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = App.getImgWidth();
			layoutParams.height = App.getImgHeight();
			imageView.setLayoutParams(layoutParams);
		} else {
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(App.getImgWidth(), App.getImgHeight()));
		}
		if (item == null) {
			return;
		}
		// These defaults apply to items that are neither WallpaperData nor VideoData: an empty
		// URL, a count of 0 and suid -1, which hides the avatar.
		String url = "";
		String userPicUrl = "";
		int downloadCount = 0;
		int suid = -1;
		if (item instanceof WallpaperData) {
			url = ((WallpaperData) item).thumblink;
			downloadCount = ((WallpaperData) item).downnum;
			suid = ((WallpaperData) item).suid;
			userPicUrl = ((WallpaperData) item).user_pic_url;
		} else if (item instanceof VideoData) {
			url = ((VideoData) item).thumb_url;
			// For videos, the view count fills the same label that wallpapers use for their
			// download count.
			downloadCount = ((VideoData) item).view_count;
			suid = ((VideoData) item).suid;
			userPicUrl = ((VideoData) item).user_pic_url;
		}
		titleTv.setText(item.getName());
		if (suid <= 0) {
			holder.setVisible(R.id.user_pic_iv, false);
			holder.setVisible(R.id.fill_view, false);
		} else {
			holder.setVisible(R.id.user_pic_iv, true);
			holder.setVisible(R.id.fill_view, true);
			// The default icon is set first, so it shows until the loaded avatar replaces it,
			// rather than an image left in the view by an earlier item.
			holder.setImageResource(R.id.user_pic_iv, R.drawable.wallpaperdd_default_user_icon);
			ImageLoaderUtil.displayImage(userPicUrl, (ImageView) holder.getView(R.id.user_pic_iv));
		}
		// The listener is attached even while the avatar is hidden. A click does nothing when no
		// listener is registered or when the item yields no UserData.
		holder.setOnClickListener(R.id.user_pic_iv, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (userHeadClickListener != null) {
					UserData data = null;
					if (item instanceof VideoData) {
						data = ((VideoData) item).getUserData();
					}
					if (item instanceof WallpaperData) {
						data = ((WallpaperData) item).getUserData();
					}

					if (data == null) return;

					userHeadClickListener.onUserHeadClick(mActivity, data);
				}
			}
		});

		ImageLoaderUtil.displayListImage(url, imageView);
		holder.setVisible(R.id.video_icon_iv, item instanceof VideoData);
		// Items without a positive data ID hide the label with GONE, so it takes no space in the
		// cell.
		if (showDownloadCount && item.getDataid() > 0) {
			downloadCountTv.setText(ConvertUtil.convertToWCount(downloadCount));
			downloadCountTv.setVisibility(View.VISIBLE);
		} else {
			downloadCountTv.setVisibility(View.GONE);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logClickPic();
				if (mActivity != null) {
					// Position is captured when convert runs, so this check guards against a list
					// that has shrunk since the cell was bound.
					if (mData != null && position < mData.getListSize()) {
						String tagName = null;
						String label = null;
						if (mData instanceof WallpaperList) {
							tagName = ((WallpaperList) mData).getSortType().toString();
							label = ((WallpaperList) mData).getLabel();
						}
						if (mData instanceof MelnodexList) {
							// The detail screen opens only when mData is a MelnodexList. The last
							// argument is true only when the field set by setListId equals 28.
							WallpaperActivity_V2.start(mActivity, ((MelnodexList) mData).getListID(), position, null, null,
									tagName, null, listSource, listId == 28);
						}
					}
				}
			}
		});
	}
}
