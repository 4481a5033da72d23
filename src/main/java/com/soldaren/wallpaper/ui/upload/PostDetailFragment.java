/*
 * Shows one post, picture or video as a header above its comment list, and lets the user write and
 * send a comment with attached media. newInstance packs the item and its kind into arguments, and
 * getList unpacks them and wraps the shared comment list. initViews builds the header row and the
 * send bar and registers for eleven bus events, which onDestroyView unregisters. A refresh sends a
 * detail request whose callback posts "event_update_res_detail", so update() applies new header
 * counts. Sending uploads media through the BCSUpload singleton, reports the comment, inserts it
 * at the top of the list and announces it with "event_comment_add".
 */
package com.soldaren.wallpaper.ui.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.ui.view.SafeLinearLayoutManager;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.PostDetailCommentAdapter;
import com.soldaren.wallpaper.adapter.PostListAdapter;
import com.soldaren.wallpaper.adapter.SendCommentMediaAdatper;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.PostDetailCommentListWrapper;
import com.soldaren.wallpaper.list.PostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonAttentionClickListener;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论详情页
 */

public class PostDetailFragment extends WallpaperBaseListFragment<PostDetailCommentListWrapper,PostDetailCommentAdapter> implements Observer {
	private static final String LOG_TAG = "PostDetailFragment";
	/**
	 * Argument keys written by newInstance and read back by getList; both sides must use the same
	 * constant for the values to round-trip.
	 */
	private static final String  KEY_LIST_ID = "key_list_id";
	private static final String  KEY_COMMENT_TYPE = "key_comment_type";
	private static final String  KEY_SEXY = "key_sexy";
	private static final String KEY_POST_DATA = "key_post_data";

	/**
	 * Request code passed to LocalDataActivity.startForResult; onActivityResult only accepts media
	 * results carrying this code.
	 */
	private static final int REQUEST_SELECT_MEDIA = 0x0065;

  	/**
  	 * The item shown in the header; its counters are changed in place by update() and
  	 * updateHeaderCounts, so the header text and this object stay in step.
  	 */
  	private PostData postData;
  	/**
  	 * Id of the list this item came from; it is stamped on detail-refresh events and compared in
  	 * update(), so only the matching page applies them.
  	 */
  	private int listId;
	private CommentList.COMMENT_TYPE commentType;
  	/**
  	 * When true, sending is refused on PIC and VIDEO pages before any other check runs.
  	 */
  	private boolean sexy;
	/**写评论layout**/
	private LinearLayout commentSendLayout;
	/**评论编辑框**/
	private EditText commentEditText;
	/**评论内容显示列表**/
	private RecyclerView mediaRecyclerView;

	private ProgressDialog sendingDialog; // 正在发送的进度对话框

	/**
	 * Media attached to the pending comment; the same instance backs mediaAdapter, is cleared
	 * after a successful send, and is paired by index with the server's returned media ids in
	 * buildCommentData.
	 */
	private ArrayList<BaseData> selectedMedia;
	private SendCommentMediaAdatper mediaAdapter;

	/**
	 * True until the first load settles; onBeginLoadList and onListUpdate use it so the begin-load
	 * handling and the failure fallback apply only to that first load.
	 */
	private boolean initialLoad = true;

	/**
	 * 创建评论详情页
	 * @return
	 */
	public static PostDetailFragment newInstance(PostData postData,int listId,CommentList.COMMENT_TYPE commentType, boolean sexy) {
		// The comment type is stored by enum name and restored with valueOf in getList, so a null
		// commentType throws here.
		Bundle args = new Bundle();
		args.putParcelable(KEY_POST_DATA, postData);
		args.putInt(KEY_LIST_ID, listId);
		args.putString(KEY_COMMENT_TYPE, commentType.name());
		args.putBoolean(KEY_SEXY, sexy);
		PostDetailFragment fragment = new PostDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		initialLoad = true;
		// A null header means the reflection step in createHeaderView failed; the list then shows
		// comments without the item on top.
		View headerView = createHeaderView();
		// 设置顶部头view
		if(headerView != null){
			mAdapter.addHeaderView(headerView);
		}

		TextView failedTv = mListFailedView.findViewById(R.id.text_tv);
		// Only the failure text depends on the comment type; an unlisted value keeps the layout's
		// default text.
		switch (commentType){
			case POST:
				failedTv.setText("帖子详情加载失败，点击重试");
				break;
			case PIC:
				failedTv.setText("图片详情加载失败，点击重试");
				break;
			case VIDEO:
				failedTv.setText("视频详情加载失败，点击重试");
				break;
			case COMMENT:
				failedTv.setText("评论详情加载失败，点击重试");
				break;
		}
		setLoadMoreView(new SimpleLoadMoreView(){
			@Override
			public int getLayoutId() {
				return R.layout.common_no_end_load_more_view;
			}
		});
		mAdapter.setEmptyView(R.layout.wallpaperdd_comment_list_empty_default);
		addItemDecoration(new PostDetailItemDecoration(mList));

		// Both group positions start at -1, meaning no hot/new group headers; they become 0 and
		// the hot-comment count once hot comments arrive through update() or after a send.
		mAdapter.setHotGroupPos(-1);
		mAdapter.setNewGroupPos(-1);

		//初始化写评论layout
		commentEditText = mView.findViewById(R.id.comment_et);
		commentSendLayout = mView.findViewById(R.id.comment_send_ll);
		mediaRecyclerView = mView.findViewById(R.id.comment_send_media_rv);
		// The picker and send listeners below read selectedMedia, which setupMediaList creates, so
		// it must run before either can be clicked.
		setupMediaList();
		mView.findViewById(R.id.select_pic_iv).setOnClickListener(new SelectMediaClickListener());
		mView.findViewById(R.id.comment_send_tv).setOnClickListener(new SendCommentClickListener());
		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("帖子详情列表"));
		mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
		mAdapter.setOnItemCommentClickListener(new CommentItemClickListener());
		mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener().setLogName("帖子详情评论图片/视频"));
		//注册监听器
		EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_post_adddissnum", this);
		EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_video_adddissnum", this);
		EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_pic_adddissnum", this);
		EventManager.getInstance().registerEvent("event_comment_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_comment_adddissnum", this);
		EventManager.getInstance().registerEvent("event_comment_add", this);
		EventManager.getInstance().registerEvent("event_share_success", this);
 		EventManager.getInstance().registerEvent("event_update_res_detail", this);

	}
	@Override
	protected void onActivityCreatedRetrieveData() {
		// Marks the fetch as initial again so a failure can fall back to cached comments in
		// onListUpdate.
		initialLoad = true;
		startRefreshing();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from the media selector is handled; a null Intent leaves the
		// current selection unchanged.
		if(requestCode == REQUEST_SELECT_MEDIA && resultCode == Activity.RESULT_OK){
			if(data == null){
				return;
			}
			ArrayList dataList = data.getParcelableArrayListExtra("key_select_datas");
			// The returned list replaces the adapter's data and every item is rebound with a
			// payload so item decorations are recalculated.
			mediaAdapter.setData(dataList);
			mediaAdapter.notifyItemRangeChanged(0,mediaAdapter.getItemCount(), "payloads_update_itemdecoration");
		}
	}

	@Override
	protected void onBeginLoadList() {
		// Later loads, such as paging, skip the base class's begin-load handling.
		if(initialLoad){
			super.onBeginLoadList();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// BCSUpload is a singleton whose listener captures this fragment, so it is told to release
		// when the fragment is destroyed.
		BCSUpload.getInstance().onDestroy();
	}

	@Override
	public void onDestroyView() {
  		if(mList != null){
  			// The list is released before the base class tears down the view.
  			mList.onDestory();
		}
		super.onDestroyView();
		// Closes a progress dialog still showing from an upload, then drops the reference so
		// showSendingDialog builds a new one against the next view.
		setupListViews();

		sendingDialog = null;
		//注销监听器
		EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_comment_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_comment_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_comment_add", this);
		EventManager.getInstance().unregisterEvent("event_share_success", this);
		EventManager.getInstance().unregisterEvent("event_update_res_detail", this);

	}

	@Override
	protected void onItemClick(View view,RecyclerView.ViewHolder holder,int position){
  		super.onItemClick(view,holder,position);
		// Clicks are ignored when the fragment is detached, the row has no data or no item was
		// passed in.
		if (mActivity == null || mList.getListData(position) == null || postData == null) {
			return;
		}
		String logName = null;
		// Only POST, PIC and VIDEO have a log name; COMMENT pages open the detail without logging.
		switch (commentType){
			case POST: logName = "帖子详情";break;
			case PIC: logName = "图片详情";break;
			case VIDEO: logName = "视频详情";break;
		}
		if(logName != null){
			BaseUmengEvent.logClickListItem(logName);
			AppDepend.Ins.provideDataManager().logClickListItem(logName).enqueue(null);
		}
		// A missing item or author falls back to -1; the clicked comment itself is passed along to
		// CommentDetailActivity.
		int resId = postData != null ? postData.getId() : -1 ;
		int suid = (postData == null || postData.getUser() == null) ? -1 : postData.getUser().getSuid();
		CommentDetailActivity.start(mActivity,listId,commentType,resId,suid,mList.getListData(position),false);
	}

	@Override
	protected void onListUpdate(MelnodexList list,int status){
		super.onListUpdate(list,status);
		// The send bar follows the list's visibility, so it hides whenever the base class hides
		// the list.
		if(commentSendLayout != null){
			commentSendLayout.setVisibility(mListRv.getVisibility());
		}
		// On a failed first load the cache is read if nothing is loaded, and the update is
		// replayed with status 0 so cached comments show instead of the error; clearing
		// initialLoad first keeps the replayed call out of this branch.
		if(initialLoad && mListFailedView.getVisibility() == View.VISIBLE){
			// 第一次初始化失败有数据时显示有数据的scrollview
			initialLoad = false;
			if(list.getListSize() == 0){
				mList.readCache();
			}
			onListUpdate(list,0);
			// Position 1 is the first comment just below the header row, so the view opens on the
			// comments.
			if(mList.getListSize() > 0){
				((LinearLayoutManager)mLayoutManager).scrollToPositionWithOffset(1,0);
			}
		}
	}

	@Override
	protected void onRefresh() {
 		// The detail request runs beside the base refresh and its result returns through the event
 		// bus, not to this fragment directly; COMMENT pages send no detail request.
 		if(commentType == CommentList.COMMENT_TYPE.POST && postData != null){
			AppDepend.Ins.provideDataManager().getPostResDetail(String.valueOf(postData.getId())).enqueue(new PostDetailCallback(listId));
		}else if(commentType == CommentList.COMMENT_TYPE.VIDEO && postData != null){
			AppDepend.Ins.provideDataManager().getVideoResDetail(String.valueOf(postData.getId())).enqueue(new MediaDetailCallback(listId));
		}else if(commentType == CommentList.COMMENT_TYPE.PIC && postData != null){
			AppDepend.Ins.provideDataManager().getPicResDetail(String.valueOf(postData.getId())).enqueue(new MediaDetailCallback(listId));
		}
		super.onRefresh();
	}
	@Override
	protected void onSuccessRetrieveDataForListEmpty() {
		//评论列表没有数据时要显示列表，显示列表下默认布局
		mListRv.setVisibility(View.VISIBLE);
		mEmptyFl.setVisibility(View.GONE);
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		// Praise for the shown item counts only when the event's kind matches this page's
		// commentType and its id equals the item's id; a missing bundle or an id of 0 or less is
		// ignored.
		if ((arg.getEventName().equalsIgnoreCase("event_post_addpraisenum") && commentType == CommentList.COMMENT_TYPE.POST)
			|| (arg.getEventName().equalsIgnoreCase("event_video_addpraisenum") && commentType == CommentList.COMMENT_TYPE.VIDEO)
			|| (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum") && commentType == CommentList.COMMENT_TYPE.PIC)) {
			//帖子点赞事件
			if (arg.getBundle() == null) {
				return;
			}
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (postData != null && id > 0 && id == postData.getId()) {
				if (mAdapter.getHeaderView(0) != null) {
					TextView low = mAdapter.getHeaderView(0).findViewById(R.id.praise_tv);
					if (low != null) {
						// The local counter is bumped by one and reformatted, so a praise count of
						// 9999 becomes 10000 before ConvertUtil.convertToWCount formats it.
						postData.setPraisenum(postData.getPraisenum() + 1);
						low.setText(ConvertUtil.convertToWCount(postData.getPraisenum()));
					}
					LinearLayout praiseLL = mAdapter.getHeaderView(0).findViewById(R.id.praise_ll);
					if (praiseLL != null) {
						// A floating "+1" tip is shown on the praise area with a -10dp offset, and
						// the area is marked selected.
						PraiseView praiseTipView = new PraiseView(mActivity);
						praiseTipView.setText("+1");
						praiseTipView.show(praiseLL, -CommonUtils.dip2px(10));
						praiseLL.setSelected(true);
					}
				}
			}
		}else if ((arg.getEventName().equalsIgnoreCase("event_post_adddissnum") && commentType == CommentList.COMMENT_TYPE.POST)
				|| (arg.getEventName().equalsIgnoreCase("event_video_adddissnum") && commentType == CommentList.COMMENT_TYPE.VIDEO)
				|| (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum") && commentType == CommentList.COMMENT_TYPE.PIC)) {
			//帖子踩事件
			if (arg.getBundle() == null) {
				return;
			}
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (postData != null && id > 0 && id == postData.getId()) {
				if (mAdapter.getHeaderView(0) != null) {
					TextView low = mAdapter.getHeaderView(0).findViewById(R.id.diss_tv);
					if (low != null) {
						postData.setDissnum(postData.getDissnum() + 1);
						low.setText(ConvertUtil.convertToWCount(postData.getDissnum()));
					}
					LinearLayout dissLL = mAdapter.getHeaderView(0).findViewById(R.id.diss_ll);
					if (dissLL != null) {
						PraiseView dissView = new PraiseView(mActivity);
						dissView.setText("+1");
						// Handled like praise, except the "+1" tip is drawn in its own color.
						dissView.setTextColor(Color.argb(255, 255, 108, 136));
						dissView.show(dissLL, -CommonUtils.dip2px(10));
						dissLL.setSelected(true);
					}
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
			//评论点赞
			if (mList == null || mAdapter == null) {
				return;
			}
			if (arg.getBundle() == null) {
				return;
			}
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (id < 0) {
				return;
			}
			// An id matched inside the first getHotCommentSize() rows keeps the scan going so a
			// second copy further down is also rebound, while a match beyond that range ends it.
			for (int i = 0; i < mList.getListSize(); i++) {
				if (mList.getListData(i) == null) {
					continue;
				}
				if (mList.getListData(i).getId() != id) {
					continue;
				}
				mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
				if(i >= mList.getHotCommentSize()){
					break;
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
			//评论踩事件
			if (mList == null || mAdapter == null) {
				return;
			}
			if (arg.getBundle() == null) {
				return;
			}
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (id < 0) {
				return;
			}
			for (int i = 0; i < mList.getListSize(); i++) {
				if (mList.getListData(i) == null) {
					continue;
				}
				if (mList.getListData(i).getId() != id) {
					continue;
				}
				mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
				if(i >= mList.getHotCommentSize()){
					break;
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
			if (arg.getBundle() == null) {
				return;
			}
			Bundle bundle = arg.getBundle();
			// key_comment_id holds the id of the commented item, not of the new comment; this
			// fragment's own send fills it with postData's id, so a successful send also bumps
			// this header.
			int id = bundle.getInt("key_comment_id");
			String typeStr = bundle.getString("key_comment_type");
			// valueOf throws if the type string is missing or not an enum name.
			CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(typeStr);
			if(type == commentType){
				if (postData != null && id == postData.getId()) {
					if (mAdapter.getHeaderView(0) != null) {
						TextView low = mAdapter.getHeaderView(0).findViewById(R.id.comment_tv);
						if (low != null) {
							postData.setCommentnum(postData.getCommentnum() + 1);
							low.setText(ConvertUtil.convertToWCount(postData.getCommentnum()));
						}
					}
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
			if (arg.getBundle() == null) {
				return;
			}
			Bundle bundle = arg.getBundle();
			int id = bundle.getInt("key_share_id");
			String typeStr = bundle.getString("key_share_type");
			if(typeStr == null){
				return;
			}
			// Share types are compared by their string form from WallpaperShareUtils.EShareType;
			// COMMENT pages never match.
			if((typeStr.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr()) && commentType == CommentList.COMMENT_TYPE.POST)
					|| (typeStr.equalsIgnoreCase(WallpaperShareUtils.EShareType.VIDEO.typeStr()) && commentType == CommentList.COMMENT_TYPE.VIDEO)
					|| (typeStr.equalsIgnoreCase(WallpaperShareUtils.EShareType.PIC.typeStr()) && commentType == CommentList.COMMENT_TYPE.PIC)) {
				if (postData != null && id == postData.getId()) {
					if (mAdapter.getHeaderView(0) != null) {
						TextView low = mAdapter.getHeaderView(0).findViewById(R.id.share_tv);
						if (low != null) {
							postData.setSharenum(postData.getSharenum() + 1);
							low.setText(ConvertUtil.convertToWCount(postData.getSharenum()));
						}
					}
				}
			}
		}else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
			// 更新帖子的详情
			if (arg.getBundle() == null) {
				return;
			}
			Bundle data = arg.getBundle();
 			int targetListId = data.getInt("key_list_id",-1);
			String typeStr;
			CommentList.COMMENT_TYPE type;
			// Events for the comment list only rebind matching comment rows, with the same
			// hot-section scan as above; listId and this page's type are not checked.
			if(targetListId == WallpaperListManager.LID_COMMENT_LIST){
				// 评论更多，更新评论
				typeStr = data.getString("key_comment_type", null);
				if (typeStr == null) {
					return;
				}
				type = CommentList.COMMENT_TYPE.valueOf(typeStr);
				if(type != CommentList.COMMENT_TYPE.COMMENT){
					return;
				}
 				CommentData commentData = data.getParcelable("key_data");
				if (commentData == null) {
					return;
				}
				for (int i = 0; i < mList.getListSize(); i++) {
					if (mList.getListData(i) == null) {
						continue;
					}
					if (mList.getListData(i).getId() != commentData.getId()) {
						continue;
					}
					mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
					if(i >= mList.getHotCommentSize()){
						break;
					}
				}
				return;
			}
			// 更新帖子、视频或图片
 			if (targetListId != listId) {
				return;
			}
			typeStr = data.getString("key_comment_type", null);
			if (typeStr == null) {
				return;
			}
			type = CommentList.COMMENT_TYPE.valueOf(typeStr);
 			if (type != commentType) {
				return;
			}
			if(type == CommentList.COMMENT_TYPE.POST){
 				PostData postData = data.getParcelable("key_data");
				if (postData == null) {
					return ;
				}
				// A fresh PostData only refreshes the four counters; the header row is not
				// rebound.
				updateHeaderCounts(postData.getPraisenum(),postData.getDissnum(),postData.getCommentnum(),postData.getSharenum());
			}else if(type == CommentList.COMMENT_TYPE.VIDEO  || type == CommentList.COMMENT_TYPE.PIC ){
				MediaData mediaData = data.getParcelable("key_data");
				if (mediaData == null) {
					return ;
				}
				// MediaData exposes the same four counters under its own getter names.
				updateHeaderCounts(mediaData.getPraise(),mediaData.getDiss(),mediaData.getComment(),mediaData.getShare());
				// 更新评论列表
				if(mediaData.getHotcmt() != null && mediaData.getHotcmt().size() > 0){
					if(mList != null && mAdapter != null){
						mList.setCommentHotList(mediaData.getHotcmt());
						mAdapter.setHotGroupPos(0);
						mAdapter.setNewGroupPos(mediaData.getHotcmt().size());
						mAdapter.notifyDataSetChanged();
					}
				}
			}


		}

	}

	/**
	 * 关闭正在发送的进度对话框
	 */
	private void setupListViews(){
		// Does nothing when no dialog exists; called from view teardown, upload failure and the
		// report step.
		if (sendingDialog != null && sendingDialog.isShowing()) {
			sendingDialog.dismiss();
		}
	}

	private View createHeaderView() {
		// A throwaway PostList holds just this item so PostListAdapter can render it as a single
		// row.
		PostList postList = new PostList(listId,"",false);
		ArrayList<PostData> datas = new MyArrayList<>();
		datas.add(postData);
		// 通过反射把帖子数据放入列表
		Class superClass = PostList.class.getSuperclass();
		try {
			Field field = superClass.getDeclaredField("mData");
			field.setAccessible(true);
			field.set(postList,datas);
		} catch (Exception e) {
			DDLog.e(LOG_TAG,"createPostView: " + e.getMessage());
			return null;
		}
		PostListAdapter postListAdapter =  new PostListAdapter(mActivity,postList);
		postListAdapter.setShowComment(false);
 		// Tapping the header's comment button focuses the comment box and opens the keyboard
 		// instead of opening another page.
 		postListAdapter.setOnItemCommentClickListener((view, position, data) -> CommonUtils.showSoftKeyboard(commentEditText,mActivity));
		// Defaults to POST and is then mapped one-to-one from commentType; it drives the
		// praise/diss resource and share logging.
		IPraiseAndDissClickListener.RES res = IPraiseAndDissClickListener.RES.POST;
		switch (commentType){
			case VIDEO: res = IPraiseAndDissClickListener.RES.VIDEO;break;
			case POST: res = IPraiseAndDissClickListener.RES.POST;break;
			case PIC: res = IPraiseAndDissClickListener.RES.PIC;break;
			case COMMENT: res = IPraiseAndDissClickListener.RES.COMMENT;break;
		}
		postListAdapter.setRes(res);
		// The row is built by calling the adapter's create and bind methods directly for position
		// 0, with the fragment's root view as parent, so the header is this holder's view and not
		// a row in a RecyclerView.
		ViewHolder holder = postListAdapter.onCreateViewHolder((ViewGroup) mView,postListAdapter.getItemViewType(0));
		postListAdapter.onBindViewHolder(holder,0,null);
		//设置监听器
		postListAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("帖子详情列表"));
		postListAdapter.setOnItemMediaClickListener(new CommonMediaClickListener(){
			@Override
			public void onMediaClick(Activity activity, int position, ArrayList mediaList) {
				super.onMediaClick(activity, position, mediaList);
				// Viewing the item's media is also logged against its id and author, with -1 when
				// there is no author.
				int suid = postData.getUser() != null ? postData.getUser().getSuid() : -1;
				AppDepend.Ins.provideDataManager().logPost(postData.getId(),suid,"view").enqueue(null);
			}
		}.setLogName("帖子详情"));
		postListAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
		//设置post的分享点击监听器
		postListAdapter.setOnItemShareClickListener(new CommonPostShareClickListener().setRes(res).setPicLogParams(0,listId));
		postListAdapter.setOnItemAttentionClickListener(new CommonAttentionClickListener());
		postListAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());
		return holder.getConvertView();
	}

	private void setupMediaList(){
		// The adapter receives this same list instance, so changes made to selectedMedia are
		// visible to it without a new setData.
		selectedMedia = new ArrayList<>();
		mediaAdapter = new SendCommentMediaAdatper(selectedMedia);
		mediaAdapter.setOnItemChildClickListener(new MediaChildClickListener());
		mediaAdapter.setOnItemClickListener(new MediaItemClickListener());
		// Items can be reordered by drag; the callback works on mediaAdapter's data.
		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(mediaAdapter));
		mediaRecyclerView.setLayoutManager(new SafeLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
		mediaRecyclerView.addItemDecoration(new SendCommentMediaItemDecoration());
		//设置拖动
		mediaAdapter.enableDragItem(mItemTouchHelper);
		mItemTouchHelper.attachToRecyclerView(mediaRecyclerView);
		mediaRecyclerView.setAdapter(mediaAdapter);
	}

	private void showSendingDialog(){
		// Built once and reused; back presses and outside taps cannot cancel it, so it stays until
		// setupListViews closes it.
		if (sendingDialog == null) {
			sendingDialog = new ProgressDialog(mActivity);
			sendingDialog.setMessage("正在发送...");
			sendingDialog.setCancelable(false);
			sendingDialog.setCanceledOnTouchOutside(false);
		}

		if (!sendingDialog.isShowing()) {
			sendingDialog.show();
		}
	}

	/**
	 * 帖子详情请求回调
	 */
	private static class PostDetailCallback implements HttpCallback<PostData> {
		private int listId;
		public PostDetailCallback(int listId){
			this.listId = listId;
		}
		@Override
		public void onSuccess(ApiResponse<PostData> result) {
			Bundle bundle = new Bundle();
			bundle.putInt("key_list_id", listId);
			bundle.putString("key_comment_type", CommentList.COMMENT_TYPE.POST.name());
			bundle.putParcelable("key_data", result.getData());
			EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
		}
		/**
		 * Failures are dropped; the header keeps the counts it was built with.
		 */
		@Override
		public void onFail(String info,int errorCode){
		}
	}

	/**
	 * 图片、视频详情请求回调
	 */
	private static class MediaDetailCallback implements HttpCallback<MediaData> {
		private int listId;
		public MediaDetailCallback(int listId){
			this.listId = listId;
		}
		@Override
		public void onSuccess(ApiResponse<MediaData> result) {
			 Bundle bundle= new Bundle();
			bundle.putInt("key_list_id", listId);
			// getVideo() equal to 1 marks the result as VIDEO and any other value as PIC, so the
			// event's type comes from the response rather than the page that asked.
			bundle.putString("key_comment_type", (result.getData().getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO : CommentList.COMMENT_TYPE.PIC).name());
			bundle.putParcelable("key_data", result.getData());
			EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
		}
		@Override
		public void onFail(String info,int errorCode){
		}
	}

	@Override
	protected PostDetailCommentAdapter getAdapter() {
		return new PostDetailCommentAdapter(mActivity, (MelnodexList) mList,-1);
	}

	@Override
	protected PostDetailCommentListWrapper getList() {
		// Fills postData, listId, commentType and sexy from the arguments newInstance wrote, or
		// returns null without them; the item's id selects the shared comment list from
		// WallpaperListManager, so a null item throws here.
		if (getArguments() == null) {
			return null;
		}
 		postData = getArguments().getParcelable(KEY_POST_DATA);
		listId = getArguments().getInt(KEY_LIST_ID);
		commentType = CommentList.COMMENT_TYPE.valueOf(getArguments().getString(KEY_COMMENT_TYPE));
		sexy = getArguments().getBoolean(KEY_SEXY);
		return new PostDetailCommentListWrapper(WallpaperListManager.getInstance().getCommentList(commentType,postData.getId()));
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_post_detail;
	}

	@Override
	protected WallpaperddNativeAd getWallpaperddNativeAd() {
		// No native ad is placed in this list.
		return null;
	}

	private class SelectMediaClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (selectedMedia == null) {
				return;
			}
			// Opens the local media picker in select mode with the current picks preselected; the
			// result returns to onActivityResult under REQUEST_SELECT_MEDIA.
			LocalDataOption option = new LocalDataOption()
					.setPageType(LocalDataOption.EPageType.SELECT)
					.setDataType(252)
					.setSelectDatas(selectedMedia);
			LocalDataActivity.startForResult(PostDetailFragment.this, REQUEST_SELECT_MEDIA, option);
		}
	}

	private class MediaChildClickListener implements BaseQuickAdapter.OnItemChildClickListener{
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			  if (view.getId() == R.id.delete_iv) {
				if(mediaAdapter == null || selectedMedia == null){
					return;
				}
				// The removal is announced before the item leaves the list, then the items from
				// that position are rebound with an index payload; deleting position 0 of three
				// items rebinds positions 0 and 1 of the two left, and deleting the last item
				// needs no rebinding.
				mediaAdapter.notifyItemRemoved(position);
				selectedMedia.remove(position);
				if(position < selectedMedia.size()){
					mediaAdapter.notifyItemRangeChanged(position,selectedMedia.size(),"payloads_update_index");
				}
			}
		}
	}

	private class MediaItemClickListener implements BaseQuickAdapter.OnItemClickListener{
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
 			// Previews the attached media through the shared media click handler.
 			new CommonMediaClickListener().onMediaClick(mActivity,position,selectedMedia);
		}
	}

	private class SendCommentClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (mActivity == null || commentEditText == null || selectedMedia == null) {
				return;
			}

			//判断当前是否禁止了评论功能
 			if(commentType == CommentList.COMMENT_TYPE.PIC || commentType == CommentList.COMMENT_TYPE.VIDEO ){
				//如果当前页面是禁止评论的页面
				if(sexy) {
					if(commentType == CommentList.COMMENT_TYPE.PIC){
						ToastUtil.showShort("该图片不允许评论");
					}else{
						ToastUtil.showShort("该视频不允许评论");
					}
					return ;
				}
				//图片/视频分类为28时不允许评论
				if(postData != null && postData.getMedia() != null){
					for (MediaData mediaData : postData.getMedia()){
  						if(mediaData != null && mediaData.getCategory() == 28){
							if(commentType == CommentList.COMMENT_TYPE.PIC){
								ToastUtil.showShort("该图片不允许评论");
							}else{
								ToastUtil.showShort("该视频不允许评论");
							}
							return ;
						}
					}
				}
			}

			//检测评论时间间隔
			final long lastCommentTime = AppDepend.Ins.provideDataManager().getLastCommentTime();
			final long now = System.currentTimeMillis();
			int commentIntervalInSeconds = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("comment_interval"), 20);
			if (now - lastCommentTime < commentIntervalInSeconds * 1000) {
				String tip = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("comment_interval_text"), "您评论的太快了，休息一下在评论吧");
				ToastUtil.showShort(tip);
				return;
			}
			//检测内容是否为空
			if (StringUtils.isEmpty(commentEditText.getText().toString()) && selectedMedia.size() == 0) {
				ToastUtil.showShort("您还没有输入评论哦");
				return;
			}
			if (StringUtils.checkCommentRepeat(Constant.COMMENTS, commentEditText.getText().toString())) {
				ToastUtil.showShort("不能发送重复评论");
				return;
			}
			// Login and phone binding come after the content checks, so the user is sent to log in
			// only with a comment ready; bindPhone returning true stops the send.
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
				return;
			}
			if (WallpaperLoginUtils.getInstance().bindPhone("phone_verify_comment_enable", mActivity)) {
				return;
			}
 			// The dialog is shown before the upload starts and closed by setupListViews on failure
 			// or after a successful report.
 			showSendingDialog();
			BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
				@Override
				public void onAllSuccess() {
					// The interval timer is stamped only after the whole upload succeeds, using
					// the time of the tap, so a failed send does not block a retry.
					AppDepend.Ins.provideDataManager().setLastCommentTime(now);
				}

				@Override
				public void onOneSuccess(int curCount, int totalCount) {

				}

				@Override
				public void onUploadBegin() {
					if(sendingDialog != null){
						sendingDialog.setMessage("正在发送(0%)...");
					}
				}

				@Override
				public void onUploadProgress(long current, long total) {
					if(sendingDialog != null){
						// Progress is a whole percent: 512 of 2048 bytes gives 25.
						long resProgress = current * 100 / total;
						sendingDialog.setMessage("正在发送(" + resProgress+"%)...");
					}
				}

				@Override
				public void onUploadFailed(int errorType, Object obj) {
					if(mActivity == null){
						return ;
					}
					// Each error type picks a message: 1000 and 1002 have fixed texts, 1001 keeps
					// the generic one, 1003 uses the reported text when present, and any other
					// type uses the error object's text or a fallback.
					String message = "发送失败！";
					switch (errorType){
						case 1000:
							message = "发送失败！文件未找到";
							break;
						case 1001:
							break;
						case 1002:
							message = "发送失败！网络错误";
							break;
						case 1003:
							String reportErrorMsg = ConvertUtil.convertToString(obj, "");
							if(!StringUtils.isEmpty(reportErrorMsg)){
								message = reportErrorMsg;
							}
							break;
						default:
							 message =ConvertUtil.convertToString(obj, "");
							 if(StringUtils.isEmpty(message)){
								 message = "很抱歉，发送失败了，请稍后重试。";
							 }

						break;
					}
					ToastUtil.showShort(message);
					setupListViews();
 				}
			});
			// The selected media is uploaded first; reportToServer then sends the comment text
			// with the upload parameters, and its ReportResult tells BCSUpload whether the whole
			// send succeeded.
			BCSUpload.getInstance().putObjects(selectedMedia, new BCSUpload.ReportToServerCallback() {
				@Override
				public BCSUpload.ReportResult reportToServer(JSONObject params) {
					// If the page has lost its item, type or edit box, the dialog is closed and
					// the report fails without a request.
					if (postData == null || commentType == null || commentEditText == null) {
						setupListViews();
						return new BCSUpload.ReportResult(false, null);
					}
					int suid = postData.getUser() != null ? postData.getUser().getSuid() : -1;
					// execute() returns the response directly, and the UI work that follows is
					// posted through CommonUtils.runOnUiThread.
					ApiResponse<SendCommentResponseData_Temp> response = AppDepend.Ins.provideDataManager()
							.reportComment(params, commentType, postData.getId(), suid, commentEditText.getText().toString()).execute();
					if (!response.isSucceed()) {
						setupListViews();
						// The server's prompt is handed back so it can reach onUploadFailed as the
						// message to show.
						return new BCSUpload.ReportResult(false, response.getPrompt());
					}else{
 						// The new comment is built locally from the response and placed at index
 						// 0, so it shows without reloading the list.
 						mList.addData(0,buildCommentData(response.getData()));
 	  					// The item id is captured for the event sent from the UI thread below.
 	  					final int showPostId = postData.getId();
						CommonUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setupListViews();
								ToastUtil.showShort("评论成功");
								if(mAdapter != null){
									// With hot comments present, the group headers are
									// repositioned because the list just grew.
									if(mList.getHotCommentSize() > 0){
										mAdapter.setHotGroupPos(0);
										mAdapter.setNewGroupPos(mList.getHotCommentSize());
									}
									mAdapter.notifyDataSetChanged();
								}
								if(commentEditText != null){
									commentEditText.setText("");
								}
								CommonUtils.closeSoftKeyboard(mActivity);
								if(selectedMedia != null && mediaAdapter != null){
									selectedMedia.clear();
									mediaAdapter.notifyDataSetChanged();
								}
								// The event carries item id, type, list id and the new comment as
								// a preview for other listening pages; this fragment's own
								// update() bumps the header's comment count from it.
								Bundle bundle = new Bundle();
								bundle.putString("key_comment_type", commentType.name());
								bundle.putInt("key_comment_id", showPostId);
								bundle.putInt("key_list_id", listId);
								if(mList != null && mList.getListData(0) != null){
									bundle.putParcelable("key_comment_preview_data",mList.getListData(0));
								}
								EventManager.getInstance().sendEvent("event_comment_add", bundle);
							}
						});

						return new BCSUpload.ReportResult(true, null);
					}

				}
			});

		}
	}

	private CommentData buildCommentData(SendCommentResponseData_Temp responseData){
		// Builds the local copy of a just-sent comment from the server reply, the logged-in user
		// and the current text and attachments; a null reply yields a blank CommentData.
		CommentData commentData = new CommentData();
 		if (responseData == null) {
			return commentData;
		}
		commentData.setId(responseData.getId());
		commentData.setUser(WallpaperLoginUtils.getInstance().getUserData());
 		commentData.setText(commentEditText.getText().toString());
 		ArrayList<MediaData> mediaDataList = new ArrayList<>();
		if (selectedMedia != null && selectedMedia.size() > 0) {
			MediaData mediaData;
			BaseData baseData;
			// Attachments and returned media ids are paired by index, and an attachment past the
			// end of the id list keeps its old data id; only WallpaperData and VideoData convert
			// to MediaData, other types are dropped.
			for (int i = 0; i < selectedMedia.size(); i++) {
				mediaData = null;
				baseData = selectedMedia.get(i);
				if (responseData.getMedia() != null && responseData.getMedia().size() > i) {
					baseData.setDataid(responseData.getMedia().get(i));
				}
  				if(baseData instanceof WallpaperData){
					mediaData = ((WallpaperData) baseData).convertToMediaData();
				}else if(baseData instanceof VideoData){
					mediaData = ((VideoData) baseData).convertToMediaData();
				}
				if (mediaData != null) {
					mediaDataList.add(mediaData);
				}
			}
		}
 		commentData.setMedia(mediaDataList);
 		commentData.setTime(responseData.getTime());
 		// A new comment starts with every counter at zero and no replies.
 		commentData.setPraisenum(0);
 		commentData.setDissnum(0);
 		commentData.setCommentnum(0);
 		commentData.setSharenum(0);
 		commentData.setViewnum(0);
		commentData.setTotal_reply(0);
 		commentData.setReply(null);
 		commentData.setDev(CommonUtils.getDeviceName());
 
		if (postData == null) {
			return commentData;
		}
		// The comment records what it was written on through the setter for its type, using the
		// item's first media as preview if any; COMMENT pages set none.
		switch (commentType) {

			case POST:
				commentData.setTo_post(ConvertUtil.convertToCommentToData(commentType, postData.getText(), postData.getId(),
						postData.getUser(), postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
 				break;

			case PIC:
				commentData.setTo_pic(ConvertUtil.convertToCommentToData(commentType, postData.getText(), postData.getId(),
						postData.getUser(), postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
 				break;

			case VIDEO:
				commentData.setTo_video(ConvertUtil.convertToCommentToData(commentType, postData.getText(), postData.getId(),
						postData.getUser(), postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
 				break;
		}
		return commentData;
	}

	//更新Post/video/Pic的点赞数/踩数/评论数/分享数
	private void updateHeaderCounts(int praise,int diss,int comment,int share){
		// Overwrites rather than increments the counters; each count is written only when its view
		// exists in the header, so postData keeps an older value for any missing view.
		if(postData == null || mAdapter == null || mAdapter.getHeaderView(0) == null){
			return ;
		}
		TextView low = mAdapter.getHeaderView(0).findViewById(R.id.praise_tv);
		if (low != null) {
			postData.setPraisenum(praise);
			low.setText(ConvertUtil.convertToWCount(postData.getPraisenum()));
		}
		low = mAdapter.getHeaderView(0).findViewById(R.id.diss_tv);
		if (low != null) {
			postData.setDissnum(diss);
			low.setText(ConvertUtil.convertToWCount(postData.getDissnum()));
		}
		low = mAdapter.getHeaderView(0).findViewById(R.id.comment_tv);
		if (low != null) {
			postData.setCommentnum(comment);
			low.setText(ConvertUtil.convertToWCount(postData.getCommentnum()));
		}
		low = mAdapter.getHeaderView(0).findViewById(R.id.share_tv);
		if (low != null) {
			postData.setSharenum(share);
			low.setText(ConvertUtil.convertToWCount(postData.getSharenum()));
		}
 	}

	private class CommentItemClickListener implements PostDetailCommentAdapter.OnItemCommentClickListener{
 		@Override
		public void onCommentClick(View view, int position, CommentData data) {
			// Tapping a comment's comment button behaves like tapping the row itself, with no
			// holder passed.
			onItemClick(view,null,position);
		}
	}
}
