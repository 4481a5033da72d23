/*
 * Adapter for a list of system sounds, in which one row (curPos) can be previewed through the
 * shared PlayerService and set as the device ringtone, notification or alarm. The code that drives
 * it sets the list with setList and marks the playing row with setCurPos and setInPlay. getView
 * then draws that row with a "set" button and a control chosen from the player status, and every
 * other row with its serial number. The click listeners act on curPos and the current ringList.
 * Setting a sound goes through permission checks, RingtoneManager and an observer broadcast.
 */
package com.soldaren.ui.mine.changering;

import android.app.Activity;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.ViewHolder;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.widget.KwToast;

import java.io.File;
import java.util.List;

public class SystemRingListAdapter extends BaseListAdapter {
	private Activity activity;
	private RingList ringList;
	/**
	 * Row index currently being previewed; -1 means none. It is only read as "active" together
	 * with inPlay.
	 */
	private int curPos = -1;

	private boolean inPlay;

	public SystemRingListAdapter(Activity activity){
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		if (ringList == null) return 0;

		return ringList.size();
	}

	@Override
	public Object getItem(int position) {
		if (ringList == null) return null;
		if (position < 0 || position >= ringList.size()) return null;

		return ringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// When the list is null, getCount returns 0, so this guard normally does not run.
		if (ringList == null) return null;

		// A position past the list returns the passed view unchanged, which may be null.
		if (position < ringList.size()) {
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.system_ring_item, null, false);
			}
			bindItem(view, position);

			ProgressBar progressBar = (ProgressBar) ViewHolder.get(view, R.id.ringitem_download_progress);
			TextView tvSerialNumber = (TextView) ViewHolder.get(view, R.id.ringitem_serial_number);
			ImageButton btnPlay = (ImageButton) ViewHolder.get(view, R.id.ringitem_play);
			btnPlay.setOnClickListener(playClickListener);
			ImageButton btnPause = (ImageButton) ViewHolder.get(view, R.id.ringitem_pause);
			btnPause.setOnClickListener(pauseClickListener);
			ImageButton btnFailed = (ImageButton) ViewHolder.get(view, R.id.ringitem_failed);
			btnFailed.setOnClickListener(setSongClickListener);

			PlayerService service;
			service = PlayerServiceUtil.getInstance().getService();

			// player status, 4 when no service is available
			int status = PlayerService.STATUS_STOPED;
			// Each branch resets every control's visibility because rows are recycled; a row
			// reused from the active position would otherwise keep its buttons.
			if (position == curPos && inPlay) {
				Button setRingBtn = (Button) ViewHolder.get(view, R.id.ring_item_set);
				setRingBtn.setVisibility(View.VISIBLE);
				setRingBtn.setOnClickListener(setRingClickListener);
				tvSerialNumber.setVisibility(View.INVISIBLE);

				progressBar.setVisibility(View.INVISIBLE);
				btnPlay.setVisibility(View.INVISIBLE);
				btnPause.setVisibility(View.INVISIBLE);
				btnFailed.setVisibility(View.INVISIBLE);

				if (service != null) {
					status = service.getStatus();
				}
				// Shows one control for the status: progress while downloading, pause while
				// playing, play when paused, complete or stopped, and a retry button on failure.
				switch (status) {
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
				Button setRingBtn = (Button) ViewHolder.get(view, R.id.ring_item_set);
				setRingBtn.setVisibility(View.GONE);

				// Serial number is one-based: position 0 shows "1".
				tvSerialNumber.setText(Integer.toString(position + 1));
				tvSerialNumber.setVisibility(View.VISIBLE);

				progressBar.setVisibility(View.INVISIBLE);
				btnPlay.setVisibility(View.INVISIBLE);
				btnPause.setVisibility(View.INVISIBLE);
				btnFailed.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service;
			service = PlayerServiceUtil.getInstance().getService();
			if (null == service) {
				return;
			}
			// Resumes a paused preview from where it stopped; any other status starts playback
			// again.
			if (service.getStatus() == PlayerService.STATUS_PAUSED) {
				service.resume();
			} else {
				service.play();
			}
		}
	};

	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service;
			service = PlayerServiceUtil.getInstance().getService();
			if (null != service) {
				service.pause();
			}
		}
	};

	private View.OnClickListener setSongClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service;
			service = PlayerServiceUtil.getInstance().getService();
			if (null != service) {
				// The failed button reloads the current list at curPos into the player.
				service.setSong(ringList, curPos);
			}
		}
	};

	private View.OnClickListener setRingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (null == ringList.get(curPos)) {
				return;
			}

			if (!PermissionUtil.hasStoragePermissions()) {
				// Storage permission is requested asynchronously; when it is granted, onClick(v)
				// runs again so the whole check sequence repeats with the new permission.
				PermissionUtil.requestStoragePermission(activity, PermissionDialog.ACTION_MESSAGE_SETTING_RINGTORN, new PermissionUtil.PermissionListener() {
					@Override
					public void onDenied(List<String> deniedList, boolean alwaysDenied) {
						new PermissionDeniedDialog.Builder(activity)
								.setCancelable(false)
								.permission(1)
								.show();
					}

					@Override
					public void onGranted(List<String> grantedList, boolean isAll) {
						onClick(v);
					}
				});
				return;
			}

			// Without permission to write system settings, only a dialog is shown and nothing is
			// set.
			if (!PermissionUtil.hasWriteSettingsPermission()) {
				new PermissionDeniedDialog.Builder(activity)
						.setCancelable(false)
						.permission(3)
						.show();
				return;
			}

			// Maps the list type to a RingtoneManager type. Any other list type leaves ringType at
			// 0, which matches no toast case below, so the toast text is empty.
			int ringType = 0;
			switch (ringList.getType()) {
				case sys_ringtone:
					ringType = RingtoneManager.TYPE_RINGTONE;
					break;
				case sys_notify:
					ringType = RingtoneManager.TYPE_NOTIFICATION;
					break;
				case sys_alarm:
					ringType = RingtoneManager.TYPE_ALARM;
					break;
				default:
					break;
			}
			SystemRingtoneUtils systemRingtoneUtils = new SystemRingtoneUtils(App.getContext());

			File file = new File(ringList.get(curPos).localPath);
			// If the sound file is missing at localPath, the click does nothing and shows no
			// message.
			if (file.exists()) {
				systemRingtoneUtils.
						setDefaultRingtoneUri(
								ringType,
								FileProviderUtil.getUriForFile(file),
								ringList.get(curPos).localPath);
				String ringName = ringList.get(curPos).name;
				String hint2 = activity.getResources().getString(R.string.set_ring_hint2);
				String alarm = activity.getResources().getString(R.string.set_ring_alarm);
				String message = activity.getResources().getString(R.string.set_ring_message);
				String incomingCall = activity.getResources().getString(R.string.set_ring_incoming_call);
				String msgStr;
				// Toast text is the sound name, the hint string, then the slot name, for example
				// name + hint2 + incomingCall for a ringtone.
				switch (ringType) {
					case RingtoneManager.TYPE_RINGTONE:
						msgStr = ringName + hint2 + incomingCall;
						break;
					case RingtoneManager.TYPE_NOTIFICATION:
						msgStr = ringName + hint2 + message;
						break;
					case RingtoneManager.TYPE_ALARM:
						msgStr = ringName + hint2 + alarm;
						break;
					default:
						msgStr = "";
						break;
				}
				KwToast.show(msgStr);

				final int finalRingType = ringType;
				// Observers registered for OBSERVER_RING_CHANGE are notified asynchronously with
				// the ring type and a new, empty RingData, not the chosen entry.
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>() {
					@Override
					public void call() {
						ob.onRingtoneChanged(finalRingType, new RingData());
					}
				});
			}
		}
	};

	@Override
	public void setCurPos(int pos) {
		curPos = pos;
	}

	@Override
	public void setInPlay(boolean isInPlay) {
		inPlay = isInPlay;
	}

	@Override
	public void setList(DDList l) {
		// Replacing the list clears inPlay so no row of the new list is drawn as active; passing
		// the same instance again does nothing and triggers no redraw.
		if (ringList != l) {
			ringList = null;
			ringList = (RingList) l;
			inPlay = false;
			notifyDataSetChanged();
		}
	}

	/**
	 * 将铃声信息绑定到view上
	 */
	private void bindItem(View view, int position) {
		RingData ring = ringList.get(position);
		TextView tvDuration = (TextView) ViewHolder.get(view, R.id.item_duration);
		TextView tvSongName = (TextView) ViewHolder.get(view, R.id.item_song_name);

		tvSongName.setText(ring.name);
		// Duration is in seconds: 125 becomes "02:05". A zero duration is hidden instead of
		// showing "00:00".
		tvDuration.setText(String.format("%02d:%02d", ring.duration / 60, ring.duration % 60));
		if (ring.duration == 0) {
			tvDuration.setVisibility(View.INVISIBLE);
		} else {
			tvDuration.setVisibility(View.VISIBLE);
		}
	}
}
