/*
 * Shows a two-tab screen for picking a ringtone, notification or alarm sound, or a coloring ring
 * when the "type" argument is 3. onCreateView reads that argument, builds two RingList objects and
 * wraps each in a DDListFragment that the inner RingPagerAdapter serves to the ViewPager. A
 * separate adapter is used on the second page: CailingListAdapter for type 3,
 * SystemRingListAdapter otherwise. initIndicator sizes an underline image, and the page listener
 * slides it and recolors the tab buttons. PlayerService is flagged as "in setting ringtone" while
 * the view exists, and playback is stopped when the view is destroyed.
 */
package com.soldaren.ui.mine.changering;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.DDLog;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingListAdapter;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class ChangeRingFragment extends Fragment {
	private static final String TAG = "ChangeRingFragment";
	/**
	 * Sizes both arrays and splits the screen width for the indicator; the pager's page count
	 * comes from pageFragments.size() instead.
	 */
	private static final int PAGE_COUNT = 2;

	private ImageView indicatorView;
	/**
	 * Quarter of pageWidth left uncovered by the indicator bar in each page slot; half of it is
	 * applied on the left so the bar sits centered in its tab.
	 */
	private int indicatorOffset;
	/**
	 * Horizontal scale that stretches the page_bar bitmap to pageWidth minus indicatorOffset; the
	 * vertical scale stays 1.
	 */
	private float indicatorScale;
	private int pageWidth;

	private Button[] tabButtons = new Button[PAGE_COUNT];
	private ViewPager viewPager;

	private int screenWidth = 0;

	private RingList[] ringLists = new RingList[PAGE_COUNT];
	/**
	 * Backing list for RingPagerAdapter, filled in onCreateView in page order (index 0 first, then
	 * index 1).
	 */
	private List<DDListFragment> pageFragments = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		DDLog.d(TAG,"onCreateView");

		View v = inflater.inflate(R.layout.fragment_change_ring, container,false);

		initIndicator(v);

		// Paired with setInSettingRingtone(false) in onDestroyView, so the flag stays set only
		// while this view exists.
		PlayerService.setInSettingRingtone(true);
		tabButtons[0] = (Button) v.findViewById(R.id.btn_list);
		tabButtons[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(0);
			}
		});

		tabButtons[1] = (Button) v.findViewById(R.id.btn_system);
		tabButtons[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(1);
			}
		});

		viewPager = (ViewPager) v.findViewById(R.id.vp_myring_setting_pager);

		// Selects the list pair: 0 ringtone, 1 notification, 2 alarm, 3 coloring ring. Any other
		// value matches no case and leaves ringLists unset.
		int changeType = getArguments().getInt("type", 0);
		DDLog.d(TAG,"change type:" + changeType);
		switch (changeType) {
			case 0: { // 铃声

				tabButtons[0].setText(R.string.hot_ringtone);

				ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "1", false, "");
				ringLists[1] = new RingList(ListType.LIST_TYPE.sys_ringtone);
			}
			break;
			case 1: {// 通知
				tabButtons[0].setText(R.string.hot_notification);

				ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "5", false, "");
				ringLists[1] = new RingList(ListType.LIST_TYPE.sys_notify);
			}
			break;
			case 2: { //闹钟
				tabButtons[0].setText(R.string.hot_alarm);

				// The alarm tab uses a keyword search list, not a recommendation list like the
				// other types.
				ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_search, "闹钟", "input");
				ringLists[1] = new RingList(ListType.LIST_TYPE.sys_alarm);
			}
			break;
			case 3: //彩铃
				tabButtons[0].setText(R.string.hot_coloring);
				tabButtons[1].setText(R.string.manage_coloring);

				if (CommonUtils.canShowCMCailing()) {
					ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "20", false, "");
				} else {
					ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "21", false, "");
				}

				// When canShowCMCailing() is false, ringLists[1] is not assigned, so the second
				// page receives a null list.
				if (CommonUtils.canShowCMCailing()) {
					ringLists[1] = new RingList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
				}
				break;
		}

		// Cleared first so a recreated view does not append a second set of pages to the list the
		// adapter reads.
		pageFragments.clear();
		DDListFragment fragment = new DDListFragment();
		fragment.setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
		fragment.setListAndAdapter(ringLists[0], new RingListAdapter(getActivity()));
		pageFragments.add(fragment);

		// Type 3 shows coloring-ring entries on the second page; all other types show system
		// sounds through SystemRingListAdapter.
		if (changeType == 3){
			fragment = new DDListFragment();
			fragment.setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
			fragment.setListAndAdapter(ringLists[1], new CailingListAdapter(getActivity()));
			pageFragments.add(fragment);
		} else {
			fragment = new DDListFragment();
			fragment.setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
			fragment.setListAndAdapter(ringLists[1], new SystemRingListAdapter(getActivity()));
			pageFragments.add(fragment);
		}


		// Uses the child fragment manager because the page fragments are nested inside this
		// fragment.
		viewPager.setAdapter(new RingPagerAdapter(getChildFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
				Matrix matrix = new Matrix();
				matrix.setScale(indicatorScale, 1);
				// Indicator x = start of page `index` plus the fraction `positionOffset` already scrolled, plus
				// half the margin to center it. With a 1080 px screen, pageWidth 540 and
				// indicatorOffset 135: page 0 at positionOffset=0.5 gives 0 + 67 + 270 = 337.
				matrix.postTranslate(pageWidth * index + indicatorOffset / 2 + (int) (pageWidth * positionOffset), 0);
				indicatorView.setImageMatrix(matrix);
			}

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tabButtons.length; i++) {
					DDLog.d(TAG, "i:" + i + "  position:" + position);
					// Gives the selected tab's button the selected text color and every other tab
					// the normal color.
					tabButtons[i].setTextColor(
							getResources().getColor(i == position ? R.drawable.home_list_button_text_selectcolor : R.drawable.home_list_button_text_color));
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}

		});
		return v;
	}

	@Override
	public void onDestroy(){
		DDLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();

		DDLog.d(TAG, "onDestroyView");
		// Stops whatever preview was playing once the screen goes away, for example when the back
		// stack pops this fragment.
		PlayerService.setInSettingRingtone(false);
		PlayerService service = PlayerServiceUtil.getInstance().getService();
		if (null != service) {
			service.stop();
		}
	}

	@Override
	public void onDetach(){
		DDLog.d(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause(){
		DDLog.d("ChangeRingFragment", "onPause");
		super.onPause();
	}

	@Override
	public void onStop(){
		DDLog.d("ChangeRingFragment", "onStop");
		super.onStop();
	}

	private void initIndicator(View v) {
		indicatorView = (ImageView) v.findViewById(R.id.iv_myring_seperator);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Example with a 1080 px wide screen: pageWidth is 540, indicatorOffset is 135 and showW
		// is 405. For a bitmap 90 px wide, indicatorScale is 4.5.
		pageWidth = screenWidth / PAGE_COUNT;
		indicatorOffset = pageWidth / 4;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_bar);
		int bmpW = bitmap.getWidth();
		int showW = pageWidth - indicatorOffset;
		DDLog.d(TAG, "bmpW = "+bmpW + ", showW = " + showW);
		indicatorScale = (float)showW / bmpW;

		Matrix matrix = new Matrix();
		matrix.setScale(indicatorScale, 1);
		// Starts the bar under the first tab, shifted right by half the margin (67 px in the
		// example above).
		matrix.postTranslate(indicatorOffset / 2, 0);
		indicatorView.setImageMatrix(matrix);
	}

	private class RingPagerAdapter extends FragmentPagerAdapter {
		// Get fragment corresponding to a specific position.
		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance, so both page fragments are created in onCreateView,
			// not lazily by the adapter.
			return pageFragments.get(position);
		}

		public RingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageFragments.size();
		}
	}
}
