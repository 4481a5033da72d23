package com.melnodex.componentbase.local;

import android.app.Application;

import com.melnodex.componentbase.local.config.AppConfig;

/**
 * 本地模块组件接口，所有的本地模块，必须实现此接口的init方法
 */
public interface ILocalComponent {

    /**
     * 初始化
     *
     * @param application Application对象
     * @param config      初始化配置
     */
    void init(Application application, AppConfig config);
}
