/*
 * Process-wide singleton that forwards every server-config call to a delegate. init must run
 * before any other method, because each method dereferences the delegate. The holder class creates
 * the instance lazily and thread-safely on the first getInstance call.
 */
package com.soldaren.common.config;

public class ConfigManager implements IServerConfig {

    private IServerConfig delegate;

    private static class InstanceHolder {
        private static final ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void addConfigListener(IConfigListener l) {
        delegate.addConfigListener(l);
    }

    @Override
    public void delConfigListener(IConfigListener l) {
        delegate.delConfigListener(l);
    }

    @Override
    public Object getConfig(String key) {
        return delegate.getConfig(key);
    }

    public void init(IServerConfig delegate){
        this.delegate = delegate;
    }

    @Override
    public void loadServerConfig() {
        delegate.loadServerConfig();
    }
}
