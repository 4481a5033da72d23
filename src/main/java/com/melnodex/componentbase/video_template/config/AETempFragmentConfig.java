/*
 * Carries an image ratio and image spacing for a fragment, set through the nested Builder and read
 * back by the two getters.
 */
package com.melnodex.componentbase.video_template.config;

import com.soldaren.common.utils.DensityUtil;

public class AETempFragmentConfig {
    /**
     * The built config reads this Builder's fields on every call, so setter calls made after
     * build() still change what it returns.
     */
    private Builder builder;

    private AETempFragmentConfig(Builder builder) {
        this.builder = builder;
    }

    public float imageRatio() {
        return builder.imageRatio;
    }

    public float imageSpacing() {
        return builder.imageSpacing;
    }

    public static class Builder {
        private float imageRatio = 0.74583334f;
        /**
         * The default spacing is 1 dp converted to pixels when the Builder is created.
         */
        private float imageSpacing = DensityUtil.dp2px(1.0f);

        public Builder setImageRatio(float imageRatio) {
            this.imageRatio = imageRatio;
            return this;
        }

        public Builder setImageSpacing(float imageSpacing) {
            this.imageSpacing = imageSpacing;
            return this;
        }

        public AETempFragmentConfig build() {
            return new AETempFragmentConfig(this);
        }
    }
}
