/*
 * Sends an illegal-content report at most once per twelve hours for each id and type pair, storing
 * the last report time in shared preferences.
 */
package com.soldaren.wallpaper.controller;

import android.support.annotation.NonNull;

import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;

public class ReportIllegalController {
    private static final String PREF_KEY_PREFIX = "PREF_REPORT_ILLEGAL_";

    public static boolean reportIllegal(@NonNull String id, int type, int reason) {
        boolean toReport = false;
        // reason is not part of the key, so a second reason for the same id and type within the
        // window is dropped.
        String key = PREF_KEY_PREFIX + id + "_" + type;
        long lastReportTime = SPUtil.loadPrefLong(CommonUtils.getAppContext(), key, 0L);
        long now = System.currentTimeMillis();
        // 同一内容12小时内只举报一次
        if (now - lastReportTime > 12 * 60 * 60 * 1000L) {
            AppDepend.Ins.provideDataManager().reportIllegal(id, type, reason).enqueue(null);
            // The time is saved when the request is queued, not when it succeeds.
            SPUtil.savePrefLong(CommonUtils.getAppContext(), key, now);
            toReport = true;
        }
        return toReport;
    }
}
