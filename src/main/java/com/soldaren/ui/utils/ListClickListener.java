/*
 * Three click listeners share BaseClickListener, which checks the clicked row id against the
 * current DDList and passes it on as an index. The ring listener hands the list and index to the
 * player service. The collection and artist listeners store the clicked item under a fixed key
 * with App.setPara and start the matching activity with that key in the "parakey" extra. setList
 * must be called before any click takes effect.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soldaren.App;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.log.DDLog;
import com.soldaren.player.PlayerService;
import com.soldaren.ui.home.ArtistRingActivity;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.util.PlayerServiceUtil;

/**
 * DDListFragment列表项的点击处理: 铃声列表播放点击的铃声, 合集和歌手列表打开对应的铃声列表.
 * 头部和尾部的id为负数, 不处理.
 */
public class ListClickListener {
	private static final String TAG = "ListClickListener";

	private static abstract class BaseClickListener implements OnDDListItemClickListener {
		protected Activity activity;
		protected DDList list;

		BaseClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void setList(DDList list) {
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter id, not the position, serves as the index, so rows whose id falls
			// outside the list are ignored. With a list of 3, ids 0 to 2 pass and id 3 returns
			// early. The check also keeps the int cast below in range.
			if (id < 0 || list == null || id >= list.size()) {
				return;
			}
			onClick((int) id);
		}

		abstract void onClick(int index);
	}

	public static class RingClickListenter extends BaseClickListener {
		public RingClickListenter(Activity activity) {
			super(activity);
		}

		@Override
		void onClick(int index) {
			// When the service is not available, the click is only logged and nothing plays.
			PlayerService ps = PlayerServiceUtil.getInstance().getService();
			if (ps != null) {
				ps.setSong(list, index);
			} else {
				DDLog.e(TAG, "PlayerService is unavailable!");
			}
		}
	}

	public static class CollectClickListener extends BaseClickListener {
		public CollectClickListener(Activity activity) {
			super(activity);
		}

		@Override
		void onClick(int index) {
			// 合集对象通过App.setPara传递, intent中只带key
			CollectData collect = (CollectData) list.get(index);
			App.setPara("collectdata", collect);
			Intent intent = new Intent(activity, CollectRingActivity.class);
			intent.putExtra("parakey", "collectdata");
			activity.startActivity(intent);
		}
	}

	public static class ArtistClickListener extends BaseClickListener {
		public ArtistClickListener(Activity activity) {
			super(activity);
		}

		@Override
		void onClick(int index) {
			// Same hand-off as the collection listener, under the key "artistdata"; the cast
			// expects this listener to be set only on artist lists.
			ArtistData artist = (ArtistData) list.get(index);
			App.setPara("artistdata", artist);
			Intent intent = new Intent(activity, ArtistRingActivity.class);
			intent.putExtra("parakey", "artistdata");
			activity.startActivity(intent);
		}
	}
}
