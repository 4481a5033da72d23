/*
 * No-op ILocalService: startLocalDataActivity ignores its activity and config and does nothing.
 */
package com.melnodex.componentbase.local.service;

import android.app.Activity;

import com.melnodex.componentbase.local.config.LocalDataConfig;

public class EmptyLocalService implements ILocalService {
    @Override
    public void startLocalDataActivity(Activity activity, LocalDataConfig localDataConfig) {

    }
}
