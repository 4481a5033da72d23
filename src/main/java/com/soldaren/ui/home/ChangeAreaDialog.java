/*
 * Lets the user pick a city from the resource array city_list, with city_list_alpha supplying each
 * row's index letter, shown in an IndexListView with fast scroll and letter headers. Tapping a row
 * sends an OBSERVER_LIST_AREA message through MessageManager carrying the city name and the list
 * id given to the constructor, then dismisses. The inner adapter maps each letter to its first row
 * to serve SectionIndexer jumps. The two arrays must be the same length and rows with the same
 * letter must be adjacent, or headers and section jumps stop matching. The Context-only
 * constructor leaves currentArea null, so observers then receive a null list id.
 */
package com.soldaren.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IListAreaObserver;
import com.soldaren.ringtone.R;
import com.soldaren.util.widget.IndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ChangeAreaDialog extends Dialog{
	private static final String TAG = ChangeAreaDialog.class.getSimpleName();

	IndexListView areaList;
	Button confirmButton;
	Button cancelButton;


	Context context;
    AreaAdapter adapter;
    /**
     * Position of the row drawn as checked; -1 means none, and getView compares every position
     * against it.
     */
    int selectedIndex = -1;
    String[] cityNames;
    String[] cityAlphas;
    /**
     * Identifies which list asked for the change; it is forwarded untouched as the second argument
     * of onAreaChanged.
     */
    String currentArea;

	public ChangeAreaDialog(Context context, int theme, String currentArea){
		super(context, theme);
		this.context = context;
        this.currentArea = currentArea;
	}

    public ChangeAreaDialog(Context context) {
        super(context);
        this.context = context;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_area);
        cityNames = context.getResources().getStringArray(R.array.city_list);
		cityAlphas = context.getResources().getStringArray(R.array.city_list_alpha);
		adapter = new AreaAdapter(context, cityNames, cityAlphas);
		areaList = (IndexListView) findViewById(R.id.area_list);
		areaList.setFastScrollEnabled(true);
		setCanceledOnTouchOutside(true);

		areaList.setAdapter(adapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				// Redraws rows so the tapped one shows its check mark before the dialog closes.
				adapter.notifyDataSetChanged();
				// Guards the array access, since the adapter row count and cityNames come from the
				// same array but the position comes from the list view.
				if (selectedIndex > -1 && selectedIndex < cityNames.length) {
					DDLog.d(TAG, "选择地域：" + cityNames[selectedIndex]);
                    final String area = cityNames[selectedIndex];
                    // Copied into final locals so the anonymous Caller, which runs later via
                    // asyncNotify, reads fixed values rather than the dialog's fields.
                    final String area_list_id = currentArea;
					MessageManager.getInstance().asyncNotify(
							MessageID.OBSERVER_LIST_AREA,
							new MessageManager.Caller<IListAreaObserver>(){

								@Override
								public void call() {
									ob.onAreaChanged(area, area_list_id);
								}
							});
				}

				// Cleared so that if this dialog is shown again no row starts out checked.
				selectedIndex = -1;
				ChangeAreaDialog.this.dismiss();
			}
		});
	}

	private class AreaAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater inflater;
        private String[] cityNames;
        private String[] cityAlphas;
        /**
         * Letter to the index of the first row carrying it, e.g. alphas {"A","A","B"} gives A→0
         * and B→2.
         */
        private HashMap<String, Integer> alphaPositions;
        private String[] sectionLetters;

		public AreaAdapter(Context context, String[] names, String[] alphas) {
			inflater = LayoutInflater.from(context);
            cityNames = names;
            cityAlphas = alphas;

            alphaPositions = new HashMap<>();
            for(int i=0; i<alphas.length; ++i) {
				// Only the first occurrence is stored, so a section jump lands on the top of its
				// group.
				if (!alphaPositions.containsKey(alphas[i])) {
					alphaPositions.put(alphas[i], i);
				}
			}

			Set<String> sectionLetterSet = alphaPositions.keySet();
			ArrayList<String> sectionLetterList = new ArrayList<>(sectionLetterSet);
			// Sections follow String natural order, which for single capital letters is
			// alphabetical, independent of row order.
			Collections.sort(sectionLetterList);
			sectionLetters = new String[sectionLetterList.size()];
			sectionLetterList.toArray(sectionLetters);
		}

		@Override
		public int getCount() {
			return cityNames.length;
		}

		@Override
		public Object getItem(int position) {
			if (position < cityNames.length) {
				return cityNames[position];
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			String letter = sectionLetters[sectionIndex];
			// Every section letter came from alphaPositions' own key set, so the lookup always
			// finds an entry for a valid sectionIndex.
			return alphaPositions.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			String alpha = cityAlphas[position];
			// Linear search over the sorted letters; every row letter is a key, so the fallback of
			// 0 is reached only if the letter is absent from sectionLetters.
			for(int i=0; i<sectionLetters.length; ++i) {
				if (sectionLetters[i].equals(alpha)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sectionLetters;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_area, null);
				holder = new ViewHolder2();
				holder.alphaView = (TextView) convertView.findViewById(R.id.area_list_alpha);
				holder.nameView = (CheckedTextView) convertView.findViewById(R.id.area_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

			// Both branches are needed because recycled row views keep the checked state of
			// whatever row they showed before.
			if (position == selectedIndex) {
				holder.nameView.setChecked(true);
			} else {
				holder.nameView.setChecked(false);
			}

			holder.nameView.setText(cityNames[position]);
			String a = cityAlphas[position];
			// A single space as the "previous letter" makes row 0 always show its header, unless
			// its own letter is a space.
			String last = " ";
			if ((position - 1) >= 0) {
				last = cityAlphas[position - 1];
			}
			// A header is shown only where the letter changes, e.g. alphas A,A,B show headers on
			// rows 0 and 2 only.
			if (!last.equals(a)) {
				holder.alphaView.setVisibility(View.VISIBLE);
				holder.alphaView.setText(a);
			} else {
				holder.alphaView.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Caches the two child views per row so recycled rows skip findViewById.
	 */
	private static class ViewHolder2 {
		TextView alphaView;
		CheckedTextView nameView;
	}
}
