package com.soldaren.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * Local pictures and videos: the user page opens the local list, which scans the device and says when it holds
 * none.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void userPageOpensLocalPicturesAndVideos() throws Exception {
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.mycenter_rl).performClick();
        assertTrue(Screens.waitFor(() -> main.getCurrentPage().getInstance().getView() != null, 5));

        main.getCurrentPage().getInstance().getView().findViewById(R.id.localdata_rl).performClick();
        LocalDataActivity local = Screens.openNext(main, LocalDataActivity.class);

        assertTrue("the empty device shows its prompt", Screens.waitFor(() -> {
            View prompt = local.findViewById(R.id.empty_prompt_rl);
            return prompt != null && prompt.getVisibility() == View.VISIBLE;
        }, 20));
        assertEquals("没有找到本地图片和视频", ((TextView) local.findViewById(R.id.empty_prompt_tv)).getText().toString());
    }
}
