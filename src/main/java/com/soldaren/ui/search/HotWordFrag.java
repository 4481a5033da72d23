/*
 * Shows the search module's hot keyword list in a grid and reports a tapped keyword to the host
 * activity. The adapter holds no copy of the data. Each call reads the current list from ModMgr's
 * search manager, so a refresh only needs notifyDataSetChanged. The observer registered with
 * MessageManager in onCreateView makes that call when hot word data updates, and onDestroyView
 * detaches it. The host activity must implement IHotKeyWordListener, which onAttach checks.
 */
package com.soldaren.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ISearchHotWordObserver;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.ringtone.R;

import java.util.List;

/*
 * 热词列表
 * */
public class HotWordFrag extends Fragment {
	private static final String TAG = "HotWordFrag";
	
	private GridView gridView;
	private HotWordAdapter adapter;
	private IHotKeyWordListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The cast is checked here so onItemClick can call listener later without further
			// checks; a host that does not implement the interface gets a ClassCastException
			// naming it.
			listener=(IHotKeyWordListener)activity;
		}catch(ClassCastException e) {
			e.printStackTrace();
			throw new ClassCastException(activity.toString()+"must implements IHotKeyWordListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_hotword, container, false);
		
		gridView = (GridView)view.findViewById(R.id.hotKeywordGrid);
		adapter=new HotWordAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes straight into the search manager's current list, the same
				// list getCount sizes the grid from, so a cell's position is also its rank.
				List<HotKeywordData> keywords = ModMgr.getSearchMgr().getHotKeyWords();
				HotKeywordData keyword = keywords.get(position);
				// A null entry is ignored and nothing is reported to the host.
				if(keyword == null) {
					return;
				}
				
				listener.onWordSel(keyword.mKeyword);
			}
			
		});
		// Registered after the adapter exists because the observer calls adapter; it is paired
		// with the detach in onDestroyView, so no update reaches a destroyed view.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_SEARCH_HOT_WORD,
												hotWordObserver);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_SEARCH_HOT_WORD,
				hotWordObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	class HotWordAdapter extends BaseAdapter {
		/**
		 * The adapter is built in onCreateView, which runs after onAttach, so getActivity is
		 * non-null when this initializer runs.
		 */
		private LayoutInflater inflater = LayoutInflater.from(getActivity());

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid shows nothing until data arrives.
			if(ModMgr.getSearchMgr().getHotKeyWords() != null) {
				return ModMgr.getSearchMgr().getHotKeyWords().size();
			} else {
				return 0;
			}			
		}

		@Override
		public Object getItem(int position) {
			if(ModMgr.getSearchMgr().getHotKeyWords() != null) {
				return ModMgr.getSearchMgr().getHotKeyWords().get(position);
			} else {
				return 0;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view handed back by the grid is reused, and only a null convertView inflates a
			// new one.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.hot_keyword_item, null, false);
			}
			
			HotKeywordData keyword = ModMgr.getSearchMgr().getHotKeyWords().get(position);			
			
			TextView sn = (TextView)convertView.findViewById(R.id.hot_keyword_ranklist_item_sn);
			// The rank shown starts at one: position 0 displays "1".
			sn.setText(String.valueOf(position + 1));
			TextView word = (TextView)convertView.findViewById(R.id.hot_keyword_ranklist_item);
			word.setText(keyword.mKeyword);
			
			ImageView img = (ImageView)convertView.findViewById(R.id.trend_icon);
			// The sign of mTrend picks the icon: positive shows the up arrow, negative the down
			// arrow, and zero hides it with GONE so it takes no space.
			if(keyword.mTrend > 0) {
				img.setImageResource(R.drawable.search_up);
				img.setVisibility(View.VISIBLE);
			} else if(keyword.mTrend < 0) {
				img.setImageResource(R.drawable.search_down);
				img.setVisibility(View.VISIBLE);
			} else{
				img.setVisibility(View.GONE);
			}
			
			img = (ImageView)convertView.findViewById(R.id.new_icon);
			if(keyword.mNew > 0) {
				img.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike the trend icon's GONE, keeps the badge's layout space reserved
				// whether or not it shows.
				img.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * A field initializer creates one observer per fragment, so the instance attached in
	 * onCreateView is the same one detached in onDestroyView.
	 */
	private ISearchHotWordObserver hotWordObserver = new ISearchHotWordObserver() {

		@Override
		public void onDataUpdate() {
			adapter.notifyDataSetChanged();
		}
		
	};
	
	/**
	 * Implemented by the host activity to receive the keyword text of a tapped grid item.
	 */
	public interface IHotKeyWordListener {
		public void onWordSel(String word);
	}
}
