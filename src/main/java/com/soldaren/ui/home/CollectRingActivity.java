/*
 * Shows one ring collection: it fetches the CollectData stored in App under the "parakey" extra,
 * titles the header with it, hosts a DDListFragment in list_layout filled with that collection's
 * rings, and shows its picture, description and favourite count. onCreate must run addListFragment
 * before using listFragment; a missing intent or data returns early, so no list or info is shown.
 * The favourite button stores the collection through ModMgr's user list manager, confirms with a
 * toast and reports the action through HttpRequest. Closing the page stops PlayerService playback
 * when a service is available.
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.widget.KwToast;

import java.text.DecimalFormat;

public class CollectRingActivity extends BaseFragmentActivity {
	private static final String TAG = "CollectListActivity";
	private TextView headerTitle;
	private DDListFragment listFragment;
	private Button favButton;
	private Button shareButton;
	private CollectData collectData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_ring);

		favButton = (Button) findViewById(R.id.fav_btn);
		shareButton = (Button) findViewById(R.id.share_btn);
		headerTitle = (TextView) findViewById(R.id.header_title);

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		if (intent == null) {
			DDLog.e(TAG, "wrong intent null");
			return;
		}
		// Only a lookup key travels in the intent; the CollectData object itself is kept by App
		// and retrieved here.
		String key = intent.getStringExtra("parakey"); // 根据key得到参数
		collectData = (CollectData) App.getPara(key);

		if (collectData == null) {
			DDLog.e(TAG, "wrong collect data prarm");
			return;
		}
		headerTitle.setText(collectData.title);

		// Assigns listFragment, so it has to run before the listener and adapter are set on it.
		addListFragment();
		RingList list = new RingList(ListType.LIST_TYPE.list_ring_collect, collectData.id, false, "");
		listFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(this));
		// The list type list_ring_collect plus the collection id select which rings the RingList
		// loads.
		listFragment.setListAndAdapter(list, new RingListAdapter(this));

		showCollectInfo();
	}

    /**
     * Stops any ring started from this page so audio does not continue after leaving it.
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
		// A fragment restored by the FragmentManager after recreation is reused instead of adding
		// a duplicate.
		listFragment = (DDListFragment) manager.findFragmentById(R.id.list_layout);
		if (listFragment != null) {
			return;
		}
		listFragment = new DDListFragment();
		FragmentTransaction transation = manager.beginTransaction();
		transation.add(R.id.list_layout, listFragment);
		// Does not throw if the activity state has already been saved, but the add may then be
		// lost on restore.
		transation.commitAllowingStateLoss();
	}

	private void showCollectInfo() {
        ImageView imageView = (ImageView)findViewById(R.id.pic);
        TextView contentView = (TextView)findViewById(R.id.content);
		TextView favNumView = (TextView)findViewById(R.id.fav_num);

        ImageLoader.getInstance().displayImage(collectData.pic, imageView, ImageLoaderOption.getInstance().getCollectPicOptions());
        contentView.setText(collectData.content);

		// favNum is held as a string, so it is converted to an int through FormatUtils before
		// formatting.
		int num = FormatUtils.String2Int(collectData.favNum, 1000);
		StringBuilder sb = new StringBuilder();
		// Above 10000 the count is shown in ten-thousands with two decimals, e.g. 25000 becomes
		// 2.5 and prints as "2.50万"; 10000 or less prints as the plain number.
		if(num > 10000) { // 1万转换成1.00万
			String s = new DecimalFormat("#.00").format((float)num/10000.0f);
			sb.append(s);
			sb.append("万");
		} else {
			sb.append(num);
		}
		favNumView.setText(sb.toString());

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收藏
				ModMgr.getUserListMgr().addCollect(collectData);
				KwToast.show("添加收藏成功", Toast.LENGTH_SHORT);
				HttpRequest.logFavorateAsyc(collectData.id,12,"collect",ListType.LIST_TYPE.list_ring_collect.toString());
			}
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
