/*
 * Holds the Builder itself, not a copy of its settings. Calling setYoukuVideoConfig on the builder
 * after build changes what config returns.
 */
package com.melnodex.componentbase.youkuvideo.config;

/**
 * Wraps a Builder; config() never returns null, defaulting to DefaultYoukuVideoConfig.
 */
public class YoukuVideoAppConfig {
    private Builder builder;

    private YoukuVideoAppConfig(Builder builder) {
        this.builder = builder;
    }

    public IYoukuVideoConfig config() {
        if (null == builder.youkuVideoConfig) {
            // The default is stored back into the builder, so later calls return that same object.
            builder.youkuVideoConfig = new DefaultYoukuVideoConfig();
        }
        return builder.youkuVideoConfig;
    }

    public static class Builder {
        private IYoukuVideoConfig youkuVideoConfig;

        public YoukuVideoAppConfig build() {
            return new YoukuVideoAppConfig(this);
        }

        public Builder setYoukuVideoConfig(IYoukuVideoConfig youkuVideoConfig) {
            this.youkuVideoConfig = youkuVideoConfig;
            return this;
        }
    }
}
