/*
 * Drives the upload path end to end under Robolectric against TestServer: DataManager is given a
 * user, UserFragment's head opens UserDetailActivity, its 发布 button opens UploadEntranceActivity,
 * and a PNG written to the app's files dir is handed back as LocalDataActivity's pick. Each next
 * screen is built by hand from the intent the previous one started, and each result goes back
 * through receiveResult, so the steps only work in this order. Server work is awaited with
 * TestLooper.waitFor, and the user is logged out after the test because the login lives in app
 * singletons.
 */
package com.soldaren.wallpaper.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.TestLooper;
import com.soldaren.TestServer;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserPostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.user.UserFragment;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 上传: 登录用户从「我的」进入个人主页, 还没有帖子时点发布, 选一张本地图片写上描述后上传, 图片传到上传服务器,
 * 帖子报告给服务器; 回到个人主页, 列表里有了这条审核中的帖子.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // TestServer answers the app's login, upload and post-list requests for every test in the
        // class.
        TestServer.start();
    }

    /** The user logs out again: the app's data singletons outlive a test in Robolectric's sandbox. */
    @After
    public void logout() {
        WallpaperLoginUtils.getInstance().logout();
    }

    /** The text of the last toast (ToastUtil writes it into the toast's own layout). */
    private static String latestToast() {
        // Null when no toast was shown; the assertion on the upload toast then fails with a null
        // instead of a text.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.soldaren.common.R.id.text_tv)).getText().toString();
    }

    @Test
    public void ownPostListUploadsAPicture() throws Exception {
        DataManager dataManager = AppDepend.Ins.provideDataManager();
        // The token and server id set here must match those passed to getUserPostList at the end,
        // or that call returns a different list than the page shows.
        dataManager.setUserToken("token-7");
        dataManager.setUserServerId(7);
        dataManager.setUserNickname("小明");
        dataManager.setUserFrom("qq");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment userFragment = UserFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, userFragment).commitNow();
        // Nothing starts the activity, so the started intent is read from the host's shadow and
        // the screen is built from it.
        userFragment.getView().findViewById(R.id.user_detail_top_rl).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, next).setup().get();

        // A one-slot array lets the polling lambda hand the found view out, since a lambda cannot
        // assign a local.
        View[] publish = new View[1];
        assertTrue("own empty post list offers 发布", TestLooper.waitFor(() -> {
            publish[0] = detail.findViewById(R.id.upload_tv);
            // Shown only once the empty post list has loaded, so polling waits for the server's
            // answer.
            return publish[0] != null && publish[0].isShown();
        }));
        publish[0].performClick();
        ShadowActivity.IntentForResult entrance = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UploadEntranceActivity.class.getName(), entrance.intent.getComponent().getClassName());
        UploadEntranceActivity upload = Robolectric.buildActivity(UploadEntranceActivity.class, entrance.intent).setup().get();

        // 选择本地图片 (本地图片页把选中的图片交回来)
        upload.findViewById(R.id.select_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(LocalDataActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A 64x48 green PNG; width and height below match it, so the upload sees the real size.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WallpaperData picture = new WallpaperData();
        picture.url = file.getAbsolutePath();
        picture.localPath = file.getAbsolutePath();
        picture.width = 64;
        picture.height = 48;
        ArrayList<WallpaperData> selected = new ArrayList<>();
        selected.add(picture);
        // One picture under KEY_SELECT_DATAS, hence the label reads 已选择 1 个.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(LocalDataActivity.KEY_SELECT_DATAS, selected));
        assertEquals("已选择 1 个", ((TextView) upload.findViewById(R.id.selected_tv)).getText().toString());

        ((EditText) upload.findViewById(R.id.desc_et)).setText("我的壁纸");
        upload.findViewById(R.id.upload_tv).performClick();
        // The entrance finishes itself only after the picture reaches the upload server and the
        // post is reported.
        assertTrue("upload finished", TestLooper.waitFor(upload::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals("上传成功，审核通过后即可看到", latestToast());

        // 回到个人主页: 帖子列表重新加载, 有了刚发布的帖子
        shadowOf(detail).receiveResult(entrance.intent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
        UserPostList posts = WallpaperListManager.getInstance().getUserPostList(7, "token-7");
        RecyclerView list = detail.findViewById(R.id.list_rv);
        // Waits for exactly one post, the one just uploaded, and for the list to be visible
        // instead of 发布.
        assertTrue("the new post is listed", TestLooper.waitFor(() -> posts.getListSize() == 1 && list.isShown()));
        assertEquals("我的壁纸", posts.getListData(0).getText());
    }
}
