/*
 * Feeds a ranked artist list into an Android list view. setList stores the ArtistList, getCount
 * and getItem read from it, and getView fills one recycled row per position with picture, name,
 * work, 1-based rank and a formatted sales figure. setInPlay and setCurPos do nothing here.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.log.DDLog;
import com.soldaren.mod.list.ArtistList;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;

import java.text.DecimalFormat;

public class ArtistListAdapter extends BaseListAdapter {
	private Context context;
	private static final String TAG = "CollectListAdapter";
	private ArtistList artistList;

	public ArtistListAdapter(Context c){
		context = c;
	}

	@Override
	public int getCount() {
		// While no list is set, the adapter reports zero rows, so the list view does not ask
		// getView for any row.
		if(artistList != null){
			return artistList.size();
		}else {
			DDLog.d(TAG, "count:0");
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(artistList != null)
			return artistList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable item keys across setList.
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
		if(artistList == null) {
			DDLog.d(TAG, "return null");
			return null;
		}

		ArtistViewHolder holder;
		// The row and its holder are built only when there is no view to recycle. Otherwise the
		// holder kept in the tag is reused, which skips the findViewById lookups.
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.listitem_artist, parent,false);
			holder = new ArtistViewHolder();
			holder.picView = (ImageView)view.findViewById(R.id.pic);
			holder.titleView = (TextView)view.findViewById(R.id.title);
			holder.contentView = (TextView)view.findViewById(R.id.content);
			holder.saleView = (TextView)view.findViewById(R.id.sale);
			holder.snView = (TextView)view.findViewById(R.id.sn);
			// Big-font tweaks are applied only when a row is inflated, and recycled rows keep
			// them.
			if (CommonUtils.isMIUIBigFontMode()){
				holder.contentView.setLines(1);
				holder.snView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}

			view.setTag(holder);
		}else{
			holder = (ArtistViewHolder)view.getTag();
		}

		ArtistData artistData = artistList.get(visiblePosition);
		ImageLoader.getInstance().displayImage(artistData.pic, holder.picView, ImageLoaderOption.getInstance().getArtistPicOptions());
		holder.titleView.setText(artistData.name);
		holder.contentView.setText(artistData.work);
		// The rank is 1-based, so position 0 shows "1".
		holder.snView.setText("" + (visiblePosition + 1));

		int iSale = artistData.sale;
		StringBuilder sbSale = new StringBuilder();
		sbSale.append("彩铃销售:");
		// Sales above 10000 are shown in units of ten thousand with two decimals. For example,
		// 123456 becomes 12.3456 and prints "12.35万". A value of exactly 10000 takes the else
		// branch and prints unchanged.
		if(iSale > 1e4){
			DecimalFormat df = new DecimalFormat("#.00");
			float fSale = iSale/10000.0F;
			sbSale.append(df.format(fSale));
			sbSale.append("万");
		}else {
			sbSale.append(iSale);
		}
		holder.saleView.setText(sbSale.toString());
		return view;
	}

	@Override
	public void setList(DDList list) {
		// The cast needs an ArtistList; any other DDList subtype throws ClassCastException.
		artistList = (ArtistList)list;
	}
	private static class ArtistViewHolder{
		ImageView picView;
		TextView titleView;
		TextView contentView;
		TextView saleView;
		TextView snView;
	}
}
