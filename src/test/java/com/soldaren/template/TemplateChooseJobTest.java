package com.soldaren.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.TestLooper;
import com.soldaren.common.utils.ClickUtil;
import com.soldaren.template.ui.aetemp.AETempActivity;
import com.soldaren.template.ui.aetemp.AETempFragment;
import com.soldaren.template.ui.aetemp.AETempPreviewActivity;
import com.soldaren.template.ui.aetemp.AETempRecordActivity;
import com.soldaren.wallpaper.ui.AeTemplateActivity;
import com.soldaren.wallpaper.ui.Screens;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateChooseJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One content server for the whole class.
        ContentServer.start();
    }

    /** ClickUtil keeps the last tap's time, on Robolectric's clock that starts anew each test: forget it after a test. */
    @After
    public void forgetTheLastTap() throws Exception {
        // This is a private static field, so it is read reflectively and set with a null instance.
        // If it is renamed, every test fails here.
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** The template list opens from the app's entry with the server's templates, and a chosen one is previewed. */
    @Test
    public void templateListOpensAndChosenTemplateIsPreviewed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This only starts the activity; the test builds it from the intent.
        VideoTemplateComponent.Ins.service().startAETempActivity(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AETempActivity.class.getName(), started.getComponent().getClassName());
        AETempActivity list = Robolectric.buildActivity(AETempActivity.class, started).setup().get();
        Fragment fragment = list.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        assertTrue(fragment instanceof AETempFragment);

        RecyclerView templates = fragment.getView().findViewById(R.id.list_rv);
        // The content server lists exactly 3 templates, the first titled 春日相册.
        assertTrue("templates arrive from the server", TestLooper.waitFor(() -> templates.getChildCount() == 3));
        assertEquals("春日相册", ((TextView) templates.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        templates.getChildAt(0).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(AETempPreviewActivity.class.getName(), preview.getComponent().getClassName());
        AETempPreviewActivity screen = Robolectric.buildActivity(AETempPreviewActivity.class, preview).setup().get();
        assertEquals("春日相册", ((TextView) screen.findViewById(R.id.title_name_tv)).getText().toString());
        // The preview shows the chosen template's title and description.
        assertEquals("放入六张照片", ((TextView) screen.findViewById(R.id.desc_tv)).getText().toString());
    }

    /**
     * The server's config turns the DIY templates on: the home title's DIY button opens the template list, and a
     * chosen template, after the DIY module's download, is downloaded itself and reaches its record screen.
     */
    @Test
    public void homeDiyButtonLeadsToATemplatesRecordScreenAfterTheModuleDownload() throws Exception {
        // The DIY entry depends on the server config, so the test waits for showAETemp first.
        assertTrue("the server's config arrives", TestLooper.waitFor(() -> VideoTemplateComponent.Ins.service().showAETemp()));
        MainActivity main = Screens.openMain();
        View diy = main.findViewById(com.soldaren.wallpaper.R.id.aetemp_iv);
        // The DIY button is visible only while showAETemp is true.
        assertEquals(View.VISIBLE, diy.getVisibility());
        diy.performClick();
        AeTemplateActivity list = Screens.openNext(main, AeTemplateActivity.class);
        RecyclerView templates = list.findViewById(R.id.list_rv);
        assertTrue("templates arrive from the server", TestLooper.waitFor(() -> templates.getChildCount() == 3));
        templates.getChildAt(0).performClick();
        AETempPreviewActivity preview = Screens.openNext(list, AETempPreviewActivity.class);

        // as on a first use, the DIY module is not there yet (the app's preferences outlive a test)
        App.getConfig().config().setAETempSOVersion(0);
        preview.findViewById(R.id.download_btn).performClick();
        // 继续下载: the DIY module (aetemp_so zip) downloads and unzips, then the template itself
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        Intent[] record = new Intent[1];
        // The intent is stored as it is found, because reading it consumes it.
        assertTrue("the template reaches its record screen", TestLooper.waitFor(() -> {
            record[0] = shadowOf(preview).getNextStartedActivity();
            return record[0] != null;
        }));
        assertEquals(AETempRecordActivity.class.getName(), record[0].getComponent().getClassName());
        // the module (32-bit package) is recorded as unpacked
        assertEquals(230, App.getConfig().config().getAETempSOVersion());
        AETempRecordActivity screen = Robolectric.buildActivity(AETempRecordActivity.class, record[0]).setup().get();
        // The record screen accepts the intent the preview built rather than closing at once.
        assertFalse(screen.isFinishing());
    }
}
