/*
 * Hosts the ring-setting flow in one container: a fresh start shows RingSettingFragment, and its
 * onChangeRing callback replaces it with a ChangeRingFragment for the chosen type. That fragment
 * is pushed on the back stack, so Back returns to the setting list.
 */
package com.soldaren.ui.mine.changering;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;

public class CurrentRingSettingActivity extends BaseFragmentActivity implements RingSettingFragment.ChangRingListener{
	private ImageButton backButton;
	private TextView titleView;

	/**
	 * Set in onDestroy so callbacks that arrive after destruction do not touch views or commit
	 * fragment transactions.
	 */
	private boolean destroyed;

	@Override
	public void onChangeRing(int type){
		if (destroyed) {
			return;
		}
		// Only types 0–2 change the title; type 3 and other values keep the current title but
		// still open ChangeRingFragment.
		switch(type){
		case 0:
			titleView.setText(R.string.set_ringtone);
			break;
		case 1:
			titleView.setText(R.string.set_notification);
			break;
		case 2:
			titleView.setText(R.string.set_alarm);
			break;
		default:
			break;
		}

		ChangeRingFragment changeRingFragment = new ChangeRingFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		changeRingFragment.setArguments(args);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frag, changeRingFragment);
		ft.addToBackStack("changering");
		// Commits even after state has been saved, so the transaction may be lost if the activity
		// is later restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_ring);

		destroyed = false;

		titleView = (TextView) findViewById(R.id.header_title);

		backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// On restore, the fragment manager brings back its own fragments, so adding
		// RingSettingFragment again would stack a duplicate.
		if (savedInstanceState == null) {
			RingSettingFragment ringSettingFragment = new RingSettingFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frag, ringSettingFragment);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

}
