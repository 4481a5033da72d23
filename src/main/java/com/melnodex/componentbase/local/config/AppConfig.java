/*
 * Configuration built from a Builder that holds no settings yet; build only wraps the builder.
 */
package com.melnodex.componentbase.local.config;

/**
 * 本地模块配置参数
 */
public class AppConfig {
    private Builder builder;

    public AppConfig(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {

        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
