/*
 * Shows a list of collections in an Android list view. setList stores the CollectList, getCount
 * and getItem read from it, and getView fills a recycled row with picture, title, content, time,
 * author and a formatted favourite count. The play and position hooks are no-ops.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.log.DDLog;
import com.soldaren.mod.list.CollectList;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FormatUtils;

import java.text.DecimalFormat;

public class CollectListAdapter extends BaseListAdapter {
	private Context context;
	private static final String TAG = "CollectListAdapter";
	private CollectList collectList;

	public CollectListAdapter(Context c){
		context = c;
	}

	@Override
	public int getCount() {
		// While no list is set, the adapter reports zero rows, so the list view does not call
		// getView.
		if(collectList != null){
			return collectList.size();
		}else {
			DDLog.d(TAG, "count:0");
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(collectList != null)
			return collectList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not stable item keys.
		return position;
	}

	@Override
	public void setInPlay(boolean b) {

	}

	@Override
	public void setCurPos(int pos) {

	}

	@Override
	public View getView(int visiblePosition, View view, ViewGroup parent) {
		if(collectList == null) {
			DDLog.d(TAG, "return null");
			return null;
		}

        CollectViewHolder holder;
        // Child views are looked up and cached in a holder only for newly inflated rows. Recycled
        // rows get their holder back from the tag.
        if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.listitem_collect, parent,false);
			holder = new CollectViewHolder();
			holder.picView = (ImageView)view.findViewById(R.id.pic);
			holder.titleView = (TextView)view.findViewById(R.id.title);
			holder.contentView = (TextView)view.findViewById(R.id.content);
			// One-line content in big-font mode is set only at inflation and stays with recycled
			// rows.
			if (CommonUtils.isMIUIBigFontMode()){
				holder.contentView.setLines(1);
			}
			holder.timeView = (TextView)view.findViewById(R.id.releate_time);
			holder.favNumView = (TextView)view.findViewById(R.id.fav_num);
			holder.artistView = (TextView)view.findViewById(R.id.artist);

			view.setTag(holder);
        }else{
        	holder = (CollectViewHolder)view.getTag();
        }

        CollectData collectData = collectList.get(visiblePosition);
		DDLog.d(TAG, "title:" + collectData.title + ", content:" + collectData.content);
        ImageLoader.getInstance().displayImage(collectData.pic, holder.picView, ImageLoaderOption.getInstance().getCollectPicOptions());
		holder.titleView.setText(collectData.title);
		holder.contentView.setText(collectData.content);
		holder.timeView.setText(collectData.time);
		String artist;
		// A null or empty author falls back to a fixed label.
		if(TextUtils.isEmpty(collectData.artist)){
			artist = "多多网友";
		}else{
			artist = collectData.artist;
		}
		holder.artistView.setText(artist);

		// The favourite count arrives as a string and is converted to an int by
		// FormatUtils.String2Int.
		int iFavNum = FormatUtils.String2Int(collectData.favNum, 1000);
		StringBuilder sbFavNum = new StringBuilder();
		// Counts above 10000 are shown in units of ten thousand with two decimals: 25000 becomes
		// 2.5 and prints "2.50万". Counts of 10000 and below print as plain integers.
		if(iFavNum > 1e4){
			DecimalFormat df = new DecimalFormat("#.00");
			float fFavNum = iFavNum/10000.0F;
			sbFavNum.append(df.format(fFavNum));
			sbFavNum.append("万");
		}else {
			sbFavNum.append(iFavNum);
		}
		holder.favNumView.setText(sbFavNum.toString());
		return view;
	}
	
	@Override
	public void setList(DDList list) {
		// The list must be a CollectList, or the cast throws ClassCastException.
		collectList = (CollectList)list;
	}
	private static class CollectViewHolder{
		ImageView picView;
		TextView titleView;
		TextView contentView;
		TextView timeView;
		TextView favNumView;
		TextView artistView;
	}
}
