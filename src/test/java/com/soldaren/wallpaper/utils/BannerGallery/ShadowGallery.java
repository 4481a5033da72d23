package com.soldaren.wallpaper.utils.BannerGallery;

import android.widget.Gallery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only shadow of Gallery: its scroll runs at once. A Gallery scrolls by a runnable that posts itself until its
 * Scroller's time is up, but Robolectric's clock stands still while it runs the main looper, so the banner's scroll
 * (MyGallery moves to the next banner every five seconds) would run it for ever. With an animation of 0 ms the
 * scroll ends on its second run, at the banner it moves to.
 */
@Implements(Gallery.class)
public class ShadowGallery extends ShadowAbsSpinner {

    @RealObject
    private Gallery gallery;

    @Implementation
    protected void setAnimationDuration(int animationDurationMillis) {
        // The argument is ignored: every duration becomes 0 ms, so the scroll runnable ends on its
        // second run instead of reposting itself while Robolectric's clock stands still.
        ReflectionHelpers.setField(gallery, "mAnimationDuration", 0);
    }
}
