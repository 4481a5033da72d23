/*
 * Wraps an optional IVideoTemplateConfig set through the Builder and hands it out, falling back to
 * DefaultVideoTemplateConfig when none was given.
 */
package com.melnodex.componentbase.video_template.config;

public class AppConfig {
    private Builder builder;

    private AppConfig(Builder builder) {
        this.builder = builder;
    }

    public IVideoTemplateConfig config() {
        // The default is stored back into the Builder, so later calls return that same instance
        // rather than a new one each time.
        if (builder.videoTemplateConfig == null) {
            builder.videoTemplateConfig = new DefaultVideoTemplateConfig();
        }
        return builder.videoTemplateConfig;
    }

    public static class Builder {
        private IVideoTemplateConfig videoTemplateConfig;

        public Builder setVideoTemplateConfig(IVideoTemplateConfig videoTemplateConfig) {
            this.videoTemplateConfig = videoTemplateConfig;
            return this;
        }

        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
