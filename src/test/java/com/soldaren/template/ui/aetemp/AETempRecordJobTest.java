/*
 * Covers the animated-template flow: recording a filled template, opening its record screen, and
 * reading a cached template back. AE_JSON is a small animation description with one image asset
 * and one text layer. It is written to data.json in the encrypted form the tasks read. Recording
 * and parsing report through listeners, so each test keeps the outcome in a small array and polls
 * it with TestLooper.waitFor. The record screen is driven through Robolectric shadows, which hand
 * it a picker result.
 */
package com.soldaren.template.ui.aetemp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.soldaren.TestLooper;
import com.soldaren.common.utils.TxtEncryptUtil;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.AETempData;
import com.soldaren.wallpaper.model.WallpaperData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AETempRecordJobTest {
    /**
     * 720 by 1280 at 25 frames per second over frames 0 to 75; image asset image_0 is 300 by 200
     * and backs the layer "photo", and the text layer "title" has one keyframe with white fill fc
     * [1,1,1]. The exact "fc":[1,1,1] text must stay, since the last test swaps it by string
     * replacement.
     */
    private static final String AE_JSON = "{\"v\":\"5.1.1\",\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":75,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":300,\"h\":200,\"u\":\"images/\",\"p\":\"img_0.png\"}],"
            + "\"layers\":[{\"ty\":2,\"nm\":\"photo\",\"refId\":\"image_0\"},"
            + "{\"ty\":5,\"nm\":\"title\",\"t\":{\"d\":{\"k\":[{\"s\":{\"t\":\"标题\",\"f\":\"Font\",\"s\":30,\"fc\":[1,1,1]},\"t\":0}]}}}]}";

    /**
     * Writes the whole content over any old file and returns the file, so calls can be nested.
     */
    private static File write(File file, byte[] content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** A downloaded template filled with the user's picture and text records to the destination. */
    @Test
    public void filledTemplateIsRecorded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File template = new File(app.getFilesDir(), "template_1");
        template.mkdirs();
        // Stored encrypted with TxtEncryptUtil, the form the tasks read.
        File json = write(new File(template, "data.json"), TxtEncryptUtil.encrypt(AE_JSON.getBytes(StandardCharsets.UTF_8)));
        byte[] bgVideo = new byte[1024];
        // One non-zero byte gives the fake video content something to recognise in the result.
        bgVideo[0] = 7;
        File bg = write(new File(template, "bg.mp4"), bgVideo);

        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF00FF00);
        File picFile = new File(app.getFilesDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picFile)) {
            // A 60 by 40 solid green bitmap saved as PNG stands as the user's picture.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AEConfigData.Element element = new AEConfigData.Element();
        element.setType(AEConfigData.Element.TYPE_IMAGE);
        // The element's key equals the asset id in AE_JSON, tying the picture to that asset.
        element.setAeKey("image_0");
        element.setImagePath(picFile.getAbsolutePath());

        File dest = new File(app.getFilesDir(), "out/my_template.mp4");
        dest.getParentFile().mkdirs();
        AETempRecordTask task = new AETempRecordTask(json, dest.getAbsolutePath());
        task.setBgVideoFile(bg);
        // The size given, 300 by 200, is the asset's own size in AE_JSON.
        task.setReplaceImages(new String[]{"image_0"},
                new AERangeElementLayout.ElementSize[]{new AERangeElementLayout.ElementSize(300, 200, element)}, 1);
        // Maps the text layer's current text to the user's text.
        task.setReplaceTexts(new String[]{"标题"}, new String[]{"我的视频"});
        // Slot 0 takes the finished path, slot 1 "cancel" or the failure message; the wait ends on
        // either.
        final String[] result = new String[2];
        task.setOnRecordListener(new AETempRecordTask.OnRecordListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCancel() {
                result[1] = "cancel";
            }

            @Override
            public void onFailed(String message) {
                result[1] = message;
            }

            @Override
            public void onFinish(String destPath) {
                result[0] = destPath;
            }
        });
        task.start();

        assertTrue(TestLooper.waitFor(() -> result[0] != null || result[1] != null));
        assertNull(result[1]);
        // Success means no failure message and an output whose bytes are exactly the background
        // video's.
        assertArrayEquals(bgVideo, Files.readAllBytes(new File(result[0]).toPath()));
    }
    /** The record screen of a template with one editable picture asks the picture picker first, then shows its page. */
    @Test
    public void recordScreenShowsThePagesOnceThePickerReturns() throws Exception {
        AEConfigData config = new AEConfigData();
        AEConfigData.Element element = new AEConfigData.Element();
        element.setEid("e1");
        element.setType(AEConfigData.Element.TYPE_IMAGE);
        element.setCanEdit(true);
        element.setAeKey("image_0");
        config.setElements(new ArrayList<>(Collections.singletonList(element)));
        AEConfigData.Range.RangeElement inRange = new AEConfigData.Range.RangeElement();
        inRange.setEid("e1");
        AEConfigData.Range range = new AEConfigData.Range();
        range.setRangeElements(new ArrayList<>(Collections.singletonList(inRange)));
        // One editable image element e1 and one range holding it, so the screen has a single page.
        config.setRanges(new ArrayList<>(Collections.singletonList(range)));
        AEJsonData json = new AEJsonData();
        json.assets = new ArrayList<>();
        File template = new File(RuntimeEnvironment.getApplication().getFilesDir(), "template_2");
        template.mkdirs();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start() launches the record screen from the host with request code 111; the launched
        // intent is read back to build it.
        AETempRecordActivity.start(host, 111, new AETempData(), template.getAbsolutePath(), config, json);
        AETempRecordActivity record = Robolectric.buildActivity(AETempRecordActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // On opening, the screen first asks for a picture through an activity started for result.
        ShadowActivity.IntentForResult picker = shadowOf(record).getNextStartedActivityForResult();
        assertNotNull("the picture picker opens first", picker);
        WallpaperData picked = new WallpaperData();
        picked.url = new File(template, "picked.png").getAbsolutePath();
        ArrayList<WallpaperData> selection = new ArrayList<>();
        selection.add(picked);
        // The picker answers RESULT_OK with the selection under "key_select_datas"; the idle runs
        // what that posts before the index text is read.
        shadowOf(record).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key_select_datas", selection));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/1", ((TextView) record.findViewById(R.id.index_tv)).getText().toString());
    }

    /** A template downloaded before, whose title is red, is read again with the red title. */
    @Test
    public void cachedTemplateKeepsItsTextColor() throws Exception {
        // The folder is the template dir with the id 31 appended, the same id the task is given,
        // so the task finds this copy on disk.
        File template = new File(App.getConfig().config().getAETemplateDir() + 31);
        template.mkdirs();
        // fc [1,0,0] on the 0 to 1 scale is red: 1 × 255 = 0xff, then 0 and 0, hence "0xff0000"
        // below.
        write(new File(template, "data.json"), TxtEncryptUtil.encrypt(
                AE_JSON.replace("\"fc\":[1,1,1]", "\"fc\":[1,0,0]").getBytes(StandardCharsets.UTF_8)));
        AEConfigData[] parsed = new AEConfigData[1];
        AETempDownloadTask task = new AETempDownloadTask(1, null, 31, null);
        task.setDownloadListener(new AETempDownloadTask.IAETempDownloadListener() {
            @Override
            public void onParseAETemp(AEConfigData config, AEJsonData json) {
                parsed[0] = config;
            }
        });
        // No download source is given, so the parse callback can only come from the folder written
        // above.
        task.start();

        assertTrue(TestLooper.waitFor(() -> parsed[0] != null));
        // The text layer is last in AE_JSON's layers and is expected last among the parsed
        // elements.
        AEConfigData.Element title = parsed[0].getElements().get(parsed[0].getElements().size() - 1);
        assertEquals("title", title.getAeKey());
        assertEquals("0xff0000", title.getTextColor());
    }
}
