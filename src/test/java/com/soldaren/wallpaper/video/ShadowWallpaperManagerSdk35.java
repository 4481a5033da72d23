package com.soldaren.wallpaper.video;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only shadow of WallpaperManager for SDK 35. Robolectric 4.18.1's own ShadowWallpaperManager names
 * android.app.wallpaper.WallpaperDescription (API 36) in its methods, so reflecting on it on SDK 35 fails
 * before WallpaperManager can even initialise. This one takes its place: no live wallpaper is set until the
 * system's picker sets one ({@link #live}, which a test sets where the user confirms the picker). A still
 * wallpaper set through setBitmap is kept in {@link #bitmap}.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerSdk35 {

    /** The live wallpaper the system's picker set, or null. */
    public WallpaperInfo live;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        // Stays null until a test sets live, so the app sees no live wallpaper until the picker
        // step is played out.
        return live;
    }

    /** The bitmap last set as the still wallpaper, or null. */
    public Bitmap bitmap;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        // Only records the bitmap; it has no other effect.
        this.bitmap = bitmap;
    }
}
