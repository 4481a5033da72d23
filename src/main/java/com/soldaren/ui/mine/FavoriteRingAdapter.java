/*
 * Backs the favorites ring list. Each row is drawn from the user list manager's
 * "favorite_ring_list". The row that the player service reports as current in that same list
 * expands to show share, delete and set-ring buttons, plus one play, pause, buffering or failed
 * control. The field playingIndex ties these together: getView refreshes it from the player
 * service, the play-status observer updates it along with isPlaying, and the share, delete,
 * set-ring and retry listeners all act on the ring at that index. The observer only runs between
 * startObservingPlayStatus and stopObservingPlayStatus, so a host calls them as a pair.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.settings.SharePopupWindow;
import com.soldaren.ui.utils.ViewHolder;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SharedPref;

class FavoriteRingAdapter extends BaseAdapter {
	private static final String TAG = "CollectRingListAdapter";

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Row index treated as the expanded row; -1 means none. It is written by the observer, by
	 * setPlayingIndex and by getView on each bound row, and read by the action listeners.
	 */
	private int playingIndex = -1;
	/**
	 * Only the observer changes this; while it is false the expanded row shows the play button
	 * whatever the player status is.
	 */
	private boolean isPlaying;
	/**
	 * Held from the delete tap until the confirmation runs; it is matched against list entries by
	 * object identity, not by rid.
	 */
	private RingData pendingDeleteRing;

	/**
	 * Receives player events under OBSERVER_PLAY_STATUS; each callback redraws the whole list, and
	 * the listId argument is not read here.
	 */
	private IPlayStatusObserver playStatusObserver = new IPlayStatusObserver() {

		@Override
		public void onSetPlay(String listId, int index) {
			isPlaying = true;
			playingIndex = index;
			notifyDataSetChanged();
		}

		@Override
		public void onCancelPlay(String listId, int index) {
            isPlaying = false;
            playingIndex = -1;
            notifyDataSetChanged();
		}

		@Override
		public void onStatusChange(String listId, int status, int ringId) {
			notifyDataSetChanged();
		}
	};

	/**
	 * Registered for both dialog buttons, so only BUTTON_POSITIVE does anything and the cancel
	 * button just closes the dialog.
	 */
	private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			if (button == DialogInterface.BUTTON_POSITIVE) {

                DDList list =
                        ModMgr.getUserListMgr().getRingList("favorite_ring_list");
                PlayerService ps = PlayerServiceUtil.getInstance().getService();
                // Without the player service no deletion happens, because the step below has to
                // compare the ring with the player's current song.
                if (ps == null) {
                    return;
                }

                // Searches by reference equality, so if the list holds new RingData objects since
                // the dialog opened, index stays -1 and nothing is deleted.
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == pendingDeleteRing) {
                        index = i;
                        break;
                    }
                }
                if (index < 0){
                    return;
                }

                // If the ring being removed is the player's current song, the player is reset
                // before the row is removed.
                if (ps.getCurrentSong() == ((RingData) list.get(index)).getRid()) {
                    ps.reset();
                }

				// The index is looked up from the ring chosen when the dialog opened, so delRing
				// receives the row that was chosen.
				playingIndex = -1;

                // Clearing playingIndex above collapses the expanded row; delRing takes a position
                // rather than the object, which is why the lookup loop runs first.
                ModMgr.getUserListMgr().delRing("favorite_ring_list", index);
                notifyDataSetChanged();
			}
		}
	};

	/**
	 * Shares the ring at playingIndex, the only row that shows the share button, passing its name,
	 * rid and highAACURL with the source tag "myring".
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			DDLog.d(TAG, "RingtoneMelnodex: click share button!");

            DDList list = ModMgr.getUserListMgr().getRingList("favorite_ring_list");
            RingData data = (RingData) list.get(playingIndex);

			 SharePopupWindow.showShareRingDialog(activity, data.name, data.rid, data.highAACURL,
			 "myring");
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

            DDList list = ModMgr.getUserListMgr().getRingList("favorite_ring_list");

			// An out-of-range index, including -1 when no row is expanded, leaves the click
			// without effect.
			if (playingIndex < 0 || playingIndex >= list.size()) {
				return;
			}
			// Remembered here because the confirmation runs later, after player events may already
			// have changed playingIndex.
			pendingDeleteRing = (RingData) list.get(playingIndex);

			new AlertDialog.Builder(activity).setTitle(R.string.hint)
					.setMessage(R.string.delete_ring_confirm)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok, deleteConfirmListener)
					.setNegativeButton(R.string.cancel, deleteConfirmListener)
					.show();
		}
	};

	/**
	 * Opens SetRingDialog for the ring at playingIndex, tagging the request with
	 * "user_collect_ring" and the list_user_favorite list type.
	 */
	private View.OnClickListener setRingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DDLog.d(TAG, "MyRingtoneScene:clickApplyButton:SetRingTone:getInstance." );

            DDList list = ModMgr.getUserListMgr().getRingList("favorite_ring_list");
            RingData data = (RingData) list.get(playingIndex);

			SetRingDialog setRingDlg = new SetRingDialog(activity,
					R.style.MelnoDexDialog,
					data,
					"user_collect_ring",
					ListType.LIST_TYPE.list_user_favorite.toString());
			setRingDlg.show();
		}
	};

	/**
	 * Bound to every row's play button: a paused player resumes, and any other status calls
	 * play(); a return of 1 from play() is reported through CommonUtils.umengReportError.
	 */
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			PlayerService ps = PlayerServiceUtil.getInstance().getService();
			if (ps == null) {
				return;
			}

			if (ps.getStatus() == PlayerService.STATUS_PAUSED) { // 是暂停播放状态
				ps.resume();
			} else {
				int ret = ps.play();
				if (ret == 1) {
					CommonUtils.umengReportError("play from MyRingtoneScene.ListAdapter, currentSong is null!");
				}
			}
		}
	};

	/**
	 * Pauses the player service when it is available; with no service the tap does nothing.
	 */
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService ps = PlayerServiceUtil.getInstance().getService();
			if (ps != null)
				ps.pause();
		}
	};

	/**
	 * Bound to the failed-status button: it hands the favorites list and playingIndex to the
	 * player through setSong, and returns early when no row is expanded.
	 */
	private View.OnClickListener songClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (playingIndex < 0) {
				return;
			}
			PlayerService ps = PlayerServiceUtil.getInstance().getService();
            DDList curList =
                    ModMgr.getUserListMgr().getRingList("favorite_ring_list");
			if (ps!=null){
                ps.setSong(curList, playingIndex);
			}
		}
	};

	public FavoriteRingAdapter(Activity context) {
		activity = context;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
        DDList list = ModMgr.getUserListMgr().getRingList("favorite_ring_list");
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
        DDList list = ModMgr.getUserListMgr().getRingList("favorite_ring_list");
		// A position at or past the end yields null.
		if (position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		View view = convertView;
        DDList list = ModMgr.getUserListMgr().getRingList("favorite_ring_list");
		// Rows outside the list are returned unbound, as passed in; convertView may be null here.
		if (list != null && position < list.size()) {
			// Recycled views are reused as they are; bindItemView and the visibility calls below
			// overwrite every field that differs between rows.
			if (view == null) {
				view = inflater.inflate(R.layout.listitem_ring, parent, false);
			}
			bindItemView(view, position);

			ProgressBar downloadProgress = (ProgressBar)ViewHolder.get(view, R.id.ringitem_download_progress);
			TextView serialNumber = (TextView) ViewHolder.get(view,R.id.ringitem_serial_number);
			ImageButton playButton = (ImageButton)ViewHolder.get(view, R.id.ringitem_play);
			ImageButton pauseButton = (ImageButton)ViewHolder.get(view, R.id.ringitem_pause);
			ImageButton degradeButton = (ImageButton)ViewHolder.get(view, R.id.ringitem_failed);
			// These three listeners act on the player or on playingIndex, not on this row's
			// position, so the same instances serve every row.
			playButton.setOnClickListener(playClickListener);
			pauseButton.setOnClickListener(pauseClickListener);
			degradeButton.setOnClickListener(songClickListener);

			PlayerService ps = PlayerServiceUtil.getInstance().getService();
			// An empty id stands for "no player service": no list id can match it below, so every
			// row is drawn collapsed.
			String curListId = "";
			if (ps != null) {
				curListId = ps.getCurrentListId();
				// playingIndex is refreshed from the player on each bind, so it follows the player
				// even when no observer event has arrived.
				playingIndex = ps.getCurrentPlayIndex();
			}

			// A row expands only when this position is the player's current index and the player
			// is on this same list; for example, index 3 of another list expands nothing here.
			if (position == playingIndex
					&& curListId.equals(list.getListId())) {
                RingData ring = (RingData) list.get(position);

				Button shareButton = (Button) ViewHolder.get(view, R.id.ring_item_button0);
				Button deleteButton = (Button) ViewHolder.get(view, R.id.ring_item_button1);
				Button applyButton = (Button) ViewHolder.get(view, R.id.ring_item_button2);

                // 分享、删除和设置三个按钮
				if (!ring.cid.equals("") && (ring.cid.equals("") || ring.hasmedia == 0)) {
					shareButton.setVisibility(View.GONE);
				} else {
					shareButton.setVisibility(View.VISIBLE);
				}
				shareButton.setOnClickListener(shareClickListener);

				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(deleteClickListener);

				applyButton.setVisibility(View.VISIBLE);
				applyButton.setOnClickListener(setRingClickListener);

				// All status controls start hidden so that only the one picked below becomes
				// visible.
				serialNumber.setVisibility(View.INVISIBLE);
				downloadProgress.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.INVISIBLE);
				degradeButton.setVisibility(View.INVISIBLE);

				PlayerService ps1 = PlayerServiceUtil.getInstance().getService();

				// playingIndex 为当前播放歌曲的序号，此 item 不是当前播放歌曲
				if (!isPlaying
                        || ps1==null
						|| ps1.getCurrentSong() != ((RingData)list.get(position)).getRid()) {
					playButton.setVisibility(View.VISIBLE);
				} else {
					// Otherwise the control follows player status: playing shows pause,
					// downloading shows the progress bar, paused, complete and stopped show play,
					// and failed shows the retry button; any other status leaves all four hidden.
					switch(ps1.getStatus()) {
					case PlayerService.STATUS_PLAY: // 播放中
						pauseButton.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_DOWNLOADING: // 缓冲中
						downloadProgress.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_PAUSED: // 暂停
					case PlayerService.STATUS_COMPLETE:
					case PlayerService.STATUS_STOPED:
						playButton.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_FAILED: // 播放失败
						degradeButton.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			} else {
				// Collapsed rows hide the action buttons and show a 1-based serial number, so
				// position 0 shows "1".
				Button shareButton = (Button) ViewHolder.get(view, R.id.ring_item_button0);
				Button deleteButton = (Button) ViewHolder.get(view, R.id.ring_item_button1);
				Button applyButton = (Button) ViewHolder.get(view, R.id.ring_item_button2);
				shareButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				applyButton.setVisibility(View.GONE);

				serialNumber.setText(Integer.toString(position + 1));
				serialNumber.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.INVISIBLE);
				degradeButton.setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}

	/**
	 * Pairs with startObservingPlayStatus; after detaching, isPlaying keeps its last value until
	 * the observer is attached again.
	 */
	public void stopObservingPlayStatus() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAY_STATUS,
				playStatusObserver);
	}

	public void startObservingPlayStatus() {
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAY_STATUS,
				playStatusObserver);
	}

	/**
	 * Sets the expanded row directly; getView overwrites it with the player's index whenever a row
	 * is bound while the service is available.
	 */
	public void setPlayingIndex(int index) {
		playingIndex = index;
	}

	/**
	 * Fills the fields that do not depend on playback: name, artist, mm:ss duration, and three
	 * marks showing whether this ring is the saved phone, notification or alarm ring.
	 */
	private void bindItemView(View view, int position) {
        DDList list = ModMgr.getUserListMgr().getRingList("favorite_ring_list");
		RingData data = (RingData) list.get(position);

		TextView songName = (TextView) ViewHolder.get(view, R.id.item_song_name);
		TextView artist = (TextView) ViewHolder.get(view, R.id.item_artist);
		TextView duration = (TextView) ViewHolder.get(view, R.id.item_duration);
		ImageView tips_ring = (ImageView) ViewHolder.get(view, R.id.item_select_sign1);
		ImageView tips_notification = (ImageView) ViewHolder.get(view, R.id.item_select_sign2);
		ImageView tips_alarm = (ImageView) ViewHolder.get(view, R.id.item_select_sign3);

		tips_ring.setVisibility(View.VISIBLE);
		tips_notification.setVisibility(View.VISIBLE);
		tips_alarm.setVisibility(View.VISIBLE);

		songName.setText(data.name);
		artist.setText(data.artist);

		// Duration is in seconds, so 125 becomes "02:05"; a zero duration would read "00:00", so
		// it is hidden instead.
		duration.setText(String.format("%02d:%02d", data.duration / 60,
				data.duration % 60));
		if (data.duration == 0) {
			duration.setVisibility(View.INVISIBLE);
		} else {
			duration.setVisibility(View.VISIBLE);
		}

		// 图标
		tips_ring.setVisibility(View.VISIBLE);
		tips_notification.setVisibility(View.VISIBLE);
		tips_alarm.setVisibility(View.VISIBLE);
		// Each saved selection is compared with the ring's rid ignoring case; an unset preference
		// falls back to the default string and is compared the same way.
		String phone_ring_select = SharedPref.loadPrefString(activity,
				"user_ring_phone_select", "ringtoneduoduo_not_set");
		String alarm_ringtone_select = SharedPref.loadPrefString(activity,
				"user_ring_alarm_select", "ringtoneduoduo_not_set");
		String sms_ringtone_select = SharedPref.loadPrefString(activity,
				"user_ring_notification_select", "ringtoneduoduo_not_set");

		tips_ring.setImageResource(phone_ring_select.equalsIgnoreCase(data.rid) ?
				R.drawable.ring_incoming_call_true : R.drawable.ring_incoming_call_false);
		tips_notification.setImageResource(sms_ringtone_select.equalsIgnoreCase(data.rid) ?
				R.drawable.ring_notification_true : R.drawable.ring_notification_false);
		tips_alarm.setImageResource(alarm_ringtone_select.equalsIgnoreCase(data.rid) ?
				R.drawable.ring_alarm_true : R.drawable.ring_alarm_false);
	}
}
