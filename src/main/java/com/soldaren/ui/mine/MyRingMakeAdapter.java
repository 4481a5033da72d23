/*
 * Backs a list view of the user's made rings, which are held by the user list manager under
 * "make_ring_list" and read again on every call. Each row shows the name, make date, duration and
 * upload status, plus icons that show whether the ring matches the saved phone, notification and
 * alarm selections. The row at the player's current index, when the player's current list is this
 * one, expands to show upload or share, delete and apply buttons and a play control chosen from
 * the player status. The player observer and getView update playingPosition and isPlaying, and
 * every button handler reads playingPosition to pick its ring rather than the clicked row.
 * registerObservers must be called for upload and play events to refresh the list;
 * unregisterObservers detaches both observers.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.core.observers.IRingUploadObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.settings.SharePopupWindow;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ViewHolder;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SharedPref;

import java.io.File;

class MyRingMakeAdapter extends BaseAdapter {
	private final static String logTag = "MyRingMakeAdapter";
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Index of the expanded row, or -1 for none; getView overwrites it from the service, the play
	 * observer sets or clears it, and the delete confirmation clears it.
	 */
	private int playingPosition = -1;
	/**
	 * Ring captured when the delete dialog opens; the confirmation finds its row by reference
	 * identity, not by equality.
	 */
	private RingData pendingDeleteRing;
	/**
	 * Set by onSetPlay and cleared by onCancelPlay; getView derives the play, pause, progress or
	 * failed control from the player status only while this is true.
	 */
	private boolean isPlaying = false;
	
	public MyRingMakeAdapter(Activity context){
		this.activity = context;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		// Counted live from the manager, so the count follows adds and deletes once the list is
		// notified.
		return ModMgr.getUserListMgr().getRingList("make_ring_list").size(); 
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null; negative positions are not checked here.
		if (position < ModMgr.getUserListMgr().getRingList("make_ring_list").size()) {
			return ModMgr.getUserListMgr().getRingList("make_ring_list").get(position);	
		} 
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when a ring before this one is deleted.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// An out-of-range position returns convertView unchanged, without binding.
		if(position < ModMgr.getUserListMgr().getRingList("make_ring_list").size()) {
			if (convertView == null) {
				v = inflater.inflate(R.layout.listitem_ring, parent, false);
			}
			bindItemInfo(v, position);
			
			ProgressBar progressBar = ViewHolder.get(v, R.id.ringitem_download_progress);
			TextView serialNumView = ViewHolder.get(v, R.id.ringitem_serial_number);
			ImageButton btnPlay = ViewHolder.get(v, R.id.ringitem_play);
			ImageButton btnPause = ViewHolder.get(v, R.id.ringitem_pause);
			ImageButton btnFailed = ViewHolder.get(v, R.id.ringitem_failed);
			
			// These listeners are single shared instances, so they act on playingPosition, not on
			// the row that was clicked.
			btnPlay.setOnClickListener(playClickListener);
			btnPause.setOnClickListener(pauseClickListener);	
			btnFailed.setOnClickListener(songClickListener);
			
			// This runs on every row bind; when the service is null, strId stays empty and
			// playingPosition keeps its previous value.
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			String strId="";
			if (service != null) {
				strId = service.getCurrentListId();
				playingPosition = service.getCurrentPlayIndex();
			}
			// Both checks are needed so that the same index playing in another list does not
			// expand a row here.
			if(position==playingPosition && strId.equals(ModMgr.getUserListMgr().getRingList("make_ring_list").getListId())) {
				// 如果是正在播放的音频，那么显示上传按钮，删除按钮，应用按钮，
				MakeRingData ring = (MakeRingData)ModMgr.getUserListMgr().getRingList("make_ring_list").get(position);
				
				Button btnUpload = ViewHolder.get(v, R.id.ring_item_button0);
				Button btnDelete = ViewHolder.get(v, R.id.ring_item_button1);
				Button btnApply = ViewHolder.get(v, R.id.ring_item_button2);
				btnUpload.setVisibility(View.VISIBLE);
				// Share is offered when the ring has an rid and either has no local file or has
				// one that is already uploaded (upload == 1); for example, a local file with
				// upload 0 gets the upload button.
				if((ring.localPath.equals("") && !ring.rid.equals(""))
						|| (!ring.localPath.equals("") && (ring.upload ==1 && !ring.rid.equals("")))
						) {
					btnUpload.setOnClickListener(shareClickListener);
					btnUpload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_share, 0, 0, 0);
					btnUpload.setText(R.string.share);
				} else{
					btnUpload.setOnClickListener(uploadClickListener);
					btnUpload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_upload, 0, 0, 0);
					btnUpload.setText(R.string.upload);
				}
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete.setOnClickListener(deleteClickListener);
				btnApply.setVisibility(View.VISIBLE);
				btnApply.setOnClickListener(applyClickListener);
				
				// 显示上面的控件时，隐藏序列号和进度条
				serialNumView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				
				// 下面的三个按钮先隐藏，后面再确定显示哪个
				btnPlay.setVisibility(View.INVISIBLE);
				btnPause.setVisibility(View.INVISIBLE);
				btnFailed.setVisibility(View.INVISIBLE);
				
				//更新播放按钮的状态
				PlayerService localService = PlayerServiceUtil.getInstance().getService();
				RingData localData = null;
				localData = (RingData)ModMgr.getUserListMgr().getRingList("make_ring_list").get(position);
				// Status-driven controls apply only while playback is active and the service's
				// current song is this row's ring; otherwise the row shows just the play button.
				if (isPlaying && localService != null && localService.getCurrentSong() == localData.getRid()) {
					// There is no default case, so any other status leaves all three buttons and
					// the progress bar hidden.
					switch(localService.getStatus()) {
					case PlayerService.STATUS_DOWNLOADING:
						progressBar.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_PLAY:
						btnPause.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_PAUSED:
					case PlayerService.STATUS_COMPLETE:
					case PlayerService.STATUS_STOPED:
						btnPlay.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_FAILED:
						btnFailed.setVisibility(View.VISIBLE);
						break;
					}
				} else {
					btnPlay.setVisibility(View.VISIBLE);
				}
			} else{
				// 如果不是正在播放的音频，那么隐藏所有按钮，显示序列号
				Button btnUpload = ViewHolder.get(v, R.id.ring_item_button0);
				Button btnDelete = ViewHolder.get(v, R.id.ring_item_button1);
				Button btnApply = ViewHolder.get(v, R.id.ring_item_button2);
				btnUpload.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				btnApply.setVisibility(View.GONE);
				
				// 序列号显示，进度条和播放、暂停、刷新按钮全部隐藏
				serialNumView.setText(Integer.toString(position + 1));
				serialNumView.setVisibility(View.VISIBLE);

				progressBar.setVisibility(View.INVISIBLE);
				
				btnPlay.setVisibility(View.INVISIBLE);
				btnPause.setVisibility(View.INVISIBLE);
				btnFailed.setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}
	
	
	public void unregisterObservers() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_RING_UPLOAD, uploadObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAY_STATUS, playStatusObserver);
	}
	
	public void registerObservers() {
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_RING_UPLOAD, uploadObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAY_STATUS, playStatusObserver);
	}
	
	
	// 设置当前播放的位置
	public void setPlayingPosition(int position) {
		playingPosition = position;
	}
	
	private void bindItemInfo(View itemView, int position) {
		// Each entry is cast to MakeRingData; a null entry returns early and leaves the row
		// showing whatever it was bound to before.
		MakeRingData data = (MakeRingData)ModMgr.getUserListMgr().getRingList("make_ring_list").get(position);
		if (data == null) {
			return;
		}
		
		TextView nameText = ViewHolder.get(itemView, R.id.item_song_name);
		TextView artistName = ViewHolder.get(itemView, R.id.item_artist);
		TextView durationText = ViewHolder.get(itemView, R.id.item_duration);

		// 来电铃声状态
		ImageView statusIcon = ViewHolder.get(itemView, R.id.item_select_sign1);
		statusIcon.setVisibility(View.VISIBLE);
		// 通知音状态
		ImageView notifyIcon = ViewHolder.get(itemView, R.id.item_select_sign2);
		notifyIcon.setVisibility(View.VISIBLE);
		// 闹钟状态
		ImageView alarmIcon = ViewHolder.get(itemView, R.id.item_select_sign3);
		alarmIcon.setVisibility(View.VISIBLE);

		String localRingIdPhone = SharedPref.loadPrefString(activity, "user_ring_phone_select", "ringtoneduoduo_not_set");
		String localRingIdAlarm = SharedPref.loadPrefString(activity, "user_ring_alarm_select", "ringtoneduoduo_not_set");
		String localRingIdNotification = SharedPref.loadPrefString(activity, "user_ring_notification_select", "ringtoneduoduo_not_set");

		String ringNamePhone = SharedPref.loadPrefString(activity, "user_ring_phone_select",  "ringtoneduoduo_not_set");
				
		String ringNameAlarm = SharedPref.loadPrefString(activity, "user_ring_alarm_select",  "ringtoneduoduo_not_set");
				
		String ringNameNotification = SharedPref.loadPrefString(activity, "user_ring_notification_select",  "ringtoneduoduo_not_set");
				
 		// For each type, when the stored value is the not-set default it is compared with the ring
 		// name; otherwise it is compared with the rid, ignoring case.
 		boolean selPhone = localRingIdPhone.equals("ringtoneduoduo_not_set") 
				? ringNamePhone.equals(data.name) : localRingIdPhone.equalsIgnoreCase(data.rid);
		boolean selNotify = localRingIdNotification.equals("ringtoneduoduo_not_set") 
				? ringNameNotification.equals(data.name) : localRingIdNotification.equalsIgnoreCase(data.rid);
		boolean selAlarm = localRingIdAlarm.equals("ringtoneduoduo_not_set") 
				? ringNameAlarm.equals(data.name) : localRingIdAlarm.equalsIgnoreCase(data.rid);
				
		statusIcon.setImageResource(
				selPhone ? R.drawable.ring_incoming_call_true : R.drawable.ring_incoming_call_false);
		notifyIcon.setImageResource(
				selNotify ? R.drawable.ring_notification_true : R.drawable.ring_notification_false);
		alarmIcon.setImageResource(
				selAlarm ? R.drawable.ring_alarm_true : R.drawable.ring_alarm_false);
		
		nameText.setText(data.name);
		artistName.setText(data.makeDate);
		String statusStr = "";
		// With upload 0, a percent of -1 shows the error text, 0 shows nothing, and any other
		// value shows the uploading text plus the percent, e.g. 45 gives the text followed by
		// "45%"; any nonzero upload shows success.
		if (data.upload == 0) {
			if (data.percent == -1)
				statusStr = activity.getResources().getString(R.string.upload_error);
			else if (data.percent == 0)
				statusStr = "";
			else
				statusStr = 
					activity.getResources().getString(R.string.uploading) 
					+ String.valueOf(data.percent) + "%";
		}
		else
			statusStr = activity.getResources().getString(R.string.upload_suc);
		
		
		// Duration is in seconds, so 125 formats as "02:05"; the upload status is appended only
		// for a logged-in user.
		if (!ModMgr.getUserInfoMgr().isLogin()) 
			durationText.setText(String.format("%02d:%02d", data.duration / 60, data.duration % 60));
		else
			durationText.setText(String.format("%02d:%02d %s", data.duration / 60, data.duration % 60, statusStr));
		
		// INVISIBLE rather than GONE keeps the row layout stable for zero-length rings.
		if (data.duration == 0) {
			durationText.setVisibility(View.INVISIBLE);
		} else {
			durationText.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Every upload callback only rebinds the list; progress and results are read back from the
	 * ring's own fields in bindItemInfo.
	 */
	private IRingUploadObserver uploadObserver = new IRingUploadObserver() {
		public void onUploadComplete(RingData data) {
			notifyDataSetChanged();
		}

		public void onUploadFail(RingData data) {
			notifyDataSetChanged();
		}

		public void onUploadProcess(RingData data, int process) {
			notifyDataSetChanged();
		}

		public void onUploadStart(RingData data) {
			notifyDataSetChanged();
		}
	};
	
	/**
	 * onSetPlay and onCancelPlay update the fields before notifying, so the rebind that follows
	 * sees the new state.
	 */
	private IPlayStatusObserver playStatusObserver = new IPlayStatusObserver() {
		public void onStatusChange(String id, int position, int status)
		{
			notifyDataSetChanged();
		}
		
		public void onCancelPlay(String id, int position) {
			isPlaying = false;
			playingPosition = -1;
			
			notifyDataSetChanged();	
		}
		
		public void onSetPlay(String id, int position) {
			isPlaying = true;
			playingPosition = position;
			
			notifyDataSetChanged();	
		}
	};
    
	// 删除本地文件
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:	// Yes
					PlayerService service = PlayerServiceUtil.getInstance().getService();
					// The row is looked up from the ring chosen when the dialog opened, since
					// playingPosition may have moved or been cleared while the dialog was open.
					DDList made = ModMgr.getUserListMgr().getRingList("make_ring_list");
					// It stays -1 when the captured ring is no longer in the list, and then
					// nothing is deleted.
					int index = -1;
					for (int i = 0; i < made.size(); i++) {
						if (made.get(i) == pendingDeleteRing) {
							index = i;
							break;
						}
					}
					if (service != null && index >= 0) {
						RingData ring = pendingDeleteRing;
						
						// The player is reset when the ring being deleted is its current song, so
						// it does not keep a removed item loaded.
						if (service.getCurrentSong() == ring.getRid()) {
							service.reset();
						}
						// playingPosition is cleared before deleting.
						playingPosition = -1;
						ModMgr.getUserListMgr().delRing("make_ring_list", index);
					}
					break;
					
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};
    
	
    
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DDLog.d(logTag,"RingtoneMelnodex: click share button!");
			// Sharing uses the ring of the expanded row, passing its name, rid and high AAC URL.
			RingData ring = (RingData)ModMgr.getUserListMgr().getRingList("make_ring_list").get(playingPosition);
			if(ring != null) {
				SharePopupWindow.showShareRingDialog(activity, ring.name, ring.rid,ring.highAACURL,"makering");
			}
		}
	};
	
	private View.OnClickListener uploadClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DDLog.d(logTag,"RingtoneMelnodex: click upload button!");
			StatisticsHelper.onEvent(activity, "USER_CLICK_UPLOAD");
			// A user who is not logged in is sent to the login screen and no upload starts.
			if(!ModMgr.getUserInfoMgr().isLogin()) {
				Intent intn = new Intent(activity, UserLoginActivity.class);
				activity.startActivity(intn);
			} else {
				RingData ring = (RingData)ModMgr.getUserListMgr().getRingList("make_ring_list").get(playingPosition);
				if(ring != null) {
					// The local path must be non-empty and the file must exist with a nonzero
					// length before the upload dialog opens; the two failure cases show different
					// messages.
					if(((MakeRingData)ring).localPath != null 
							&& ((MakeRingData)ring).localPath.length() > 0) {
						File up = new File(((MakeRingData)ring).localPath);
						if(!up.exists() 
								|| up.length() == 0) {
							Toast tip = Toast.makeText(activity, R.string.upload_file_error, Toast.LENGTH_LONG);
							tip.show();
							DDLog.e(logTag, "当前录制铃声长度太小，不满足上传要求");
							return;
						}
						
						RingUploadDialog dlgRingUpload = new RingUploadDialog(activity, R.style.MelnoDexDialog, ring);
						dlgRingUpload.show();
					} else {
						Toast tip = Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_LONG);
						tip.show();
						DDLog.e(logTag, "未找到当前录制铃声");	
					}
				}
			}
		}
	};
	
	
	//删除本地文件按钮响应程序，
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A negative value means no row is expanded, so there is nothing to delete.
			if (playingPosition < 0) {
				return;
			}
			pendingDeleteRing = (RingData) ModMgr.getUserListMgr().getRingList("make_ring_list").get(playingPosition);
			// The same dialog listener serves both buttons and tells them apart by the which
			// argument.
			new AlertDialog.Builder(activity).
			setTitle(R.string.hint).
			setMessage(R.string.delete_ring_confirm).
			setIcon(android.R.drawable.ic_dialog_alert).
			setPositiveButton(R.string.ok, dialogClickListener).
			setNegativeButton(R.string.cancel, dialogClickListener).
			show();
		}
	};

	//应用铃声按钮响应事件
	private View.OnClickListener applyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DDLog.d(logTag,"MyRingtoneScene:clickApplyButton:SetRingTone:getInstance.");
			RingData ring = (RingData)ModMgr.getUserListMgr().getRingList("make_ring_list").get(playingPosition);
			if(ring != null) {
				// The dialog receives the made-ring source tag and list type, alongside the ring.
				SetRingDialog dlgSet = new SetRingDialog(activity, R.style.MelnoDexDialog, ring, "user_make_ring", ListType.LIST_TYPE.list_user_make.toString());
				dlgSet.show();
			}
		}
	};

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if (service == null) {
				return ;
			}	
			
			// A paused player resumes from where it stopped; any other status calls play.
			if (service.getStatus() == PlayerService.STATUS_PAUSED) {
				service.resume();
			} else {
				service.play();
			}
		}
	};
    
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if (service != null) { 
				service.pause();
			}
		}
	};

	/**
	 * Bound to the failed button: it hands the whole list and the expanded index back to the
	 * service to retry that ring.
	 */
	private View.OnClickListener songClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (playingPosition < 0){
				return ;
			}

			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if(service != null) {
				// The list object itself is passed, not a copy of the selected ring.
				service.setSong(
					ModMgr.getUserListMgr().getRingList("make_ring_list"),
					playingPosition);
			}
		}
	};
	
}
