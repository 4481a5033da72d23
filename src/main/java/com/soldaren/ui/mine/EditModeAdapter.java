/*
 * Backs a multi-select edit list of the user's rings, keeping one Boolean per row in `selected`
 * that each row's checkbox toggles. Callers read the checked rows through getDeleteIndexList or
 * the live getSelected list. Rows are drawn by mode: "favorite_ring_list" and "make_ring_list"
 * each have their own binder. Both binders read the item at the row index from ModMgr's user list
 * of that name, not from the adapter's own list, so the two must stay in the same order and size.
 * resetData swaps the list and rebuilds the selection flags.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ViewHolder;
import com.soldaren.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class EditModeAdapter extends BaseAdapter {

	private String mode;
	private DDList list;
	/**
	 * Parallel to the list: entry i is the checked state of row i, and every entry starts false.
	 */
	private List<Boolean> selected;
	private Context context;

	/**
	 * The list must be non-null here because its size is read immediately.
	 */
	public EditModeAdapter(Context context, DDList list, String mode) {
		this.context = context;
		this.list = list;
		this.mode = mode;
		selected = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			selected.add(false);
		}
	}

	@Override
	public int getCount() {
		if (null != this.list) {
			return this.list.size();
		} else {
			return 0;
		}
	}

	// 返回所选择的index list, null 表示没有选择
	public List<Integer> getDeleteIndexList() {
		// Returns null rather than an empty list when nothing is checked; indices come in
		// ascending order, for example flags [false, true, true] give [1, 2].
		List<Integer> ret = null;
		for (int i = 0; i < this.selected.size(); i++) {
			if (this.selected.get(i)) {
				if (ret == null) {
					ret = new ArrayList<>();
				}

				ret.add(i);
			}
		}

		return ret;
	}

	@Override
	public Object getItem(int index) {
		// Indices at or past the end give null instead of throwing.
		if (index < list.size()) {
			return list.get(index);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Returns the live list, so changes made by a caller show up in the checkboxes on the next
	 * draw.
	 */
	public List<Boolean> getSelected() {
		return this.selected;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup viewGroup) {
		// Out-of-range rows return the passed convertView unchanged, which may be null.
		if (null == list || index >= getCount()) {
			return convertView;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ring_item_delete_mode, viewGroup, false);
		}

		final CheckBox checkBox = (CheckBox) ViewHolder.get(convertView, R.id.checkbox);
		// Recycled views get a fresh listener on every bind so the click writes to this row's
		// index, not the index the view was first built for.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditModeAdapter.this.selected.set(index, ((CheckBox) v).isChecked());
			}
		});

		// setChecked does not fire the click listener, so restoring the stored state here never
		// writes back into `selected`.
		checkBox.setChecked(this.selected.get(index));

		// A mode other than these two leaves only the checkbox bound.
		if (this.mode.equals("favorite_ring_list")) {
			bindFavoriteItem(convertView, index);
		} else if(this.mode.equals("make_ring_list")) {
			bindMakeRingItem(convertView, index);
		}

		return convertView;
	}

	public void resetData(DDList list) {
		this.list = list;
		// The flags are rebuilt only when the new list has items; an empty list keeps the previous
		// flags.
		if (this.list.size() > 0) {
			this.selected.clear();
			this.selected = null;
			this.selected = new ArrayList<>();
			for (int i = 0; i < this.list.size(); i++) {
				this.selected.add(false);
			}
		}
	}

	private void bindFavoriteItem(View view, int index) {
		RingData ringData = (RingData) ModMgr.getUserListMgr().getRingList("favorite_ring_list").get(index);
		TextView songName = (TextView) ViewHolder.get(view, R.id.item_song_name);
		TextView duration = (TextView) ViewHolder.get(view, R.id.item_duration);
		TextView artist = (TextView) ViewHolder.get(view, R.id.item_artist);
		ImageView setSign = (ImageView)ViewHolder.get(view, R.id.item_select_sign1);
		ImageView notificationSign = (ImageView)ViewHolder.get(view, R.id.item_select_sign2);
		ImageView alarmSign = (ImageView)ViewHolder.get(view, R.id.item_select_sign3);

		setSign.setVisibility(View.VISIBLE);
		notificationSign.setVisibility(View.VISIBLE);
		alarmSign.setVisibility(View.VISIBLE);

		songName.setText(ringData.name);
		artist.setText(ringData.artist);
		// Seconds are shown as mm:ss, for example 125 becomes "02:05"; a zero duration is hidden
		// with INVISIBLE, so the row keeps its layout space.
		duration.setText(String.format("%02d:%02d", ringData.duration / 60, ringData.duration % 60));
		if (ringData.duration == 0) {
			duration.setVisibility(View.INVISIBLE);
		} else {
			duration.setVisibility(View.VISIBLE);
		}

		// 设置当前图标
		setSign.setVisibility(View.VISIBLE);
		notificationSign.setVisibility(View.VISIBLE);
		alarmSign.setVisibility(View.VISIBLE);

		// Saved ring ids for call, notification and alarm are compared case-insensitively with
		// this ring's rid; a missing preference falls back to the default string, which gives the
		// "false" icon unless it equals the rid.
		String setid = SharedPref.loadPrefString(context, "user_ring_phone_select",
				"ringtoneduoduo_not_set");
		String notificationId = SharedPref.loadPrefString(context, "user_ring_notification_select",
				"ringtoneduoduo_not_set");
		String alarmId = SharedPref.loadPrefString(context, "user_ring_alarm_select",
				"ringtoneduoduo_not_set");

		if (setid.equalsIgnoreCase(ringData.rid)) {
			setSign.setImageResource(R.drawable.ring_incoming_call_true);
		} else {
			setSign.setImageResource(R.drawable.ring_incoming_call_false);
		}

		if (notificationId.equalsIgnoreCase(ringData.rid)) {
			notificationSign.setImageResource(R.drawable.ring_notification_true);
		} else {
			notificationSign.setImageResource(R.drawable.ring_notification_false);
		}

		if (alarmId.equalsIgnoreCase(ringData.rid)) {
			alarmSign.setImageResource(R.drawable.ring_alarm_true);
		} else {
			alarmSign.setImageResource(R.drawable.ring_alarm_false);
		}
	}

	private void bindMakeRingItem(View view, int index) {
		MakeRingData makeRingData = (MakeRingData) ModMgr.getUserListMgr().getRingList("make_ring_list")
				.get(index);
		// A null entry leaves the row with only its checkbox state updated.
		if (makeRingData == null) {
			return;
		}

		TextView songName = (TextView) ViewHolder.get(view, R.id.item_song_name);
		TextView duration = (TextView) ViewHolder.get(view, R.id.item_duration);
		TextView artist = (TextView) ViewHolder.get(view, R.id.item_artist);

		ImageView setSign = (ImageView)ViewHolder.get(view, R.id.item_select_sign1);
		ImageView notificationSign = (ImageView)ViewHolder.get(view, R.id.item_select_sign2);
		ImageView alarmSign = (ImageView)ViewHolder.get(view, R.id.item_select_sign3);

		setSign.setVisibility(View.VISIBLE);
		notificationSign.setVisibility(View.VISIBLE);
		alarmSign.setVisibility(View.VISIBLE);

		songName.setText(makeRingData.name);

		artist.setText(makeRingData.makeDate);
		String uploadStr;
		// Status text when upload is 0: percent -1 gives the error string, 0 gives nothing, and
		// any other value gives the uploading text plus the percent, for example 40 gives that
		// text followed by "40%". Any nonzero upload gives the success string.
		if (makeRingData.upload == 0) {// 尚未上传成功
			if (makeRingData.percent == -1) {
				uploadStr = context.getResources().getString(R.string.upload_error);
			} else if (makeRingData.percent == 0) {
				uploadStr = "";
			} else {
				uploadStr = context.getResources().getString(R.string.uploading) + String.valueOf(makeRingData.percent)
						+ "%";
			}
		} else {
			uploadStr = context.getResources().getString(R.string.upload_suc);
		}

		// 未登录情况下不显示上传进度
		if (!ModMgr.getUserInfoMgr().isLogin()) {
			duration.setText(String.format("%02d:%02d", makeRingData.duration / 60, makeRingData.duration % 60));
		}
		else {
			duration.setText(
					String.format("%02d:%02d %s", makeRingData.duration / 60, makeRingData.duration % 60, uploadStr));
		}

		// Zero duration hides the whole line, including any upload status.
		if (makeRingData.duration == 0) {
			duration.setVisibility(View.INVISIBLE);
		} else {//显示时间与上传进度
			duration.setVisibility(View.VISIBLE);
		}
	}
}
