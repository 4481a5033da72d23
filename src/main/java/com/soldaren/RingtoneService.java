/*
 * Implements IRingtoneService by opening RingToneMelnodexActivity, building DDListFragment
 * instances from a DDListFragmentConfig, and binding PlayerService. Binding goes through the
 * application context with one shared connection that stores the bound service in
 * PlayerServiceUtil. servicePause and serviceStop act on that stored service and do nothing until
 * it is connected. downloadSoft hands off to DownloadSoftManager.
 */
package com.soldaren;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.ringtone.sevice.IRingtoneService;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.DownloadSoftManager;
import com.soldaren.util.PlayerServiceUtil;

/**
 * Exposes the ringtone screens, the ring list fragment and the play service through the
 * IRingtoneService interface.
 */
public class RingtoneService implements IRingtoneService {

    /**
     * One connection per RingtoneService, so unbindPlayService passes the same object that
     * bindPlayService registered. The binder is cast to PlayerService.MyBinder, so it must come
     * from PlayerService.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayerServiceUtil.getInstance().setService(((PlayerService.MyBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PlayerServiceUtil.getInstance().setService(null);
        }
    };

    @Override
    public void startRingToneMelnodexActivity(@NonNull Context context) {
        Intent intent = new Intent(context, RingToneMelnodexActivity.class);
        // The host may pass its application context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public Fragment newDDListFragment(Context context, DDListFragmentConfig listConfig) {
        // DDListFragment builds its adapter and list from these arguments in onCreateView.
        Bundle args = new Bundle();
        // listConfig must be non-null; these three keys are the ones the arguments Bundle carries.
        args.putString("ringdd_from", listConfig.from());
        args.putString("ringdd_listtype", listConfig.listType());
        args.putString("ringdd_key", listConfig.keyword());
        DDListFragment fragment = new DDListFragment();
        fragment.setArguments(args);
        // The click listener is not in the Bundle; it lives only on this fragment instance.
        fragment.setOnSelectClickListener(listConfig.selectClickListener());
        return fragment;
    }

    @Override
    public void bindPlayService(@NonNull Activity activity) {
        // Binding and unbinding both go through the application context, so the calls match
        // whichever activity makes them, and the binding is not tied to one activity.
        Intent intent = new Intent(activity.getApplicationContext(), PlayerService.class);
        activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbindPlayService(@NonNull Activity activity) {
        // unbindService throws IllegalArgumentException when this connection is not registered,
        // for example on unbind without bind or a second unbind.
        try {
            activity.getApplicationContext().unbindService(connection);
        } catch (IllegalArgumentException e) {
            // not bound
        }
        // Cleared explicitly because onServiceDisconnected is not called on a normal unbind.
        PlayerServiceUtil.getInstance().setService(null);
    }

    @Override
    public void servicePause() {
        // Null until onServiceConnected runs, which happens asynchronously after bindPlayService,
        // so an early call is ignored.
        PlayerService service = PlayerServiceUtil.getInstance().getService();
        if (service != null) {
            service.pause();
        }
    }

    @Override
    public void serviceStop() {
        PlayerService service = PlayerServiceUtil.getInstance().getService();
        if (service != null) {
            service.stop();
        }
    }

    @Override
    public void downloadSoft(Activity activity, String uri, String path) {
        DownloadSoftManager.getInstance(activity).downloadSoft(uri, path);
    }
}
