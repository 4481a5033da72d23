/*
 * Lists the ringtones the user has made, with a footer button that stops playback and opens the
 * ringtone maker, and an edit mode for deleting entries. The list adapter is set only once the
 * user list manager is ready, either in onCreateView or in the load-complete observer, and
 * dataLoaded gates edit mode until then. The adapter's own observers are registered in onCreate
 * and unregistered in onDestroy. The view-bound observers are attached in onCreateView and
 * detached in onDestroyView. Tapping an item toggles its checkbox in edit mode, or otherwise plays
 * the made-ringtone list from that item.
 */
package com.soldaren.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

import java.util.List;

/**
 * 制作的铃声
 */
public class MakeRingFragment extends Fragment {
	private static final String TAG = "MakeRingFragment";
	private EditModeAdapter editAdapter;

	
	// 编辑模式 
	private boolean editMode;
	private View deleteConfirmView;
	private Button cancelButton;
	private Button deleteButton;
	
	private TextView hintView;
	
	/**
	 * True once ringAdapter is set on the list; setEditMode does nothing while it is false.
	 */
	private boolean dataLoaded;

	private MyRingMakeAdapter ringAdapter;
	private ListView ringListView;
	
	public boolean getEditMode() {
		return editMode;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ringAdapter = new MyRingMakeAdapter(this.getActivity());
		// Registered for the fragment's lifetime and paired with unregisterObservers in onDestroy,
		// not with the view.
		ringAdapter.registerObservers();
		editAdapter = new EditModeAdapter(getActivity(), ModMgr.getUserListMgr().getRingList("make_ring_list"), "make_ring_list");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)  {
		View root = inflater.inflate(R.layout.my_ringtone_make, container, false);
		ringListView= (ListView) root.findViewById(R.id.my_ringtone_make_list);
		View ringtoneDiyHeader = inflater.inflate(R.layout.ringtone_diy, null, false);
		Button btnDiy = (Button) ringtoneDiyHeader.findViewById(R.id.btn_ringtone_diy);
		hintView = (TextView) root.findViewById(R.id.make_hint);
		btnDiy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  PlayerService ps = PlayerServiceUtil.getInstance().getService();
			  if (ps != null) {
			      // Playback is stopped before the maker opens.
			      ps.stop();
			  }

				Intent intent = new Intent();
				intent.setClass(getActivity(), MakeRingActivity.class);
				// SINGLE_TOP reuses a MakeRingActivity that is already on top instead of stacking
				// another.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity().startActivity(intent);
			}
		});
		// The footer is added before any setAdapter call, an order that older Android ListView
		// versions require.
		ringListView.addFooterView(ringtoneDiyHeader);
		// When the data is not ready yet, the adapter is set later in onLoadComplete.
		if (ModMgr.getUserListMgr().isReady()) {
			ringListView.setAdapter(ringAdapter);
			dataLoaded = true;
			updateHintVisibility();
		}

		deleteConfirmView = (LinearLayout) root.findViewById(R.id.del_confirm);
		cancelButton = (Button) deleteConfirmView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelClickListener);
		deleteButton = (Button) deleteConfirmView.findViewById(R.id.delete);
		deleteButton.setOnClickListener(deleteClickListener);
		// Hidden until edit mode; setEditMode then switches it between VISIBLE and GONE.
		deleteConfirmView.setVisibility(View.INVISIBLE);
		
		ringListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringListView.setOnItemClickListener(new MakeRingItemClickListener());
		
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_RING, userRingListObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
		return root; 
	}
	
	@Override
	public void onDestroy() {
		ringAdapter.unregisterObservers();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Reset so a recreated view waits for data again and starts outside edit mode.
		dataLoaded = false;
		editMode = false;
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_RING, userRingListObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		DDLog.d(TAG, "onResume");
		super.onResume();
		getView().setFocusable(true); 
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(backKeyListener); 
	}

	private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back is consumed only in edit mode, where it just leaves edit mode; otherwise it
			// propagates.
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
			new MelnodexAlertDialog.Builder(MakeRingFragment.this.getActivity())
			.setTitle(R.string.hint)
			.setMessage("确定删除选中的铃声吗？")
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton){
							// On failure edit mode stays on, so the same selection can be retried.
							if (ModMgr.getUserListMgr().delRing("make_ring_list", deleteIndexes)) {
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

	public void setEditMode(boolean editMode) {
		// Acts only on a real change once data is loaded. Entering reloads the edit adapter from
		// the current list before swapping it in, so its checkboxes match the data.
		if ((this.editMode != editMode) && dataLoaded) {
			this.editMode = editMode;
		
			deleteConfirmView.setVisibility(editMode ? View.VISIBLE : View.GONE);
			if (editMode) {
				editAdapter.resetData(ModMgr.getUserListMgr().getRingList("make_ring_list"));
				ringListView.setAdapter(editAdapter);
			} else {				
				ringListView.setAdapter(ringAdapter);
			}
		}
	}

	private class MakeRingItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			DDLog.d(TAG, "click MyRingtone Item.");
            if (getEditMode()) {
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                checkbox.toggle();

                // pos is used directly as the list index because the only extra row is a footer,
                // placed after all items.
                editAdapter.getSelected().set(pos, checkbox.isChecked());
            } else {
            	PlayerService ps = PlayerServiceUtil.getInstance().getService();
            	if (ps!=null){
            		ps.setSong(ModMgr.getUserListMgr().getRingList("make_ring_list"), pos);
            		// Rows are redrawn after playback starts.
            		ringAdapter.notifyDataSetChanged();
            	} else {
            		DDLog.e(TAG, "PlayerService is unavailable!");
            	}
            }
		}
		
	}
	private IRingChangeObserver ringChangeObserver = new IRingChangeObserver() {
		@Override
		public void onRingtoneChanged(int type, RingData ringData) {
			if (ringAdapter != null) {
				ringAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private IDataObserver dataObserver = new IDataObserver() {
		@Override
		public void onDataUpdate(DDList list, int updateType) {
			DDLog.d(TAG, "data update");
			// Only updates for the list id "user_make" are handled; edit mode is left because the
			// selection may no longer match the data.
			if (list != null && list.getListId().equals("user_make")) {
				updateHintVisibility();
				setEditMode(false);
				ringAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	private IUserRingListObserver userRingListObserver = new IUserRingListObserver() {
		@Override
		public void onLoadStart() {
			
		}

		@Override
		public void onLoadComplete(int result, List<RingData> data, String listName) {
			// Other list names are ignored; this sets the adapter when onCreateView found the data
			// not ready.
			if (listName.equals("make_ring_list")) {
				updateHintVisibility();
				ringListView.setAdapter(ringAdapter);
				dataLoaded = true;
			}
		}
		
	};
	
	/**
	 * 根据是否有数据改变提示View的可见性
	 */
	private void updateHintVisibility() {
		// An empty made-ringtone list shows the hint; any entry hides it.
		if (ModMgr.getUserListMgr().getRingList("make_ring_list").size() > 0) {
			hintView.setVisibility(View.GONE);
		} else {
			hintView.setVisibility(View.VISIBLE);
		}
	}
	
}
