/*
 * Shows a focusable popup of wallpaper thumbnails and names for a keyword search, sized to the
 * screen height minus marginTop. A touch anywhere on its root view dismisses it. The constructor
 * creates a SearchWallpaperList, registers this popup as its listener and as the manager's current
 * search list, and starts a fetch if the list is empty. List callbacks arrive in onListUpdate and
 * are posted to a main-looper Handler, which switches the progress bar, list and empty view. The
 * adapter reads rows straight from searchList and asks for the next page when the last row is
 * bound. onDestroy detaches the listener and drops references, after which updates are ignored.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchWallpaperList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;

public class SimilarImagePopup extends PopupWindow implements IMelnodexListListener{
	private static final String TAG = SimilarImagePopup.class.getSimpleName();

	private View contentView;
	private Context context;
	private ListView listView;
	private SearchWallpaperList searchList;
	private ProgressBar loadingProgress;
	private View emptyView;
	private SimilarImageAdapter adapter;
	private Handler handler;
	/**
	 * Passed unchanged to the detail screen when a thumbnail is clicked.
	 */
	protected boolean mSexy;

	/**
	 * The "what" of every update message; the list's updateType travels in arg1.
	 */
	private final int MESSAGE_WHAT_UPDATE = 3577;

	public SimilarImagePopup(Context context, String keywords, int marginTop, boolean isSexy) {
		super(context);
        this.handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				// Once onDestroy has cleared searchList, messages still queued fall through here
				// without touching views.
				if (SimilarImagePopup.this.searchList == null) {
					return;
				}
				if (msg.what == MESSAGE_WHAT_UPDATE) {
					switch (msg.arg1) {
						// 列表更新成功
						case 0:
						// Update types 0 and 32 count as success, but views change only while the
						// progress bar is visible, meaning a fetch started by the constructor, by
						// setKeywords or by case 31 is in flight. Later successes do not refresh
						// the adapter.
						case 32: {
							DDLog.d(TAG, "list update success.");
							if (SimilarImagePopup.this.loadingProgress.getVisibility() == View.VISIBLE) {
								DDLog.d(TAG, "show grid view.");
								loadingProgress.setVisibility(View.INVISIBLE);
								listView.setVisibility(View.VISIBLE);
								if (searchList != null && searchList.getListSize() == 0) {
									emptyView.setVisibility(View.VISIBLE);
								}
								adapter.notifyDataSetChanged();
							}
						}
						break;
						// 隐藏进度条和列表
						case 1: {
							if (loadingProgress.getVisibility() == View.VISIBLE) {
								loadingProgress.setVisibility(View.INVISIBLE);
								emptyView.setVisibility(View.GONE);
								listView.setVisibility(View.INVISIBLE);
							}
						}
						break;
						// 在底部显示加载进度条
						case 31:
							// Update type 31 re-anchors the progress bar at the bottom centre with
							// 30px padding, so a paging load shows under the existing rows instead
							// of replacing them.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							loadingProgress.setLayoutParams(params);
							loadingProgress.setPadding(0, 0, 0, 30);
							loadingProgress.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							break;
					}
				}
			}
		};
		this.context = context;
		mSexy = isSexy;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 获取自定义布局文件wallpaperdd_popup_similar_image_panel.xml的视图
		contentView = inflater.inflate(
				R.layout.wallpaperdd_popup_similar_image_panel, null);

		// 设置弹出窗体的View
		setContentView(contentView);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高

		setHeight(ScreenUtil.getScreenHeight() - marginTop);

		// 设置弹出窗体可获取焦点
		setFocusable(true);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(
				context.getResources().getColor(R.color.wallpaperdd_translucent));
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// 为根布局添加一个点击事件
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so it is not passed on after dismissing.
				dismiss();
				return true;
			}
		});

		listView = (ListView) contentView.findViewById(R.id.similar_image_listview);
		// If the list constructor throws, searchList stays null and loadingProgress, emptyView and
		// adapter are never assigned, leaving an empty popup.
		try {
			searchList = new SearchWallpaperList(keywords, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (searchList != null) {
			searchList.setSearchSource("similar_pic");
			searchList.setListener(this);
			// Registered before the first fetch, so callbacks from retrieveData reach this popup.
			WallpaperListManager.getInstance().setCurrentSearchList(searchList);
			loadingProgress = (ProgressBar) contentView.findViewById(R.id.similar_image_list_loading_progress);
			emptyView = contentView.findViewById(R.id.similar_image_list_empty);
			adapter = new SimilarImageAdapter();
			listView.setAdapter(adapter);
			// An empty list shows the spinner and fetches. A list that already holds items is
			// shown at once, with no update message needed.
			if (searchList.getListSize() == 0) {
				loadingProgress.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
				searchList.retrieveData();
			} else {
				loadingProgress.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Null after onDestroy or after a failed construction.
	 */
	public WallpaperList getList() {
		return searchList;
	}

	/**
	 * The listener is detached first so no new messages are posted. Queued ones are then removed,
	 * and handler is nulled so that onListUpdate becomes a no-op.
	 */
	public void onDestroy() {
		if (searchList != null) {
			searchList.setListener(null);
		}
		searchList = null;
		handler.removeMessages(MESSAGE_WHAT_UPDATE);
		this.handler = null;
		adapter = null;
		listView = null;
		contentView = null;
		context = null;
	}

	@Override
	public void onListUpdate(MelnodexList list, int updateType) {
		if (this.handler != null) {
			// arg1 carries updateType, which the handler switches on; arg2 is unused.
			Message msg = handler.obtainMessage(MESSAGE_WHAT_UPDATE, updateType, 0);
			DDLog.d(TAG, "CategoryListActivity:onListUpdate");
			this.handler.sendMessage(msg);	
		}
	}

	/**
	 * Replaces the current list with a new search. This relies on the constructor having set
	 * loadingProgress, listView and adapter.
	 */
	public void setKeywords(String keywords) {
		try {
			searchList = new SearchWallpaperList(keywords, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (searchList != null) {
			searchList.setListener(this);
			WallpaperListManager.getInstance().setCurrentSearchList(searchList);
			if (searchList.getListSize() == 0) {
				loadingProgress.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
				searchList.retrieveData();
			} else {
				loadingProgress.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
			// Refreshes row count straight away, since getCount reads the new searchList.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rows are bound by position from searchList. getItem and getItemId return placeholders.
	 */
	public class SimilarImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (searchList == null) {
				return 0;
			} else {
				return searchList.getListSize();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (searchList == null) {
				return convertView;
			}
			// Binding the last row triggers paging. With 20 items, binding position 19 calls
			// retrieveData, unless a fetch is running or no more data exists.
			if (position == getCount() - 1) {
				DDLog.d(TAG, "reach bottom of the gridview.");
				if (!searchList.isRetrieving() && searchList.hasMoreData()) {
					DDLog.d(TAG, "load more data.");
					searchList.retrieveData();
				}
			}
			View rowView = null;
			// Only rows tagged "similar_pic_thumb" are reused; any other recycled view is replaced
			// by a freshly inflated, tagged row.
			if (convertView != null && "similar_pic_thumb".equals(convertView.getTag())) {
				rowView = convertView;
			} else {
				rowView = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_similar_image_listitem_layout, parent, false);
				rowView.setTag("similar_pic_thumb");
			}
			ImageView pic = (ImageView) rowView.findViewById(R.id.similar_pic_imageview);
			if (rowView == convertView) {
				String priUrl = (String)pic.getTag();
				WallpaperData data = (WallpaperData)searchList.getListData(position);
				if (data.thumblink == priUrl) {
					return rowView;
				}
			}
			// data may be null. A null URL is then handed to the image loader, and the title is
			// left unchanged.
			final WallpaperData data = (WallpaperData)searchList.getListData(position);
            String thumbUrl = null;
            if (data != null) {
                thumbUrl = data.thumblink;
            }
            ImageLoaderUtil.displayListImage(thumbUrl, pic);
			// The click listener is replaced on every bind, so it always opens the detail screen
			// at this row's current position within this list's ID.
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WallpaperActivity_V2.start(context, searchList.getListID(), position, null,
							null, null, mSexy);
				}
			});

			TextView title = (TextView)rowView.findViewById(R.id.similar_pic_title);
			if (data != null) {
				title.setText(data.getName());
			}
			return rowView;
		}

	}
}
