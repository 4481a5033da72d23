/*
 * Single enum instance acting as the local module's entry point. init builds a fixed
 * implementation class by reflection and passes it the Application and config. service() returns
 * the ILocalService given to setService, or an empty fallback.
 */
package com.melnodex.componentbase.local;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.local.config.AppConfig;
import com.melnodex.componentbase.local.service.EmptyLocalService;
import com.melnodex.componentbase.local.service.ILocalService;

/**
 * 本地模块的主要门面类
 */
public enum LocalComponent {
    /**
     * 初始化对象
     */
    Ins;

    private static final String APP_CLASS_NAME = "com.melnodex.local.App";

    private ILocalService service;

    public void init(Application application) {
        init(application, null);
    }

    @NonNull
    public ILocalService service() {
        // A null service, including after setService(null), is replaced by an EmptyLocalService,
        // so callers never get null.
        if (service == null) {
            service = new EmptyLocalService();
        }
        return service;
    }

    public void setService(ILocalService s) {
        service = s;
    }

    /**
     * 初始化相关配置
     *
     * @param application 主要用于初始化组件的Application
     * @param config      配置信息
     */
    public void init(Application application, AppConfig config) {
        try {
            // Any failure, such as the class being absent or not implementing ILocalComponent, is
            // printed and swallowed.
            ILocalComponent localComponent = (ILocalComponent) Class.forName(APP_CLASS_NAME).newInstance();
            localComponent.init(application, config);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
