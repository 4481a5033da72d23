/*
 * Adds a post to the shared favourite post id list from WallpaperListManager. A null post, an id
 * <= 0 or a post already in the list is refused with a toast instead.
 */
package com.soldaren.wallpaper.listeners;

import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.PostData;

public class CommonFavorateClickListener implements IFavorateClickListener {

    @Override
    public void onFavorateClick(PostData postData) {
        if (postData == null || postData.getId() <= 0) {
            ToastUtil.showShort("收藏失败");
            return;
        }
        // This is the same cached instance the manager hands out to other callers, so they see the
        // addition.
        DBList mPostIdDataList = WallpaperListManager.getInstance()
                .getUserFavoratePostIdList();
        if (mPostIdDataList.isInList(postData.getId())) {
            ToastUtil.showShort("您已经收藏了该帖子");
            return;
        }
        // 加入收藏帖子列表
        mPostIdDataList.addData(postData, true);
        ToastUtil.showShort("收藏成功");
    }
}
