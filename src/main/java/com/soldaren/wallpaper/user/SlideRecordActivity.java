/*
 * Works as a pass-through screen: onCreate opens the local media picker for up to nine items at
 * once, and onActivityResult either sends the picked items to the slide video preview or gives up.
 * Every path through onActivityResult calls finish. It logs a success event when items reach the
 * preview and a cancel event otherwise.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.utils.ConvertUtil;

import java.util.ArrayList;

public class SlideRecordActivity extends BaseActivity {
    /**
     * Matched in onActivityResult; a result with any other request code falls into the cancel
     * branch.
     */
    private static final int REQUEST_PICK_IMAGES = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, SlideRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 图片视频合成
        if (requestCode == REQUEST_PICK_IMAGES && resultCode == RESULT_OK) {
            // A null intent is treated as a cancelled pick: the activity closes and the cancel
            // event is logged.
            if (data == null) {
                finish();
                UmengEvent.logSlideRetention("图片生成视频-选择图片取消");
                return;
            }

            // A raw list read from the picker's key_select_datas extra. If it is null, the pick is
            // handled as cancelled.
            ArrayList localDatas = data.getParcelableArrayListExtra("key_select_datas");
            if (localDatas == null) {
                finish();
                UmengEvent.logSlideRetention("图片生成视频-选择图片取消");
                return;
            }
            // The 9 passed here matches setSelectMaxSize(9) in onCreate.
            SlideVideoComponent.Ins.service().startSlidePreviewActivity(mActivity, "图片转视频", null, -1,
                    ConvertUtil.convertToSlideDataList(localDatas, 9)
            );
            UmengEvent.logSlideRetention("图片转视频-选择图片成功");
            finish();
        } else {
            finish();
            UmengEvent.logSlideRetention("图片生成视频-选择图片取消");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opens the picker in select mode, capped at nine items; its result returns under
        // REQUEST_PICK_IMAGES.
        LocalDataOption option = new LocalDataOption()
                .setPageType(LocalDataOption.EPageType.SELECT)
                .setDataType(253)
                .setSelectMaxSize(9);
        LocalDataActivity.startForResult(mActivity, REQUEST_PICK_IMAGES, option);
    }
}
