/*
 * Module entry point: RingtoneComponent instantiates the implementing class reflectively, then
 * passes it the application and config.
 */
package com.melnodex.componentbase.ringtone;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;

public interface IRingtoneComponent {
    void init(@NonNull Application app, RingtoneAppConfig config);
}
