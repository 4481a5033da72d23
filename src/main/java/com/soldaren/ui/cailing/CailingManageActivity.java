/*
 * Hosts a list fragment of the user's cailing rings drawn by CailingListAdapter, with playback
 * stopped on entry and on exit. onCreate builds a cmcc RingList only when canShowCMCailing is
 * true, and hands it to the fragment together with a new adapter. cailingObserver is attached in
 * onCreate and detached in onDestroy. When the observer reports a user without the service, a
 * dialog offers to open it through MemberOpenDialog.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaren.base.bean.ListType;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.cmcc.CailingConfig;

public class CailingManageActivity extends BaseFragmentActivity{
	private static final String TAG = CailingManageActivity.class.getSimpleName();
	
	private Button backButton = null;
	private TextView bottomTips = null;
	/**
	 * Set only in onCreate, and only when canShowCMCailing is true.
	 */
	private CailingConfig.Operator_Type operatorType;

	private DDListFragment listFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cailing_manage);

		backButton = (Button) findViewById(R.id.cailing_manage_back);
		backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                CailingManageActivity.this.exit();
            }
        });
		
		// The observer stays registered until onDestroy detaches it.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
		
		listFragment = (DDListFragment)getSupportFragmentManager().findFragmentById(R.id.list_frag);
		bottomTips = (TextView)findViewById(R.id.cailing_bottom_tips);

		// The list stays null unless canShowCMCailing is true.
		RingList list = null;
        if (CommonUtils.canShowCMCailing()){
            operatorType = CailingConfig.Operator_Type.cmcc;
            list=new RingList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
            bottomTips.setText(R.string.cmcc_manage_hint);
        }

		listFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(this));
		// The adapter receives this list through setListAndAdapter, so its setList sees whatever
		// value list holds here.
		listFragment.setListAndAdapter(list, new CailingListAdapter(this));

        // 停止播放
        PlayerService ps = PlayerServiceUtil.getInstance().getService();
        if (ps != null) {
            // Stops any ring still playing from another screen before this list is used.
            ps.stop();
        }
	}

	@Override
    protected void onDestroy(){
	    super.onDestroy();
	    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exit runs first, and the key event is still passed on to super afterward.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onStop(){
		super.onStop();
	}
	
	private void exit() {
		// Every path out through exit reports RESULT_CANCELED and stops the player before
		// finishing.
		setResult(RESULT_CANCELED);
		PlayerService ps = PlayerServiceUtil.getInstance().getService();
        if (ps != null) {
            ps.stop();
        }
		finish();
	}
	
    private ICailingObserver cailingObserver = new ICailingObserver() {
		@Override
		public void onOrderCailing() {
		}

		@Override
		public void onStatusChange(boolean isActiveUser) {
			// Only users reported as inactive get the prompt; any exception while building or
			// showing the dialog is swallowed.
			if (!isActiveUser) {
				try {
					String operator = "";
					// The operator name in the message stays empty unless canShowCMCailing is
					// true.
					if (CommonUtils.canShowCMCailing())
						operator = "中国移动";
					new AlertDialog.Builder(CailingManageActivity.this).setTitle("")
							.setMessage("尊敬的用户，您好！您还不是"+ operator +"彩铃用户，是否立即开通彩铃业务？")
							.setPositiveButton("确认", confirmClickListener)
							.setNegativeButton("取消", cancelClickListener)
							.show();
				} catch (Exception e) {
				}
			}
		}
	};

	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Maps operatorType to cmcc when it is cmcc, and to ctcc otherwise, then opens the
			// membership dialog with that type.
			new MemberOpenDialog(CailingManageActivity.this, R.style.MelnoDexDialog, operatorType.equals(CailingConfig.Operator_Type.cmcc)?CailingConfig.Operator_Type.cmcc:CailingConfig.Operator_Type.ctcc, null).show();
		}
	};
}
