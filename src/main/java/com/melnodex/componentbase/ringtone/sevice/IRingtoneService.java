package com.melnodex.componentbase.ringtone.sevice;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;

/**
 * 外部调用ringtone service
 */
public interface IRingtoneService {
    /**
     * 打开ringtone首页
     */
    void startRingToneMelnodexActivity(@NonNull Context context);

    /**
     * ringtone列表片段
     *
     * @param context
     * @param listConfig
     * @return
     */
    Fragment newDDListFragment(Context context, DDListFragmentConfig listConfig);

    /**
     * 绑定播放服务
     *
     * @param activity
     */
    void bindPlayService(@NonNull Activity activity);

    /**
     * 解绑播放服务
     *
     * @param activity
     */
    void unbindPlayService(@NonNull Activity activity);

    /**
     * 暂停播放服务
     */
    void servicePause();

    /**
     * 停止播放服务
     */
    void serviceStop();

    /**
     * 下载文件用
     * @param activity
     * @param uri
     * @param path
     */
    void downloadSoft(Activity activity, String uri, String path);

}
