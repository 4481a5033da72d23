package com.soldaren.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.aetemp.AETempActivity;
import com.soldaren.template.ui.aetemp.AETempFragment;
import com.soldaren.template.ui.aetemp.AETempPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateChooseJobTest {

    /** The template list opens from the app's entry, and a chosen template opens its preview. */
    @Test
    public void templateListOpensAndChosenTemplateIsPreviewed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTemplateComponent.Ins.service().startAETempActivity(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AETempActivity.class.getName(), started.getComponent().getClassName());
        AETempActivity list = Robolectric.buildActivity(AETempActivity.class, started).setup().get();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.content_fl) instanceof AETempFragment);

        AETempData data = new AETempData();
        data.setId(21);
        data.setTitle("春日相册");
        data.setDesp("放入六张照片");
        data.setPreview_video_url("http://video.example/aetemp/21.mp4");
        AETempPreviewActivity.start(list, 1, data);
        Intent preview = shadowOf(list).getNextStartedActivity();
        AETempPreviewActivity screen = Robolectric.buildActivity(AETempPreviewActivity.class, preview).setup().get();
        assertEquals("春日相册", ((TextView) screen.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals("放入六张照片", ((TextView) screen.findViewById(R.id.desc_tv)).getText().toString());
    }
}
