/*
 * Shows the user's collected sets in a ListView and lets the user delete several at once in an
 * edit mode. The adapter is attached once the user list manager is ready, either at once in
 * onCreateView or when the load-complete event for "collect_ring_list" arrives. dataReady records
 * this, so edit mode cannot start earlier. In edit mode a bar with cancel and delete buttons
 * appears, row taps toggle checkboxes, and the back key leaves the mode; outside it, a tap opens
 * CollectRingActivity for that set. The two observers attached in onCreateView are detached in
 * onDestroyView.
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

import com.soldaren.App;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IUserRingListObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

import java.util.List;

/**
 * My ringtone collect fragment.
 */
public class UserCollectFragment extends Fragment{
    private static final String TAG = "UserCollectFragment";
    private View delConfirmView;
    private Button cancelButton;
    private Button deleteButton;
    private ListView listView;
    private UserCollectAdapter adapter;
    /**
     * True once the adapter is attached to the list view; setEditMode does nothing while it is
     * false.
     */
    private boolean dataReady;
    /**
     * Mirrors the adapter's edit mode and is changed only through setEditMode.
     */
    private boolean editMode;
    private TextView hintView;

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Consumes a back key press only in edit mode, turning edit mode off; otherwise it returns
     * false so the key gets its normal handling.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener(){
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean ret = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (editMode) {
                    DDLog.d(TAG, "edit mode, key back");
                    setEditMode(false);
                    ret = true;
                }
            }
            return ret;
        }

    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            setEditMode(false);
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener (){
        @Override
        public void onClick(View v) {
            // The adapter returns null rather than an empty list when nothing is checked, so both
            // cases are tested.
            final List<Integer> deleteList =
                    adapter.getDeleteIndexList();
            if (deleteList == null || deleteList.size() == 0) {
                KwToast.show("请选择要删除的精选集", Toast.LENGTH_SHORT);
                return;
            }

            new MelnodexAlertDialog.Builder(getActivity()).setTitle(R.string.hint)
                    .setMessage("确定删除选中的精选集吗？").setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // delCollect takes the selected positions; edit mode is left only on
                            // success, and leaving it rebuilds the selection flags through
                            // resetData when the list still has items.
                            if (ModMgr.getUserListMgr().delCollect(deleteList)) {
                                KwToast.show("已删除"+deleteList.size() +"个精选集"
                                        , Toast.LENGTH_SHORT);
                                setEditMode(false);
                            } else {
                                KwToast.show("删除精选集失败", Toast.LENGTH_SHORT);
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    };

    /**
     * Redraws and updates the empty hint when the "user_collect" list changes; null and other
     * lists are ignored.
     */
    private IDataObserver listDataObserver = new IDataObserver() {

        @Override
        public void onDataUpdate(DDList list, int result) {
            DDLog.d(TAG, "data update");
            if (list == null) {
                return;
            }
            if (list.getListId().equals("user_collect")) { // 用户收藏的精选集
                adapter.notifyDataSetChanged();
                updateHint();
            }
        }
    };

    private IUserRingListObserver userRingObserver = new IUserRingListObserver (){
        @Override
        public void onLoadComplete(int result, List<RingData> newAddRingList,
                                   String listid) {
            // Only the collect-list load attaches the adapter here; this is the path taken when
            // the manager was not ready during onCreateView.
            if (listid.equals("collect_ring_list")) {
                DDLog.d(TAG, "data is ready");
                updateHint();
                listView.setAdapter(adapter);
                dataReady = true;
            }
        }

        @Override
        public void onLoadStart() {
        }
    };

    public UserCollectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DDLog.d(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.my_ringtone_collect, container, false);
        listView = (ListView) rootView.findViewById(R.id.my_ringtone_collect);
        listView.setOnItemClickListener(itemClickListener);

        // create adapter
        DDList list = ModMgr.getUserListMgr().getCollectList();
        adapter = new UserCollectAdapter(getActivity(), list);
        hintView = (TextView)rootView.findViewById(R.id.hint);
        if (ModMgr.getUserListMgr().isReady()) {
            DDLog.d(TAG, "data is ready 1");
            listView.setAdapter(adapter);
            dataReady = true;
        } else {
            DDLog.d(TAG, "data is not ready");
        }

        delConfirmView = (LinearLayout)rootView.findViewById(R.id.del_confirm);
        cancelButton = (Button)delConfirmView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        deleteButton = (Button) delConfirmView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(deleteClickListener);
        // The delete bar starts hidden; setEditMode later shows it or sets it GONE.
        delConfirmView.setVisibility(View.INVISIBLE);

        // These registrations are undone in onDestroyView, so each created view attaches them
        // once.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_RING,
                userRingObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST_DATA,
                listDataObserver);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that setEditMode is ignored until a new view attaches the adapter again.
        dataReady = false;
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_RING,
                userRingObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST_DATA,
                listDataObserver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        DDLog.d(TAG, "onResume");
        super.onResume();

        // The root view takes focus so that the key listener receives the back key.
        this.getView().setFocusable(true);
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(keyListener);
    }

    public void setEditMode(boolean enable) {
        // A repeated call with the same value, or any call before data is ready, changes nothing.
        if (editMode == enable || !dataReady) {
            return;
        }

        editMode = enable;
        if (enable) {
            delConfirmView.setVisibility(View.VISIBLE);
        } else {
            delConfirmView.setVisibility(View.GONE);
        }
        // Selection flags are rebuilt from the current collect list before the mode change
        // redraws, so entering or leaving the mode starts with every box unchecked.
        adapter.resetData(ModMgr.getUserListMgr().getCollectList());
        adapter.setEditMode(enable);
    }

    private void updateHint() {
        // The hint is the empty-state text, shown only when the collect list has no items.
        if (ModMgr.getUserListMgr().getCollectList().size() > 0) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * In edit mode a row tap toggles the row's checkbox and stores the new state in the adapter's
     * flag list, because toggle() does not fire the checkbox's click listener. Otherwise the
     * tapped set is stored with App.setPara under "collectdata", and that key is sent to
     * CollectRingActivity as the "parakey" extra.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 如果是编辑状态，则点item不执行跳转
            if (editMode) {
                CheckBox checkBox = (CheckBox) view
                        .findViewById(R.id.checkbox);
                checkBox.toggle();
                adapter.getSelected().set(position, checkBox.isChecked());
            } else {
                CollectData collect = (CollectData) ModMgr.getUserListMgr().getCollectList().get(position);
                App.setPara("collectdata", collect);

                Intent intent=new Intent(getActivity(), CollectRingActivity.class);
                intent.putExtra("parakey", "collectdata");
                getActivity().startActivity(intent);
            }
        }
    };
}
