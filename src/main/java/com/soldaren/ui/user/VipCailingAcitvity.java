/*
 * Shows a recommended ring list in a fragment, sends item taps to a ring click listener, closes on
 * the back view, and stops the shared player when the screen is destroyed.
 */
package com.soldaren.ui.user;

import android.os.Bundle;
import android.view.View;

import com.soldaren.base.bean.ListType;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerServiceUtil;

public class VipCailingAcitvity extends BaseFragmentActivity {

    private DDListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_cailing);

        // The fragment comes from the layout set just above, so that layout must hold this id or
        // the listener call fails.
        listFragment = (DDListFragment) getSupportFragmentManager().findFragmentById(R.id.vipcaiing_frag);
        listFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(this));

        RingList ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "21", false, "");
        listFragment.setListAndAdapter(ringList, new RingListAdapter(this));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing leads to onDestroy, which stops playback.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service can be null, so playback is stopped only when an instance is present;
        // leaving this screen halts any playing ring.
        PlayerService player =   PlayerServiceUtil.getInstance().getService();
        if(player != null){
            player.stop();
        }
    }
}
