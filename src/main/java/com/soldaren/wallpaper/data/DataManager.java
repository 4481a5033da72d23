package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.data.api.service.ApiService;
import com.soldaren.wallpaper.data.sp.PreferencesHelper;

/**
 * 数据管理接口
 */
public interface DataManager extends ApiService, PreferencesHelper {

}
