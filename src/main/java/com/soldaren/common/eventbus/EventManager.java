/*
 * Process-wide publish/subscribe registry keyed by event name. Each name maps to one Observable,
 * created on its first registration, which keeps observers in ten priority buckets. registerEvent
 * and unregisterEvent add to and remove from that Observable. sendEvent looks the Observable up
 * and posts delivery to the main thread through AppExecutors. Names with no Observable or no
 * observers are dropped without posting anything.
 */
package com.soldaren.common.eventbus;

import android.os.Bundle;

import com.soldaren.common.AppExecutors;

import java.util.HashMap;
import java.util.Map;

public class EventManager {
    /**
     * Observable clamps priorities to 1..10 and notifies lower numbers first. For example,
     * priority 2 is notified before the default 5, and 0 is treated as 1.
     */
    public static final int DEFAULT_PRIORITY = 5;
    /**
     * Entries are never removed, even after their last observer unregisters.
     */
    private Map<String, Observable> observables = new HashMap<>();
    private static EventManager instance;

    private EventManager() {
    }

    /**
     * The second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册一个默认级别的事件
     *
     * @param eventName 事件名称
     * @param observer  观察者对象
     */
    public void registerEvent(String eventName, Observer observer) {
        registerEvent(eventName, DEFAULT_PRIORITY, observer);
    }

    /**
     * 注册一个事件
     *
     * @param eventName 事件名称
     * @param priority  对象接收消息的优先级
     * @param observer  观察者对象
     */
    public void registerEvent(String eventName, int priority, Observer observer) {
        // Null or empty names and null observers are ignored silently. Observable itself would
        // throw on a null observer.
        if (eventName == null || eventName.isEmpty() || observer == null) {
            return;
        }
        Observable observable;

        // The first registration for a name creates its Observable, and later registrations reuse
        // it.
        if (!observables.containsKey(eventName)) {
            observable = new Observable();
            observables.put(eventName, observable);
        } else {
            observable = observables.get(eventName);
        }

        if (observable != null) {
            // The duplicate check covers only one bucket. The same observer registered at priority
            // 3 and at priority 7 is stored twice and notified twice per event.
            observable.addObserver(observer, priority);
        }
    }

    public void unregisterEvent(String eventName, Observer observer) {
        if (eventName == null || eventName.isEmpty() || observer == null) {
            return;
        }
        if (observables.containsKey(eventName)) {
            Observable observable = observables.get(eventName);
            if (observable != null) {
                // deleteObserver removes the observer from every priority bucket.
                observable.deleteObserver(observer);
            }
        }
    }

    public void sendEvent(String eventName) {
        // Observers then receive an EventInfo whose getBundle returns null.
        sendEvent(eventName, null);
    }

    public void sendEvent(final String eventName, final Bundle b) {
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        if (!observables.containsKey(eventName)) {
            return;
        }

        final Observable observable = observables.get(eventName);
        // The count is checked on the sending thread, but the observer list is copied only when
        // the posted task runs on the main thread. Observers added or removed in between are
        // therefore included or skipped.
        if (observable == null || observable.countObservers() == 0)
            return;

        //所有的通知都在主线程进行
        AppExecutors.getInstance().mainThread().execute(() -> observable.notifyObservers(new EventInfo(eventName, b)));
    }

    // 评论成功
    public static final String EVENT_COMMENT_SUCCESS = "event_comment_add";
    // 绑定手机成功
    public static final String EVENT_BIND_PHONE_SUCCESS = "event_bind_phone_success";
    // 登录成功
    public static final String EVENT_LOGIN_SUCCESS = "event_login_success";
    // 用户信息改变
    public static final String EVENT_USER_STATUS_CHANGED = "event_user_status_changed";
    // 资源详细数据更新
    public static final String EVENT_UPDATE_RES_DETAIL = "event_update_res_detail";
    // 关注一个人成功
    public static final String EVENT_USER_ATTENTION_ADD = "event_user_attention_add";
    // 取消关注一个人成功
    public static final String EVENT_USER_ATTENTION_DELETE = "event_user_attention_delete";
    // 分享成功
    public static final String EVENT_SHARE_SUCCESS = "event_share_success";

    /**
     * Names are matched by exact string in the map, so each constant must stay distinct from every
     * other one.
     */
    public static final String EVENT_POST_ADDPRAISENUM = "event_post_addpraisenum";
    public static final String EVENT_POST_ADDDISSNUM = "event_post_adddissnum";
    public static final String EVENT_COMMENT_ADDPRAISENUM = "event_comment_addpraisenum";
    public static final String EVENT_COMMENT_ADDDISSNUM = "event_comment_adddissnum";
    public static final String EVENT_AETEMP_ADDPRAISENUM = "event_aetemp_addpraisenum";
    public static final String EVENT_AETEMP_ADDDISSNUM = "event_aetemp_adddissnum";
    public static final String EVENT_VIDEO_ADDPRAISENUM = "event_video_addpraisenum";
    public static final String EVENT_VIDEO_ADDDISSNUM = "event_video_adddissnum";
    public static final String EVENT_PIC_ADDPRAISENUM = "event_pic_addpraisenum";
    public static final String EVENT_PIC_ADDDISSNUM = "event_pic_adddissnum";
    public static final String EVENT_ALBUM_ADDPRAISENUM = "event_album_addpraisenum";
    public static final String EVENT_ALBUM_ADDDISSNUM = "event_album_adddissnum";
    public static final String EVENT_LOCAL_VIDEO_CHANGED = "event_local_video_changed";
    public static final String EVENT_AUTOCHANGELIVEWALLPAPERLIST_ADDDATA = "event_autochangelivewallpaperlist_adddata";

    public static final String EVENT_AUTOCHANGELIVEWALLPAPERLIST_REMOVEDATA = "event_autochangelivewallpaperlist_removedata";
    public static final String EVENT_AUTOCHANGELIVEWALLPAPER_MODE_CHANGED = "event_autochangelivewallpaper_mode_changed";
    public static final String EVENT_AUTOCHANGELIVEWALLPAPER_LOCK_SCREEN_ENABLE_CHANGED = "event_autochangelivewallpaper_lock_screen_enable_changed";
    public static final String EVENT_AUTOCHANGELIVEWALLPAPER_VIDEO_RATION = "event_autochangelivewallpaper_video_ration";
    public static final String EVENT_AUTOCHANGELIVEWALLPAPER_VOICE_CHANGED = "event_autochangelivewallpaper_voice_changed";
}
