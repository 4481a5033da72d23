/*
 * Contract for opening a local-data screen from an activity, configured by a LocalDataConfig.
 */
package com.melnodex.componentbase.local.service;

import android.app.Activity;

import com.melnodex.componentbase.local.config.LocalDataConfig;

public interface ILocalService {

    void startLocalDataActivity(Activity activity, LocalDataConfig localDataConfig);
}
