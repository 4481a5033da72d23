package io.agora.propeller.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Agora sample's wired headset receiver: ACTION_HEADSET_PLUG "state" 1 is plugged.
 */
public class HeadsetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            HeadsetPlugManager.getInstance().notifyHeadsetPlugged(plugged, HeadsetPlugManager.WIRED);
        }
    }
}
