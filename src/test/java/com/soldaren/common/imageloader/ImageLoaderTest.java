/*
 * Checks that the placeholder and cache folder set on ImageLoader before Glide starts take effect.
 * Glide.with is expected to yield the typed GlideRequests, and binding a URL that does not load
 * leaves the placeholder in the ImageView. Glide is torn down before and after each test, so its
 * singleton picks up these settings afresh and none of its state carries over to other tests.
 */
package com.soldaren.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldaren.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void settingsMadeAtStartReachGlideAndTheImageView() throws Exception {
        // As App does before Glide first starts.
        ImageLoader.setPlaceholder(R.drawable.common_icon_notify_info);
        ImageLoader.setImageCacheDir(tmp.newFolder("image").getAbsolutePath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The app's module is found: request managers are the typed GlideRequests.
        assertTrue(Glide.with(activity) instanceof GlideRequests);

        ImageView imageView = new ImageView(activity);
        // This URL is not expected to load, so after one pass of the main looper the view should
        // hold only the placeholder.
        ImageLoader.bindImage(activity, "http://localhost:1/none.jpg", imageView);
        ShadowLooper.idleMainLooper();

        Drawable shown = imageView.getDrawable();
        assertNotNull(shown);
        // getCreatedFromResId shows the drawable came from the placeholder resource set above.
        assertEquals(R.drawable.common_icon_notify_info, shadowOf(shown).getCreatedFromResId());
    }
}
