/*
 * Fallback IDDListFragmentConfig whose ring home path is always null.
 */
package com.melnodex.componentbase.ringtone.config;

public class DefaultRingtoneConfig implements IDDListFragmentConfig {
    @Override
    public String getRingHomePath() {
        return null;
    }
}
