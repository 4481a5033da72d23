/*
 * App-level slide-video settings built by Builder. config() never returns null. With no
 * ISlideVideoConfig set, it stores a DefaultSlideVideoConfig in the shared Builder, so repeated
 * calls return the same default instance.
 */
package com.melnodex.componentbase.slidevideo.config;

public class SlideVideoAppConfig {
    private Builder builder;

    private SlideVideoAppConfig(Builder builder) {
        this.builder = builder;
    }

    public ISlideVideoConfig config() {
        if (null == builder.slideVideoConfig) {
            builder.slideVideoConfig = new DefaultSlideVideoConfig();
        }
        return builder.slideVideoConfig;
    }

    public static class Builder {
        private ISlideVideoConfig slideVideoConfig;

        public SlideVideoAppConfig build() {
            return new SlideVideoAppConfig(this);
        }

        public Builder setSlideVideoConfig(ISlideVideoConfig slideVideoConfig) {
            this.slideVideoConfig = slideVideoConfig;
            return this;
        }
    }
}
