/*
 * Invisible launcher step: asks WallpaperMelnodexService to change the wallpaper now, then closes.
 */
package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldaren.wallpaper.autochange.WallpaperMelnodexService;

/**
 * 桌面快捷方式“一键换壁纸”的入口：不显示界面，让换壁纸服务立即更换一张壁纸后关闭自己。
 */
public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = new Intent(this, WallpaperMelnodexService.class);
            intent.putExtra("change_wallpaper_now", 1);
            startService(intent);
        } catch (Exception ignored) {
        }
        // finish runs even when startService throws, so the activity does not stay open.
        finish();
    }
}
