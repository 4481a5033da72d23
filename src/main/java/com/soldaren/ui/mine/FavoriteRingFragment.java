/*
 * Shows the user's favorite ringtones in a list, topped by a header with the ringtones currently
 * set for calls, SMS and alarms, and offers an edit mode for deleting entries. The header and the
 * normal adapter are installed only once the user list manager is ready, either at once in
 * onCreateView or later from the load-complete observer, and headerInitialized blocks edit mode
 * until then. Current ringtone titles are read on a DDThreadPool thread into currentRingNames. A
 * message to RefreshHandler then rebuilds the header's detail list on the handler's thread.
 * Observers attached in onCreateView are detached in onDestroyView, which also resets header and
 * edit state for the next view.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.core.observers.IUserRingListObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.changering.CurrentRingSettingActivity;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 喜欢的铃声
 */
public class FavoriteRingFragment extends Fragment {
	private static final String TAG = "FavoriteRingFrag";
		/**
		 * Second adapter over the same favorite list, swapped into ringListView in place of
		 * ringAdapter while edit mode is on.
		 */
		private EditModeAdapter editAdapter;

		
		// 编辑模式 
		private boolean editMode;
		private View deleteConfirmView;
		private Button cancelButton;
		private Button deleteButton;
		

		private FavoriteRingAdapter ringAdapter;
		private ListView ringListView;
		private RefreshHandler refreshHandler;
		/**
		 * Slot 0 holds the call ringtone title, 1 SMS and 2 alarm; a null slot is shown as "未设置".
		 * Written on a pool thread and read when the header adapter is rebuilt.
		 */
		private String[] currentRingNames;
		
		private TextView hintView;
		private RingSettingHeader ringSettingHeader;
		
		/**
		 * Set once the header is added to ringListView, so a second header is never added; also
		 * gates setEditMode, because ringSettingHeader is null before then.
		 */
		private boolean headerInitialized;
		
		public boolean getEditMode() {
			return editMode;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Adapters and handler are built here rather than in onCreateView, so they survive
			// view recreation. editAdapter is reloaded by resetData each time edit mode starts.
			// RefreshHandler has no explicit Looper, so it binds to the thread running onCreate.
			ringAdapter=new FavoriteRingAdapter(getActivity());
			editAdapter = new EditModeAdapter(getActivity(), ModMgr.getUserListMgr().getRingList("favorite_ring_list"), "favorite_ring_list");
			refreshHandler = new RefreshHandler();
			currentRingNames=new String[3];
			super.onCreate(savedInstanceState);
		}
		
		/**
		 * - 系统当前使用的铃声
		 * 	- 来电
		 * 	- 短信
		 * 	- 闹钟
		 * - 喜欢的铃声列表
		 * - 编辑模式
		 */
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)  {
			View root = inflater.inflate(R.layout.my_ringtone_favorite, container, false);
			hintView = (TextView) root.findViewById(R.id.fav_hint);
			deleteConfirmView = (LinearLayout) root.findViewById(R.id.del_confirm);
			cancelButton = (Button) deleteConfirmView.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(cancelClickListener);
			deleteButton = (Button) deleteConfirmView.findViewById(R.id.delete);
			deleteButton.setOnClickListener(deleteClickListener);
			
			ringListView= (ListView) root.findViewById(R.id.my_ringtone_like_list);
			// When the data is not ready yet, header setup waits for onLoadComplete in
			// userRingListObserver.
			if (ModMgr.getUserListMgr().isReady()) {
				DDLog.i(TAG, "favorite ring data is loaded!");
				initListHeader();
				updateHintVisibility();
			}
			ringListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			ringListView.setOnItemClickListener(new FavoriteRingItemClickListener());
			
			// Reloaded on every view creation; the result arrives later through refreshHandler.
			loadDefaultRingNames();
			
			// Paired with stopObservingPlayStatus in onDestroyView.
			ringAdapter.startObservingPlayStatus();
			
			MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_RING, userRingListObserver);
			MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
			MessageManager.getInstance().attachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
			return root; 
		}

		@Override
		public void onDestroyView() {
			// Drops pending refresh messages so none is handled after the view is gone.
			if (refreshHandler != null) {
				refreshHandler.removeCallbacksAndMessages(null);
			}
			
			ringAdapter.stopObservingPlayStatus();
			
			MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_RING, userRingListObserver);
			MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
			MessageManager.getInstance().detachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
			// Cleared so the next onCreateView adds the header to the new ListView, and so edit
			// mode starts off.
			headerInitialized = false;
			editMode = false;
			super.onDestroyView();
		}

		@Override
		public void onPause() {
			DDLog.d(TAG, "onPause");
			

			super.onPause();
		}

		@Override
		public void onResume() {
			DDLog.d(TAG, "onResume");
			super.onResume();
			// The root view must hold focus to receive the key events that backKeyListener
			// handles.
			getView().setFocusable(true); 
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(backKeyListener); 
		}
		

		@Override
		public void onStop() {
			DDLog.d(TAG, "onStop");

			super.onStop();
		}

		private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is checked, so one press is handled once. Back is consumed only
				// in edit mode, where it just leaves edit mode; otherwise false lets normal back
				// handling run.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
					//监控/拦截/屏蔽返回键
					if (editMode) {
						DDLog.d(TAG, "edit mode, key back");
						setEditMode(false);
						return true;
					}
					
				} 
				return false;
			}
		};
		private View.OnClickListener cancelClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEditMode(false);
			}

		};
		
		private View.OnClickListener deleteClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no selection, a toast is shown and no dialog opens.
				final List<Integer> deleteIndexes = editAdapter.getDeleteIndexList();
				if (null == deleteIndexes || deleteIndexes.size() == 0) {
					KwToast.show( "请选择要删除的铃声", Toast.LENGTH_SHORT);
					return;
				}

				new MelnodexAlertDialog.Builder(FavoriteRingFragment.this.getActivity())
				.setTitle(R.string.hint)
				.setMessage("确定删除选中的铃声吗？")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton){
								// On success edit mode ends and the list returns to the normal
								// adapter; on failure edit mode stays on so the selection can be
								// retried.
								if (ModMgr.getUserListMgr().delRing("favorite_ring_list", deleteIndexes)) {
									KwToast.show("已删除"+deleteIndexes.size()+"首铃声", Toast.LENGTH_SHORT);
									setEditMode(false);
								} else {
									KwToast.show("删除铃声失败", Toast.LENGTH_SHORT);
								}
								dialog.dismiss();					    		
							}
						}
				)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						dialog.dismiss();
					}
				})
				.create().show();
				
			}

		};
		
		private IRingChangeObserver ringChangeObserver = new IRingChangeObserver() {
			@Override
			public void onRingtoneChanged(int type, RingData ringData) {
				// A system ringtone change may alter the header titles, so they are read again as
				// well as the list being redrawn.
				loadDefaultRingNames();
				if (ringAdapter != null) {
					ringAdapter.notifyDataSetChanged();
				}
			}
		};
		
		private IDataObserver dataObserver = new IDataObserver() {
			@Override
			public void onDataUpdate(DDList list, int updateType) {
				// Only updates for the list id "user_favorite" are handled; any other list id is
				// ignored. Edit mode is left because the edit adapter's selection may no longer
				// match the data.
				if (list != null && list.getListId().equals("user_favorite")) {
					DDLog.d(TAG, "data update");
					updateHintVisibility();
					setEditMode(false);
					ringAdapter.notifyDataSetChanged();
				}
			}
		};
		
		private IUserRingListObserver userRingListObserver = new IUserRingListObserver() {
			@Override
			public void onLoadStart() {
				DDLog.i(TAG, "load start!");
			}

			@Override
			public void onLoadComplete(int result, List<RingData> data, String listName) {
				DDLog.i(TAG, "load complete!");
				// initListHeader returns early when already done, so repeated load callbacks are
				// harmless.
				if (listName.equals("favorite_ring_list")) {
					initListHeader();
				}
			}
		};

		/**
		 * Does nothing when the value is unchanged or the header is not built yet. Entering edit
		 * mode hides the header's current-ring layout, shows the delete bar, clears the playing
		 * index with -1, reloads the edit adapter from the current list and swaps it in. Leaving
		 * restores ringAdapter. The header view stays attached either way; only its inner layout
		 * is hidden.
		 */
		public void setEditMode(boolean editMode) {
			// 如果参数传入的是一样的值，不用变化
			if (this.editMode == editMode) {
				return;
			}
			
			// 如果header没有初始化，说明数据还没有加载，忽略编辑状态的变化
			if (!headerInitialized) {
				return;
			}
			
			this.editMode = editMode;
			ringSettingHeader.setHeaderVisible(!editMode);
			deleteConfirmView.setVisibility(editMode ? View.VISIBLE : View.GONE);
			if (editMode) {
				ringAdapter.setPlayingIndex(-1);
				editAdapter.resetData(ModMgr.getUserListMgr().getRingList("favorite_ring_list"));
				ringListView.setAdapter(editAdapter);
			} else {
				ringListView.setAdapter(ringAdapter);
			}
		}

		/**
		 * Sums each row's measured height plus the dividers between rows and sets that as the
		 * ListView's height, so every row shows without inner scrolling. Example: three rows of 60
		 * px and a 1 px divider give 180 + 1 * 2 = 182 px.
		 */
		public void setListViewHeightBasedOnChildren(ListView listView) {

		    ListAdapter listAdapter = listView.getAdapter();
		    if (listAdapter == null) {
		        return;
		    }
		    int widthMeasureSpec=View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

		    int totalHeight = 0;
		    View view = null;
		    DDLog.d(TAG, "listcount:"+listAdapter.getCount());
		    for (int i = 0; i < listAdapter.getCount(); i++) {
		        // The previous row view is passed back as convertView, so the adapter can reuse
		        // one view for every measurement.
		        view = listAdapter.getView(i, view, listView);

		        if (i == 0)
		            view.setLayoutParams(new ViewGroup.LayoutParams(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
		        view.measure(widthMeasureSpec, 0);
		        totalHeight += view.getMeasuredHeight();
		    }


		    ViewGroup.LayoutParams params = listView.getLayoutParams();
		    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		    listView.setLayoutParams(params);
		    listView.requestLayout();
		}
		
		private class FavoriteRingItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				DDLog.d(TAG, "click MyRingtone Item.");
				// A negative id is skipped, since ListView reports -1 for header rows. The id, not
				// pos, is used as the list index because pos also counts the header row.
				if (id < 0) {
					return;
				}
				int i = (int) id; 

                if (getEditMode()) {
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                    checkbox.toggle();

                    // Stores the checkbox's new state at index i, which the delete listener later
                    // reads through getDeleteIndexList.
                    editAdapter.getSelected().set(i, checkbox.isChecked());
                } else {
                	PlayerService ps = PlayerServiceUtil.getInstance().getService();
                	if (ps!=null){
                		// The whole favorite list is handed to the player together with the start
                		// index.
                		ps.setSong(ModMgr.getUserListMgr().getRingList("favorite_ring_list"), i);
                	} else {
                		DDLog.e(TAG, "PlayerService is unavailable!");
                	}
                }
			}
			
		}
		
		/**
		 * Builds three rows in fixed order (call, SMS, alarm) whose "icon" and "ring_name" keys
		 * match the from array in bindDetailAdapter.
		 */
		private List<HashMap<String, Object>> buildCurrentRingItems() {
			List<HashMap<String, Object>> layoutList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("icon", R.drawable.icon_call_gray);
			item.put("ring_name", currentRingNames[0] == null ? "未设置" : currentRingNames[0]);
			layoutList.add(item);
			
			item = new HashMap<String, Object>();
			item.put("icon", R.drawable.icon_sms_gray);
			item.put("ring_name", currentRingNames[1] == null ? "未设置" : currentRingNames[1]);
			layoutList.add(item);
			
			item = new HashMap<String, Object>();
			item.put("icon", R.drawable.icon_alarm_gray);
			item.put("ring_name", currentRingNames[2] == null ? "未设置" : currentRingNames[2]);
			layoutList.add(item);
			
			return layoutList;
		}
		
		
		/**
		 * Header view with the current-ring details and a button to change them; the constructor
		 * inflates and binds at once, so it needs an attached activity.
		 */
		private class RingSettingHeader {
			private View headerView;
			private SimpleAdapter detailAdapter;
			private RelativeLayout currentRingLayout;
			private View changeRingButton;
			private ListView detailList;
			
			public RingSettingHeader() {
				initView();
			}
			
			private View.OnClickListener changeRingClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens CurrentRingSettingActivity, where the current ringtones are changed.
					Intent intent = new Intent(FavoriteRingFragment.this.getActivity(), CurrentRingSettingActivity.class);
					FavoriteRingFragment.this.getActivity().startActivity(intent);
				}
				
			};
			
			/**
			 * A new SimpleAdapter is built from fresh rows on each call, which is how refresh
			 * shows new titles. The step is skipped when the fragment is detached.
			 */
			private void bindDetailAdapter() {
				String[] from = new String[] { "icon", "ring_name" };
				int[] to = new int[] { R.id.icon, R.id.ring_name };
				if (FavoriteRingFragment.this.getActivity() != null) {
					detailAdapter = new SimpleAdapter(FavoriteRingFragment.this.getActivity(), buildCurrentRingItems(), R.layout.listitem_current_ring, from, to);
					detailList.setAdapter(detailAdapter);
				}
			}
			
			public void setHeaderVisible(boolean visible) {
				currentRingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			
			public void initView() {
				LayoutInflater li = LayoutInflater.from(FavoriteRingFragment.this.getActivity());
				headerView = li.inflate(R.layout.listitem_header_ringsetting, null, false);
				currentRingLayout = (RelativeLayout) headerView.findViewById(R.id.layout_cur_ring);
				changeRingButton = headerView.findViewById(R.id.change_ring);
				changeRingButton.setOnClickListener(changeRingClickListener);
				detailList = (ListView) headerView.findViewById(R.id.ring_detail_list);
				bindDetailAdapter();
				setListViewHeightBasedOnChildren(detailList);
			}
			
			public void refresh() {
				DDLog.d(TAG, "refreshsetting");
				bindDetailAdapter();
			}
			
			public View getRootView() {
				return headerView;
			}
		}
		
		/**
		 * The header is added before setAdapter, an order that older Android ListView versions
		 * require.
		 */
		private void initListHeader() {
			if (headerInitialized) {
				return;
			}
			ringSettingHeader = new RingSettingHeader();
			ringListView.addHeaderView(ringSettingHeader.getRootView());
			ringListView.setAdapter(ringAdapter);
			updateHintVisibility();
			headerInitialized = true;
		}
		
		/**
		 * The system ringtone settings are read off the main thread. Message 0 then hands the
		 * header refresh back to refreshHandler.
		 */
		private void loadDefaultRingNames() {
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					DDLog.d(TAG, "read ring begin");
					SystemRingtoneUtils.DDRingtoneSetting ringSetting = new SystemRingtoneUtils(FavoriteRingFragment.this.getActivity()).getDefRingtoneSetting();
					currentRingNames[0] = ringSetting.defRingtone.title;
					currentRingNames[1] = ringSetting.defNotification.title;
					currentRingNames[2] = ringSetting.defAlarm.title;
					DDLog.d(TAG, "read ring end");
					refreshHandler.sendEmptyMessage(0);
				}
			});
		}
		
		/**
		 * The message content is ignored; any message rebuilds the header's details if the header
		 * exists.
		 */
		private class RefreshHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (ringSettingHeader != null) {
					ringSettingHeader.refresh();
				}
			}
		}
		
		/**
		 * 根据是否有数据改变提示View的可见性
		 */
		private void updateHintVisibility() {
			// An empty favorite list shows the hint; any entry hides it.
			if (ModMgr.getUserListMgr().getRingList("favorite_ring_list").size() > 0) {
				hintView.setVisibility(View.GONE);
			} else {
				hintView.setVisibility(View.VISIBLE);
			}
		}
}
