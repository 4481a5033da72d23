/*
 * Binds music choices to list items: an icon and a name per entry. The entry type picks the look:
 * types 1, 2 and 3 get fixed local icons centered on their own background shapes. Any other type
 * loads its image from imageUrl through ImageLoader, with center crop.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.template.R;

import java.util.List;

public class VideoEditMusicAdapter extends CommonAdapter<VideoEditMusicAdapter.MusicInfo> {
    private static final String TAG = "VideoEditMusicAdapter";
    /**
     * Passed to ImageLoader.bindImage together with each entry's image URL.
     */
    private Fragment fragment;

    public static class MusicInfo {
        /**
         * The meaning of each type value is given by the constructor's parameter doc below and by
         * the branches in convert.
         */
        int type;
        String name;
        String id;
        String imageUrl;

        /**
         * 构造函数
         *
         * @param type     1原声，2静音，3音乐库
         * @param name     音乐名称
         * @param id       音乐id
         * @param imageUrl 音乐图片url
         */
        public MusicInfo(int type, String name, String id, String imageUrl) {
            this.type = type;
            this.name = name;
            this.id = id;
            this.imageUrl = imageUrl;
        }
    }

    public VideoEditMusicAdapter(Fragment fragment, Activity context, List<MusicInfo> datas) {
        super(context, new AdapterListData(datas), R.layout.template_item_ae_temp_edit_music);
        this.fragment = fragment;
    }

    @Override
    protected void convert(ViewHolder holder, MusicInfo info, int position) {
        ImageView imageView = holder.getView(R.id.image_iv);

        // Each branch sets the background, the image and the scale type, so a recycled item keeps
        // nothing from the entry it showed before.
        if (info.type == 1) { // 原配乐
            imageView.setBackgroundResource(R.drawable.template_ae_temp_edit_music_image_raw_shape);
            imageView.setImageResource(R.drawable.template_item_ae_temp_edit_music_raw);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else if (info.type == 2) { // 无配乐
            imageView.setBackgroundResource(R.drawable.template_ae_temp_edit_music_image_no_shape);
            imageView.setImageResource(R.drawable.template_item_ae_temp_edit_music_no);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else if (info.type == 3) { // 音乐库
            imageView.setBackgroundResource(R.drawable.template_ae_temp_edit_music_image_lib_shape);
            imageView.setImageResource(R.drawable.template_item_ae_temp_edit_music_lib);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else { // 其他的默认的配乐
            imageView.setBackgroundResource(R.drawable.template_ae_temp_edit_music_image_default_shape);
            ImageLoader.bindImage(fragment, info.imageUrl, imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The name is set for every type, whichever branch ran.
        holder.setText(R.id.name_tv, info.name);
    }
}
