/*
 * Shows one artist's page: it takes the ArtistData stored in App under the key passed as the
 * "parakey" extra, titles the header with the artist name, hosts a DDListFragment in list_layout
 * loaded with that artist's ring list, and fills the picture, work text and sales count. onCreate
 * must run addListFragment before touching listFragment, and a missing intent or data returns
 * early, leaving the page without a list. Leaving the activity stops PlayerService playback
 * whenever PlayerServiceUtil returns a service.
 */
package com.soldaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.DDLog;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerServiceUtil;

import java.text.DecimalFormat;

public class ArtistRingActivity extends BaseFragmentActivity {
	private static final String TAG = "ArtistRingActivity";
	private TextView headerTitle;
	private DDListFragment listFragment;
	private Button firstButton;
	private Button secondButton;
	private ArtistData artistData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_ring);

		headerTitle = (TextView) findViewById(R.id.header_title);

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		if (intent == null) {
			DDLog.e(TAG, "wrong intent == null");
			return;
		}
		// The artist object is not serialized into the intent; only its lookup key travels, so a
		// missing or stale key yields null below.
		String key = intent.getStringExtra("parakey"); // 根据key得到参数
		artistData = (ArtistData) App.getPara(key);

		if (artistData == null) {
			DDLog.e(TAG, "wrong collect data prarm");
			return;
		}
		headerTitle.setText(artistData.name);


		// Must come before the two listFragment calls, because it is what assigns the field.
		addListFragment();
		RingList list = new RingList(ListType.LIST_TYPE.list_ring_artist, artistData.id, false, "");
		listFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(this));
		listFragment.setListAndAdapter(list, new RingListAdapter(this));

		showArtistInfo();
	}

    /**
     * Stops playback on exit so a ring started from this list does not keep playing after the page
     * closes.
     */
    @Override
    protected void onDestroy() {
        PlayerService ps = PlayerServiceUtil.getInstance().getService();
        if (ps!= null) {
            ps.stop();
        }
        super.onDestroy();
    }

	private void addListFragment() {
		FragmentManager manager = getSupportFragmentManager();
		// After recreation the FragmentManager restores the earlier fragment into list_layout, so
		// reusing it avoids stacking a second list on top.
		if (manager.findFragmentById(R.id.list_layout) instanceof DDListFragment) {
			listFragment = (DDListFragment) manager.findFragmentById(R.id.list_layout);
			return;
		}
		listFragment = new DDListFragment();
		FragmentTransaction transation = manager.beginTransaction();
		transation.add(R.id.list_layout, listFragment);
		// commitAllowingStateLoss does not throw if the activity state was already saved, at the
		// cost of the add possibly being lost on restore.
		transation.commitAllowingStateLoss();
	}

	private void showArtistInfo() {
        ImageView imageView = (ImageView)findViewById(R.id.pic);
        TextView contentView = (TextView)findViewById(R.id.content);
		TextView favNumView = (TextView)findViewById(R.id.sale);

        ImageLoader.getInstance().displayImage(artistData.pic, imageView, ImageLoaderOption.getInstance().getArtistPicOptions());
        contentView.setText(artistData.work);

		int num = artistData.sale;
		StringBuilder sb = new StringBuilder();
		sb.append("彩铃销量:");
		// Counts above 10000 are shown in units of ten thousand with two decimals, e.g. 12345
		// becomes 1.2345 and prints as "1.23万"; exactly 10000 still prints as "10000".
		if(num > 10000) { // 1万转换成1.00万
			String s = new DecimalFormat("#.00").format((float)num/10000.0f);
			sb.append(s);
			sb.append("万");
		} else {
			sb.append(num);
		}
		favNumView.setText(sb.toString());
    }
}
