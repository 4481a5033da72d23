/*
 * The contract YoukuVideoComponent relies on to create a class by name and initialise it with the
 * application and config.
 */
package com.melnodex.componentbase.youkuvideo;

import android.app.Application;

import com.melnodex.componentbase.youkuvideo.config.YoukuVideoAppConfig;

public interface IYoukuVideoComponent {
    void init(Application application, YoukuVideoAppConfig config);
}
