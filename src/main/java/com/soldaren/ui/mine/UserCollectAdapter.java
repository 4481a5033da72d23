/*
 * Supplies rows for the user's collected sets. Size and items are read from the user list
 * manager's collect list on every call, alongside a parallel list of Boolean selection flags for
 * edit mode. In edit mode each row shows a checkbox whose state is written into that list by
 * position. getDeleteIndexList turns the flags into positions for deletion, and resetData rebuilds
 * them for a new list. The flags need to be as long as the manager's list, because getView reads
 * the flag at every row position.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.util.FormatUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UserCollectAdapter extends BaseAdapter {
	private static final String TAG = "UserCollectAdapter";
	private Context context;
	private DDList collectList;
	/**
	 * One flag per row, indexed by list position; read by getView and getDeleteIndexList, and
	 * written by the checkbox listener and, through getSelected, by the hosting fragment.
	 */
	private List<Boolean> selected;
	private boolean editMode;
	
	/**
	 * Caches a row's child views in its tag so that recycled rows skip findViewById.
	 */
	private static class CollectItemHolder {
		ImageView picView;
		TextView titleView;
		TextView contentView;
		TextView timeView;
		TextView favNumView;
		CheckBox checkBox;
	}
	
	/**
	 * The passed list sets how many selection flags start out false; getCount and getView read the
	 * rows from the manager instead.
	 */
	public UserCollectAdapter(Context context, DDList list) {
		this.context = context;
		collectList = list;
		selected = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			selected.add(false);
		}
	}

	@Override
	public int getCount() {
		// Reports no rows until the manager is ready, which matches getView returning null in that
		// state.
		if (ModMgr.getUserListMgr().isReady()) {
			return ModMgr.getUserListMgr().getCollectList().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (ModMgr.getUserListMgr().isReady()) {
			return ModMgr.getUserListMgr().getCollectList().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns selected positions in ascending order, or null rather than an empty list when none
	 * is selected; for example, flags false, true, true give [1, 2].
	 */
	public List<Integer> getDeleteIndexList() {
		List<Integer> deleteList = null;
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i)) {
				if (deleteList == null) {
					deleteList = new ArrayList<>();
				}
				deleteList.add(i);
			}
		}
		
		return deleteList;
	}
	
	/**
	 * This is the live list, not a copy: writes through it change what getView and
	 * getDeleteIndexList see.
	 */
	public List<Boolean> getSelected() {
		return selected;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Returns null while the manager is not ready; getCount returns 0 then, so the ListView
		// has no rows to ask for.
		if (!ModMgr.getUserListMgr().isReady()) {
			DDLog.d(TAG, "collect data is not ready");
			return null;
		}

		View itemView = null;
		
		CollectItemHolder holder;
		if (convertView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.listitem_collect, parent, false);
			holder = new CollectItemHolder();
			holder.picView = (ImageView) itemView.findViewById(R.id.pic);
			holder.titleView = (TextView) itemView.findViewById(R.id.title);
			holder.contentView = (TextView) itemView.findViewById(R.id.content);
			holder.timeView = (TextView) itemView.findViewById(R.id.releate_time);
			holder.favNumView = (TextView) itemView.findViewById(R.id.fav_num);
			holder.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
			itemView.setTag(holder);
		} else {
			holder = (CollectItemHolder)convertView.getTag();
			itemView = convertView;
		}
		
		// bound on every call so a recycled row updates its current position
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox cb = (CheckBox)view;
				selected.set(position, cb.isChecked());
			}
		});
		
		// Checkbox state is taken from the flag list on each bind, since a recycled row may still
		// carry another row's check.
		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(selected.get(position));
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		CollectData data = (CollectData) ModMgr.getUserListMgr().getCollectList().get(position);
		ImageLoader.getInstance().displayImage(data.pic, holder.picView,
				ImageLoaderOption.getInstance().getCollectPicOptions());
		holder.titleView.setText(data.title);
		holder.contentView.setText(data.content);
		holder.timeView.setText(data.time);
		// favNum is parsed with FormatUtils.String2Int, passing 1000 as its second argument.
		int favNum = FormatUtils.String2Int(data.favNum, 1000);
		
		StringBuilder sb = new StringBuilder();
		// Counts above 10000 are shown in units of 万 with two decimals: 25000 becomes 2.5 and then
		// "2.50万", while exactly 10000 stays "10000".
		if (favNum > 10000) {
			DecimalFormat df = new DecimalFormat("#.00");
			float k = (float)favNum / 10000.0f;
			sb.append(df.format(k));
			sb.append("万");
		} else {
			sb.append(favNum);
		}
		holder.favNumView.setText(sb.toString());
		return itemView;
	}

	/**
	 * 替换数据列表；列表不为空时，所有选中状态重置为未选中。
	 */
	public void resetData(DDList list) {
		// With an empty list the old flags are kept unchanged.
		collectList = list;
		if (list .size() > 0) {
			selected.clear();
			selected = null;

			selected = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++) {
				selected.add(false);
			}
		}
	}
	
	/**
	 * Redraws so every visible row shows or hides its checkbox.
	 */
	public void setEditMode(boolean bEdit) {
		editMode = bEdit;
		notifyDataSetChanged();
	}
}
