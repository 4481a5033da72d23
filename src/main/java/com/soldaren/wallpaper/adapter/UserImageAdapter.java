/*
 * Binds a grid of a user's wallpapers and videos: title, a video marker, a delete button and a
 * preview image. getImageUrl chooses the preview source by item type. Delete taps pass the item
 * and its position to an optional OnItemDeleteClickListener.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;

public class UserImageAdapter extends CommonAdapter<BaseData> {
    private OnItemDeleteClickListener deleteClickListener;

    public UserImageAdapter(Activity activity, MelnodexList<BaseData> mDatas) {
        super(activity, mDatas, R.layout.wallpaperdd_item_user_image);
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    protected void convert(ViewHolder holder, final BaseData data, final int position) {
        if (data == null) {
            return;
        }
        holder.setText(R.id.title_tv, data.getName());
        // Only VideoData rows show the video marker; the same flag is reused to pick the image
        // source.
        boolean isVideo = (data instanceof VideoData);
        holder.setVisible(R.id.video_iv, isVideo);

        holder.setOnClickListener(R.id.delete_ib, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.onDeleteClick(data, position);
                }
            }
        });

        // A null URL from getImageUrl is passed to the image loader as it is.
        ImageLoaderUtil.displayListImage(getImageUrl(data, isVideo), (ImageView) holder.getView(R.id.pic_iv));
    }

    /**
     * WallpaperData prefers its localPath when that path is non-empty and the file exists, and
     * otherwise uses url. VideoData uses thumb_url when it is non-empty. Every other case returns
     * null.
     */
    private String getImageUrl(BaseData data, boolean isVideo) {
        if (data instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData)data;
            // The existence check makes a removed local file fall back to the remote url.
            if(!StringUtils.isEmpty(wallpaperData.localPath) && FileUtil.fileExists(wallpaperData.localPath)) {
                return wallpaperData.localPath;
            }
            return wallpaperData.url;
        } else if (isVideo) {
            VideoData videoData = (VideoData)data;
            if(!StringUtils.isEmpty(videoData.thumb_url)) {
                return videoData.thumb_url;
            }
            return null;
        }
        return null;
    }

    /**
     * pos is the position captured when the row was last bound.
     */
    public interface OnItemDeleteClickListener {
        void onDeleteClick(BaseData baseData, int pos);
    }

}
