/*
 * App-level ringtone settings built by Builder. config() never returns null. If no
 * IDDListFragmentConfig was set, it writes a DefaultRingtoneConfig into the shared Builder, so
 * later calls return that same default instance.
 */
package com.melnodex.componentbase.ringtone.config;

public class RingtoneAppConfig {
    private Builder builder;

    private RingtoneAppConfig(Builder builder) {
        this.builder = builder;
    }

    public IDDListFragmentConfig config() {
        if (null == builder.ringtoneConfig) {
            builder.ringtoneConfig = new DefaultRingtoneConfig();
        }
        return builder.ringtoneConfig;
    }

    public static class Builder {
        private IDDListFragmentConfig ringtoneConfig;

        public RingtoneAppConfig build() {
            return new RingtoneAppConfig(this);
        }

        public Builder setRingtoneConfig(IDDListFragmentConfig ringtoneConfig) {
            this.ringtoneConfig = ringtoneConfig;
            return this;
        }
    }
}
