/*
 * Shows a DDList in a ListView and switches among four panels (loading, content, generic failure,
 * and a "cailing not open" prompt) as data arrives. The list, adapter, header and click listener
 * may be set before or after the view exists. The viewCreated flag decides whether setting them
 * loads the data now or waits for onCreateView to do it. MessageManager observers are attached in
 * onCreateView and detached in onDestroyView; their data, play-status, ring-change and cailing
 * callbacks drive show() and adapter refreshes. Scrolling to the bottom arms a flag that fetches
 * the next page once scrolling stops and updates the footer row.
 */
package com.soldaren.ui.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IListChangeBatchObserver;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.home.ChangeAreaDialog;
import com.soldaren.util.SetRingTone;
import com.soldaren.util.cmcc.CailingConfig;

public class DDListFragment extends BaseFragment {
	private final static String TAG = DDListFragment.class.getSimpleName();

	/**
	 * 表示listview的三个场景
	 */
	public enum SCENE {
		LIST_CONTENT,
		LIST_LOADING,
		LIST_FAILED
	}

	/**
	 * Holds a header given before the view exists, so that onCreateView can attach it once the
	 * ListView has been inflated.
	 */
	private View headerView = null;

	/**
	 * 将视图插入到ListView中 header 的位置
	 */
	public void addHeaderView(View v) {
		// Before the view exists this only stores the view. After that, it adds the view only when
		// nothing is stored yet or the ListView has no header. A fresh ListView from onCreateView
		// therefore gets the stored header, while a second call on a list that already has one is
		// ignored.
		if (viewCreated) {
			if (headerView == null || listView.getHeaderViewsCount() == 0) { // 剔除两次相同的header的移除
				headerView = v;
				listView.addHeaderView(headerView);
			}
		} else {
			this.headerView = v;
		}
	}

	/**
	 * Returns an empty string rather than null when no list has been set.
	 */
	public String getCurListId() {
		if (currentList != null) {
			return currentList.getListId();
		} else {
			return "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DDLog.d(TAG, "oncrateview in");
		// The layout must contain the content, failed, cailing-not-open and loading panels,
		// because show() toggles all of them.
		View retView = inflater.inflate(R.layout.ring_list_panel, container, false /* attachToRoot */);
		contentView = (RelativeLayout) retView.findViewById(R.id.content_view);
		failedView = (RelativeLayout) retView.findViewById(R.id.failed_view);
		cailingNotOpenView = (RelativeLayout) retView.findViewById(R.id.cailing_not_open_view);
		cailingNotOpenView.setVisibility(View.GONE); // 开始总不显示
		loadingView = (RelativeLayout) retView.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);     // 显示加载，直到提前设定的列表ID获取完毕

		RelativeLayout openButton = (RelativeLayout) cailingNotOpenView.findViewById(R.id.open);
		// Reuses one button for two actions. While an opening is pending it re-queries the cailing
		// list and shows loading. Otherwise it offers the CMCC membership dialog.
		openButton.setOnClickListener((v)->{
			if (cailingWaitingToOpen) {
				if (currentList != null) {
					DDLog.d(TAG, "重新获取彩铃库");
					show(SCENE.LIST_LOADING);
					currentList.retrieveData();
				}
			} else {
				MemberOpenDialog dialog =
								new MemberOpenDialog(getActivity(), R.style.MelnoDexDialog, CailingConfig.Operator_Type.cmcc,
												new MemberOpenDialog.MemberOpenCallback() {
													@Override
													public void onMemberOpen(CailingState state) {
														if (!state.equals(CailingState.open)) {
															return;
														}
													}
												});
				dialog.show();
			}
		});

		listView = (ListView) contentView.findViewById(R.id.list_view);
		// The footer is added here, before loadListData calls setAdapter. Early Android versions
		// only accept footers added before the adapter. It starts INVISIBLE until updateFooter
		// shows it.
		footerView = inflater.inflate(R.layout.get_more_rings, null, false);
		if (footerView != null) {
			listView.addFooterView(footerView);
			footerView.setVisibility(View.INVISIBLE);
		}

		// Applies a click listener that was set before the view existed. Later calls to
		// setOnItemClickListener bind the listener directly.
		if (itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}
		listView.setOnScrollListener(scrollListener);

		// Tapping the failed panel retries the fetch. The result returns through
		// dataObserver.onDataUpdate.
		failedView.setOnClickListener(view -> {
			if (currentList != null) {
				show(SCENE.LIST_LOADING);
				currentList.retrieveData();
			}
		});

		// 初始化ringlist的ui设定
		Bundle args = getArguments();
		// Arguments are read on every view creation, so support_area, support_batch and list_id
		// come from the arguments each time the view is rebuilt.
		if (args != null) {
			supportArea = args.getBoolean("support_area", false);
			supportBatch = args.getBoolean("support_batch", false);
			listId = args.getString("list_id");
			String from = args.getString("ringdd_from");
			// Builds its own list and adapter only for the "wallpaper" source, and only when
			// neither has been supplied already by setListAndAdapter or setRingList.
			if (!TextUtils.isEmpty(from) && from.equals("wallpaper") && currentList == null && adapter == null) {
				String type = args.getString("ringdd_listtype");
				String key = args.getString("ringdd_key");
				if (!TextUtils.isEmpty(type)) {
					SetRingTone.getInstance(getActivity().getApplicationContext());
					this.setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
					// setRingList refuses to run without an adapter, so a default one is set
					// first. Each type branch then replaces it. An unknown type keeps this adapter
					// and leaves the list unset.
					this.setAdapter(new RingListAdapter(getActivity(), true));
					if (type.equals("search")) { // 搜索
						this.setAdapter(new RingListAdapter(getActivity(), true, false));
						this.setRingList(new RingList(ListType.LIST_TYPE.list_ring_search, key, from));
					} else if (type.equals("select")) { // 铃声选择
						// Only the "select" type wires selectClickListener into the adapter. That
						// listener must therefore be set before the view is created to have any
						// effect.
						RingListAdapter adapter = new RingListAdapter(getActivity(), true, true);
						adapter.setOnSelectClickListener(selectClickListener);
						this.setAdapter(adapter);
						this.setRingList(new RingList(ListType.LIST_TYPE.list_ring_search, key, from));
					} else if (type.equals("list")) { // 热门设定为列表
						this.setAdapter(new RingListAdapter(getActivity(), true, false));
						this.setRingList(new RingList(ListType.LIST_TYPE.list_ring_recommon, key, false, ""));
					}
				}
			}
		}
		// Both buttons look themselves up inside contentView, so they can only be enabled after
		// inflation.
		if (supportBatch) {
			setSupportChangeBatch();
		}
		if (supportArea) {
			setSupportChangeArea();
		}

		// Observers exist only while the view does, so their callbacks can touch the panels and
		// listView without checking for a view.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAY_STATUS, playStatusObserver);
		// Set before addHeaderView so that the stored header is actually added to the new ListView
		// rather than just stored again.
		viewCreated = true;
		if (headerView != null) {
			addHeaderView(headerView);
		}
		// 延迟加载列表数据
		if (currentList != null && adapter != null) {
			DDLog.d(TAG, "onCreateVew, loadListData");
			loadListData();
		}
		DDLog.d(TAG, "oncrateview out");
		return retView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		DDLog.i(TAG, "onDestroyView, id:" + (TextUtils.isEmpty(listId) ? "no id" : listId));
		// From here on, setListAndAdapter and setRingList only store their arguments until the
		// next onCreateView.
		viewCreated = false;
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAY_STATUS, playStatusObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	///////////////////////////////////////////////////////////////////////////
	// 设置该fragment显示的adapater和list
	///////////////////////////////////////////////////////////////////////////
	private BaseListAdapter adapter = null;
	/**
	 * Only stores the adapter. It is bound to the ListView in loadListData.
	 */
	public void setAdapter(BaseListAdapter adapter) {
		this.adapter = null;
		this.adapter = adapter;
	}

	private DDList currentList = null;
	private String listId;
	/**
	 * Compares lists by reference. Passing the current list returns early and keeps the old
	 * adapter, even when a different adapter is given.
	 */
	public void setListAndAdapter(DDList list, BaseListAdapter adapter) {
		if (list == this.currentList) {
			DDLog.d(TAG, "same list, just return, list id:" + list.getListId());
			return;
		}
		this.currentList = null;
		this.currentList = list;
		// Keeps the click listener pointed at the same list the adapter shows.
		if (itemClickListener != null) {
			itemClickListener.setList(list);
		}

		if (this.adapter != null) {
			this.adapter = null;
		}
		this.adapter = adapter;
		if (viewCreated) {
			DDLog.d(TAG, "setListAndAdapter, initsuccess, loadlistdata");
			loadListData();
		}
	}

	private OnDDListItemClickListener itemClickListener = null;
	public void setOnItemClickListener(OnDDListItemClickListener listener) {
		this.itemClickListener = listener;
		if (this.listView != null) {
			this.listView.setOnItemClickListener(listener);
		}
	}

	private DDListFragmentConfig.OnSelectClickListener selectClickListener = null;
	public void setOnSelectClickListener(DDListFragmentConfig.OnSelectClickListener listener) {
		this.selectClickListener = listener;
	}

	/**
	 * Swaps the list but keeps the current adapter. An adapter must already be set, or the call is
	 * logged and ignored.
	 */
	public void setRingList(DDList list) {
		if (this.adapter == null) {
			DDLog.e(TAG, "mAdapter is null");
			return;
		}
		if (list == this.currentList) {
			DDLog.d(TAG, "same list, just return, list id:" + list.getListId());
			return;
		}
		this.currentList = null;
		this.currentList = list;
		if (this.itemClickListener != null) {
			this.itemClickListener.setList(list);
		}
		if (viewCreated) {
			loadListData();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// 是否支持列表换一批
	////////////////////////////////////////////////////////////////////////////////////////
	private boolean supportBatch = false;
	private Button batchButton = null;
	/**
	 * Needs contentView, so call it only after onCreateView. The click sends the current list's
	 * type and id synchronously to every batch observer, so currentList must be set by then.
	 */
	public void setSupportChangeBatch() {
		batchButton = (Button) contentView.findViewById(R.id.changeBatch);
		batchButton.setVisibility(View.VISIBLE);
		batchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//埋点统计：换一批点击
				StatisticsHelper.onEvent(App.getContext(), "HOT_LIST_CHANGE_BATCH");

				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CHANGE_BATCH, new MessageManager.Caller<IListChangeBatchObserver>() {
					@Override
					public void call() {
						ob.onChangeBatch(currentList.getListType(), currentList.getListId());
					}
				});
			}
		});
	}

	private boolean supportArea = false;
	/**
	 * 打开地区更换按钮
	 */
	private Button areaButton = null;
	/**
	 * Needs contentView like the batch button. The dialog receives the id of the list shown at the
	 * moment of the click.
	 */
	public void setSupportChangeArea() {
		areaButton = (Button) contentView.findViewById(R.id.changeArea);
		areaButton.setVisibility(View.VISIBLE);
		areaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeAreaDialog dialog = new ChangeAreaDialog(getActivity(), R.style.MelnoDexDialog, currentList.getListId());
				dialog.show();
			}
		});
	}

	/**
	 * 设置该list fragment的显示状态
	 */
	public void show(SCENE scene) {
		// All three panels are hidden first so only the chosen one ends up visible.
		// cailingNotOpenView is reset here too.
		cailingNotOpenView.setVisibility(View.GONE);
		contentView.setVisibility(View.INVISIBLE);
		failedView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		switch (scene) {
			case LIST_CONTENT:
				// The content panel is revealed in a Runnable posted to the ListView, so it
				// appears on a later UI pass. Until that runs, every panel stays hidden.
				listView.post(new Runnable() {
					@Override
					public void run() {
						contentView.setVisibility(View.VISIBLE);
					}

				});
				break;

			case LIST_FAILED:
				// cailingAvailable chooses the panel for a failure: the cailing-not-open prompt
				// when true, the generic failed view when false.
				if (cailingAvailable) {
					cailingNotOpenView.setVisibility(View.VISIBLE);
					TextView hint = (TextView) cailingNotOpenView.findViewById(R.id.hint);
					TextView open = (TextView) cailingNotOpenView.findViewById(R.id.open_tips);
					TextView costHint = (TextView) cailingNotOpenView.findViewById(R.id.cost_hint);

					// The button wording follows cailingWaitingToOpen, matching the two actions of
					// the open button's click handler.
					if (cailingWaitingToOpen) {
						hint.setText("正在为您开通彩铃业务，\n请稍候点击“查询彩铃”获取当前彩铃");
						open.setText("查询彩铃");
						costHint.setVisibility(View.INVISIBLE);
					} else {
						hint.setText("尊敬的移动用户,\n您目前尚未开通彩铃功能,无法使用彩铃。");
						open.setText("立即开通");
						costHint.setVisibility(View.VISIBLE);
					}
				} else {
					failedView.setVisibility(View.VISIBLE);
				}
				break;

			case LIST_LOADING:
				loadingView.setVisibility(View.VISIBLE);
				break;
		}
		// Recorded so that onDataUpdate knows whether the loading panel is currently showing.
		this.scene = scene;
	}

	/**
	 * 将已经获得的数据加载到listview上
	 */
	private void loadListData() {
		// Requires listView and adapter, so it runs only after view creation and once an adapter
		// has been set.
		listView.setAdapter(adapter);

		if (currentList != null) {
			adapter.setList(currentList);
			// An empty list shows loading and starts a fetch unless one is already running. The
			// fetch result comes back through dataObserver.
			if (currentList.size() == 0) {
				DDLog.d(TAG, "loadListData: show loading panel, id:" + currentList.getListId());
				show(SCENE.LIST_LOADING);
				if (!currentList.isRetrieving()) {
					currentList.retrieveData();
				}

			} else {
				DDLog.d(TAG, "setRingList: Show list content, id:" + currentList.getListId());
				show(SCENE.LIST_CONTENT);
			}
		} else {
			// With no list, the adapter is emptied and redrawn.
			adapter.setList(null);
			adapter.notifyDataSetChanged();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// private vars
	////////////////////////////////////////////////////////////////////////////////////////
	private ListView listView;
	private RelativeLayout contentView;
	private RelativeLayout failedView;
	private RelativeLayout cailingNotOpenView;
	private RelativeLayout loadingView;
	/**
	 * Set by cailingObserver.onStatusChange and read by show() when picking the failure panel.
	 */
	private boolean cailingAvailable = false;
	private boolean cailingWaitingToOpen = false;
	private View footerView;


	/**
	 *  onCreateView 之后为 true，onDestroyView 之后为 false
	 */
	private boolean viewCreated = false;
	/**
	 * Updated only by show(). Op 0 in onDataUpdate switches to content only when this is
	 * LIST_LOADING.
	 */
	private SCENE scene = SCENE.LIST_FAILED;

	/////////////////////////////////////////////////////////////////////////////////////////
	///									OB
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 播放状态已经发生变化
	 */
	private IPlayStatusObserver playStatusObserver = new IPlayStatusObserver() {
		@Override
		public void onStatusChange(String listId, int pos, int status) {
			// Play-status changes redraw rows only for lists other than artist and collect lists,
			// as decided by isNormalList.
			if (currentList != null && adapter != null && isNormalList()) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSetPlay(String listId, int pos) {
			if (adapter == null || currentList == null || !isNormalList()) {
				return;
			}

			// Marks the adapter as playing at pos only when the playing list is this one.
			// Otherwise it clears the playing state so that this list shows no active row.
			if (listId.equals(currentList.getListId())) {
				adapter.setInPlay(true);
				adapter.setCurPos(pos);
			} else {
				adapter.setInPlay(false);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onCancelPlay(String listId, int pos) {
			if (currentList == null || adapter == null || !isNormalList()) {
				return;
			}
			// Clears the playing state and stores pos as the current position before redrawing.
			adapter.setInPlay(false);
			adapter.setCurPos(pos);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 设置界面
	 */
	private IRingChangeObserver ringChangeObserver = new IRingChangeObserver() {
		@Override
		public void onRingtoneChanged(int changeType, RingData ringData) {
			// Only change type 16 is handled, and only while one of the two cailing lists is
			// shown.
			if (changeType == 16) {
				if (currentList != null && (currentList.getListId().equals("cmcc_cailing") ||
						currentList.getListId().equals("ctcc_cailing"))) {
					// 如果当前界面正好是设置界面,则需要更新列表中当前彩铃的状态
					DDLog.d(TAG, "default cailing change, refresh list");
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * 彩批发生变化，如果当前页面是彩铃页面，则需要更新彩铃列表
	 */
	private ICailingObserver cailingObserver = new ICailingObserver() {
		@Override
		public void onOrderCailing() {
			// Either cailing list is reloaded with reloadData and shows loading until onDataUpdate
			// reports back.
			if (currentList != null && (currentList.getListId().equals("cmcc_cailing") ||
					currentList.getListId().equals("ctcc_cailing"))) {
				DDLog.d(TAG, "onOrderCailing");
				show(SCENE.LIST_LOADING);
				currentList.reloadData();
			}
		}

		@Override
		public void onStatusChange(boolean waittoOpen) {
			// Only the cmcc_cailing list reacts to status changes.
			if (currentList != null && currentList.getListId().equals("cmcc_cailing")) {
				DDLog.d(TAG, "on Cailing Status change:" + waittoOpen);
				if (waittoOpen == true) {
					DDLog.d(TAG, "cailing is wait to open");
					// Clearing cailingAvailable here makes a failed re-query show the generic
					// failed view instead of the prompt.
					cailingAvailable = false;
					cailingWaitingToOpen = true;
					show(SCENE.LIST_LOADING);
					currentList.retrieveData();
				} else {
					// Shows the prompt panel. Its wording depends on cailingWaitingToOpen, which
					// an earlier callback may already have set to true.
					cailingAvailable = true;
					show(SCENE.LIST_FAILED);
				}
			}
		}
	};

	/**
	 * 列表刷新数据
	 */
	private IDataObserver dataObserver = new IDataObserver() {
		@Override
		public void onDataUpdate(DDList list, int op) {
			/**
			 * 这里一定要注意对于list id的判断，因为在刷新过程中，可能在列表还没返回之前，就切换了列表，此时之前列表更新的消息，在此处不应该被处理
			 */
			if (currentList == null || !list.getListId().equals(currentList.getListId())) {
				return;
			}

			DDLog.d(TAG, "onDataUpdate in, id:"+currentList.getListId());
			if (!list.getListId().equals(currentList.getListId())) {
				// 加载列表和更新列表不是同一个列表
				DDLog.d(TAG, "onDataUpdate: the list update is not current list.");
				return;
			}
			// Three op codes are handled and any other value is ignored. Op 0 refreshes rows, op 1
			// shows the failure panel, and op 2 sets the footer to its retrieve-error text and
			// refreshes rows.
			switch (op) {
				case 0:
					// A refresh while content is already showing only redraws rows and leaves the
					// panel as it is.
					if (scene == SCENE.LIST_LOADING) {
						DDLog.d(TAG, "show content now! listid:"+list.getListId());
						show(SCENE.LIST_CONTENT);
					}
					adapter.notifyDataSetChanged();
					break;

				case 1:
					DDLog.d(TAG, "show failed now. listid:"+list.getListId());
					show(SCENE.LIST_FAILED);
					break;

				case 2:
					DDLog.d(TAG, "more data ready. notify the adapter to update. listid:"+list.getListId());
					DDLog.d(TAG, "FooterState: set failed onDataUpdate.");
					updateFooter(FooterState.RETRIEVE_FAILED);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	////////////////////////////////////////////////////////////////////////////////////////////
	/// 列表滚动状态的监听：拉取翻页
	////////////////////////////////////////////////////////////////////////////////////////////
	enum FooterState {
		RETRIEVE, // 正在获取下一页
		TOTAL, // 显示总数
		RETRIEVE_FAILED, // 获取下一页失败
		INVISIBLE // 不可见
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Armed by onScroll when the last row becomes visible. It is consumed and cleared at the
		// next idle scroll state, so one fling triggers at most one fetch.
		boolean loadMoreTriggered = false;

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			DDLog.d(TAG, "scroll state:"+scrollState);
			if (loadMoreTriggered && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
				if (currentList != null) {
					// If more pages exist and none is being fetched, the next page is requested
					// and the footer shows progress. Otherwise the footer shows the total when the
					// list holds more than one item, or is hidden.
					if (currentList.hasMoreData()) {
						if (!currentList.isRetrieving()) {
							currentList.retrieveData();
							updateFooter(FooterState.RETRIEVE);
						}
					} else if (currentList.size() > 1) {
						updateFooter(FooterState.TOTAL);
					} else {
						updateFooter(FooterState.INVISIBLE);
					}
				}
				loadMoreTriggered = false;
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int first, int count, int total) {
			// The counts include header and footer rows. For example, first 12, count 8 and total
			// 20 reaches the end (12 + 8 = 20) while 8 < 20, so the flag is armed. A list that
			// fits on screen (count == total) never arms it.
			if (first + count == total && total > 0 && count < total) {
				DDLog.d(TAG, "first item:"+first+"visible count:"+count+"total count:"+total);
				loadMoreTriggered = true;
			}
		}
	};

	/**
	 * Does nothing when no footer was inflated. Each state sets the spinner, the text and the
	 * footer visibility together.
	 */
	private void updateFooter(FooterState footerState) {
		if (footerView == null) {
			return;
		}

		ProgressBar pbCircle = (ProgressBar) footerView.findViewById(R.id.circleProgressBar);
		TextView tvStateText = (TextView) footerView.findViewById(R.id.get_more_text);
		switch (footerState) {
			case RETRIEVE:
				pbCircle.setVisibility(View.VISIBLE);
				tvStateText.setText(R.string.ringlist_retrieving);
				footerView.setVisibility(View.VISIBLE);
				break;

			case TOTAL:
				pbCircle.setVisibility(View.INVISIBLE);
				// getCount includes the footer, and a header when present. The total is therefore
				// shown only when at least one real row exists beyond them.
				int minCount = (listView.getHeaderViewsCount() > 0) ? 2 : 1;
				if (listView.getCount() > minCount) { // 初始有footview, 若有头，则至少有3个元素才显示总数为2：footview+ 1headview
					String headStr = App.getContext().getResources().getString(R.string.total);
					String tailStr;
					if (currentList.getListType().equals(ListType.LIST_TYPE.list_artist)) {
						tailStr = "个歌手";
					} else if (currentList.getListType().equals(ListType.LIST_TYPE.list_collect)) {
						tailStr = "个精选集";
					} else {
						tailStr = "首铃声";
					}
					// Example: one header, ten rows and the footer give getCount 12. Subtracting
					// one header gives 11, and subtracting the footer gives 10. The text becomes
					// the "total" string plus 10 plus a suffix chosen by list type.
					int retrieveCount = listView.getCount();
					if (listView.getHeaderViewsCount() > 0) {
						retrieveCount -= listView.getHeaderViewsCount();
					}

					int number = retrieveCount - 1;
					tvStateText.setText(headStr + number + tailStr);
				}
				// The footer becomes visible even when the row count is too small. In that case
				// its text stays at whatever was last set.
				footerView.setVisibility(View.VISIBLE);
				break;

			case RETRIEVE_FAILED:
				pbCircle.setVisibility(View.INVISIBLE);
				tvStateText.setText(R.string.ringlist_retrieve_error);
				footerView.setVisibility(View.VISIBLE);
				break;

			case INVISIBLE:
				footerView.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * Reports false only for artist and collect lists. It reads currentList without a null check,
	 * so callers test it first.
	 */
	private boolean isNormalList() {
		ListType.LIST_TYPE type = currentList.getListType();
		boolean normalTag = true;
		if (type.equals(ListType.LIST_TYPE.list_artist) || type.equals(ListType.LIST_TYPE.list_collect)) {
			normalTag = false;
		}
		return normalTag;
	}
}
