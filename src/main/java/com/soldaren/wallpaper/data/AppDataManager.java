/*
 * Builds a DataManager as a dynamic proxy that forwards each interface call to an ApiService or a
 * PreferencesHelper, chosen by the interface that declares the called method. create is the only
 * way to get one, because the constructor is private.
 */
package com.soldaren.wallpaper.data;

import android.support.annotation.NonNull;

import com.soldaren.wallpaper.data.api.service.ApiService;
import com.soldaren.wallpaper.data.sp.PreferencesHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 数据管理器实现类
 */
public class AppDataManager implements InvocationHandler {
	
	private ApiService apiService;
	private PreferencesHelper preferencesHelper;
	
	private AppDataManager(ApiService apiService, PreferencesHelper preferencesHelper) {
		this.apiService = apiService;
		this.preferencesHelper = preferencesHelper;
	}
	
	public static DataManager create(@NonNull ApiService apiService, @NonNull PreferencesHelper preferencesHelper) {
		AppDataManager appDataManager = new AppDataManager(apiService, preferencesHelper);
		Class<?>[] interfaces = { DataManager.class };
		return (DataManager) Proxy.newProxyInstance(AppDataManager.class.getClassLoader(), interfaces, appDataManager);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Dispatch compares the method's declaring interface exactly. A method declared directly
		// on DataManager, or an Object method such as toString routed through the proxy, ends at
		// the exception below.
		if (ApiService.class == method.getDeclaringClass()) {
			return method.invoke(apiService, args);
		} else if (PreferencesHelper.class == method.getDeclaringClass()) {
			return method.invoke(preferencesHelper, args);
		}
		throw new IllegalStateException("Method implementation class not found");
	}
	
}
