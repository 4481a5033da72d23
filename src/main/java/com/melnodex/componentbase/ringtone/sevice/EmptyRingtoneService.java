/*
 * No-op IRingtoneService that RingtoneComponent.service() installs when no real service has been
 * set. The launch, bind, unbind, pause, stop and download calls do nothing. newDDListFragment
 * returns null, so a caller adding that fragment has to handle a null result.
 */
package com.melnodex.componentbase.ringtone.sevice;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;

public class EmptyRingtoneService implements IRingtoneService {
    @Override
    public void startRingToneMelnodexActivity(@NonNull Context context) {

    }

    @Override
    public Fragment newDDListFragment(Context context, DDListFragmentConfig builder) {
        return null;
    }

    @Override
    public void bindPlayService(@NonNull Activity activity) {

    }

    @Override
    public void unbindPlayService(@NonNull Activity activity) {

    }

    @Override
    public void servicePause() {

    }

    @Override
    public void serviceStop() {

    }

    @Override
    public void downloadSoft(Activity activity, String url, String path) {

    }


}
