/*
 * Ringtone settings that RingtoneAppConfig hands out, exposing a ring home path.
 */
package com.melnodex.componentbase.ringtone.config;

public interface IDDListFragmentConfig {
    String getRingHomePath();

}
