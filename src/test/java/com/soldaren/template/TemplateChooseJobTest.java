package com.soldaren.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.TestLooper;
import com.soldaren.template.ui.aetemp.AETempActivity;
import com.soldaren.template.ui.aetemp.AETempFragment;
import com.soldaren.template.ui.aetemp.AETempPreviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateChooseJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The template list opens from the app's entry with the server's templates, and a chosen one is previewed. */
    @Test
    public void templateListOpensAndChosenTemplateIsPreviewed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTemplateComponent.Ins.service().startAETempActivity(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AETempActivity.class.getName(), started.getComponent().getClassName());
        AETempActivity list = Robolectric.buildActivity(AETempActivity.class, started).setup().get();
        Fragment fragment = list.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        assertTrue(fragment instanceof AETempFragment);

        RecyclerView templates = fragment.getView().findViewById(R.id.list_rv);
        assertTrue("templates arrive from the server", TestLooper.waitFor(() -> templates.getChildCount() == 3));
        assertEquals("春日相册", ((TextView) templates.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        templates.getChildAt(0).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(AETempPreviewActivity.class.getName(), preview.getComponent().getClassName());
        AETempPreviewActivity screen = Robolectric.buildActivity(AETempPreviewActivity.class, preview).setup().get();
        assertEquals("春日相册", ((TextView) screen.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals("放入六张照片", ((TextView) screen.findViewById(R.id.desc_tv)).getText().toString());
    }
}
