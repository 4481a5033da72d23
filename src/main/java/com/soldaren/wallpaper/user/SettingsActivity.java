/*
 * Hosts a SettingsFragment with its search title hidden, under a title bar whose back arrow
 * finishes the activity, and closes itself when the event bus reports a logout. onCreate registers
 * the activity as an observer of the user-status event and onDestroy unregisters it, so update is
 * only wired up between those two calls.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.StringUtils;

@StatisticsPage("设置")
public class SettingsActivity extends BaseActivity implements Observer {

    /**
     * Launches with a plain intent that carries no extras, and nothing in this activity reads any.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_settings);

        TextView titleName = findViewById(R.id.title_name_tv);
        titleName.setText("设置");

        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Passing false hides the fragment's own search title, since this activity already shows
        // its own title row.
        transaction.replace(R.id.content_fl, SettingsFragment.newInstance(false));
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the change possibly not being restored.
        transaction.commitAllowingStateLoss();
        // Pairs with the unregister call in onDestroy, which uses the same event name and
        // observer.
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Finishes only when three things hold: the event name matches ignoring case, a bundle is
        // present, and its status equals oper_logout ignoring case. A missing status becomes "",
        // so the comparison never sees null.
        if (StringUtils.equalsIgnoreCase(arg.getEventName(), "event_user_status_changed")
                && arg.getBundle() != null
                && arg.getBundle().getString("key_user_status_changed", "").equalsIgnoreCase("oper_logout")) {
            finish();
        }
    }
}
