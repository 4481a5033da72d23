/*
 * Handles the confirm button of a dialog that removes a post from the user's favorites. On success
 * it drops the cached favorite id, tells the adapter and calls the optional listener; otherwise it
 * shows a failure toast. The dialog is dismissed either way.
 */
package com.soldaren.wallpaper.adapter;

import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.list.UserFavoratePostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.PostData;

class PostFavoriteRemoveClickListener implements DDAlertDialog.OnClickListener {
	final PostListAdapter adapter;
	final int position;
	final PostData postData;

	PostFavoriteRemoveClickListener(PostListAdapter adapter, int position, PostData postData) {
		this.adapter = adapter;
		this.position = position;
		this.postData = postData;
	}

	@Override
	public void onClick(DDAlertDialog dialog) {
		// Removal counts only when the adapter's list is a favorites list and its removeData
		// reports success; any other list goes straight to the failure branch.
		if (adapter.mData instanceof UserFavoratePostList
				&& ((UserFavoratePostList) adapter.mData).removeData(position)) {
			// 移除收藏的post id缓存
			WallpaperListManager.getInstance().getUserFavoratePostIdList()
					.removeById(postData.getId(), true);
			adapter.notifyDataItemRemoved(position);
			if (adapter.deleteFavorateListener != null) {
				adapter.deleteFavorateListener.onDeleteFavorate(position, postData);
			}
			dialog.dismiss();
		} else {
			ToastUtil.showShort("取消收藏失败！");
			dialog.dismiss();
		}
	}
}
