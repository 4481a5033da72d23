/*
 * Contract for server-fetched settings: lookup by key, listeners notified of changes, and a call
 * that triggers loading.
 */
package com.soldaren.common.config;

/**
 * 应用中从服务器端获得的配置信息接口
 * 外部想获得服务器端的某个配置，可以使用getConfig()
 * 外部想监控配置的变化，可以使用addConfigListener()
 */
public interface IServerConfig {
    interface IConfigListener {
        void OnConfigListener();
    }

    Object getConfig(String key);

    void addConfigListener(IConfigListener l);

    void delConfigListener(IConfigListener l);

    void loadServerConfig();
}
