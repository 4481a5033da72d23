package com.soldaren.wallpaper.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 上传: 图片转视频录制完成后的弹窗里点上传, 登录用户进入上传页, 写上描述后上传, 视频和封面传到上传服务器, 结果报告给服务器.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** The user logs out again: the app's data singletons outlive a test in Robolectric's sandbox. */
    @After
    public void logout() {
        WallpaperLoginUtils.getInstance().logout();
    }

    /** The view of the window the popup shows that holds the given id. */
    private static View findInWindows(int id) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the last toast (ToastUtil writes it into the toast's own layout). */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.soldaren.common.R.id.text_tv)).getText().toString();
    }

    @Test
    public void recordedVideoIsUploadedFromTheFinishPopup() throws Exception {
        DataManager dataManager = AppDepend.Ins.provideDataManager();
        dataManager.setUserToken("token-7");
        dataManager.setUserServerId(7);
        dataManager.setUserNickname("小明");
        dataManager.setUserFrom("qq");

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File video = new File(dir, "slide.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        File cover = new File(dir, "slide_cover.png");
        Bitmap bitmap = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(cover)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // 图片转视频录制完成: 组件回调应用的配置, 弹出录制完成弹窗
        Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
        com.soldaren.slidevideo.App.getConfig().config().onVideoRecordComplete(preview, video.getAbsolutePath(), cover.getAbsolutePath(), 6);
        View upload = findInWindows(R.id.upload_fl);
        assertNotNull("the record finish popup offers upload", upload);
        upload.performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(UploadEntranceActivity.class.getName(), next.getComponent().getClassName());
        UploadEntranceActivity entrance = Robolectric.buildActivity(UploadEntranceActivity.class, next).setup().get();

        ((EditText) entrance.findViewById(R.id.desc_et)).setText("我的图片视频");
        entrance.findViewById(R.id.upload_tv).performClick();
        assertTrue("upload finished", TestLooper.waitFor(entrance::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(entrance).getResultCode());
        assertEquals("上传成功，审核通过后即可看到", latestToast());

        // 服务器收到了报告: 该用户的帖子里有这条(审核中)
        HttpURLConnection posts = (HttpURLConnection) new URL(
                "http://main.example/wallpaper/wplist.php?type=userpost&poster_suid=7").openConnection();
        try (InputStream in = posts.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("\"text\":\"我的图片视频\"") && body.contains("\"video\":1"));
        }
    }
}
