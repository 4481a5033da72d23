/*
 * Shows one GIF entry on a detail page inside a GifListFragment parent, which it calls to close or
 * to step to the previous or next entry. The entry comes from the arguments when the view is
 * created and is displayed in onActivityCreated. The parent can push another entry through
 * onChooseGif. After onDestroyView the view fields are null, so onChooseGif does nothing. Sharing
 * works only once the GIF file is in the cache.
 */
package com.soldaren.wallpaper.gif;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

/**
 * 表情详情
 */

public class GifDetailFragment extends BaseFragment {

    /**
     * newInstance stores nothing under this key. A caller must put the parcelable here before the
     * view is created, or the page starts in the load-failed state.
     */
    public static final String KEY_GIF_LIST_DATA = "gif_list_data";

    private View rootView;
    private GifImageView gifImageView;
    private TextView progressTextView;
    private TextView contentTextView;
    private DownloadProgressView progressView;

    private GifListData gifListData;
    private GifListFragment listFragment;

    public static GifDetailFragment newInstance() {
        Bundle args = new Bundle();
        GifDetailFragment fragment = new GifDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The entry is shown only here, once onCreateView has filled every view field, so the
        // guard in onChooseGif passes.
        onChooseGif(gifListData);
    }

    public void onChooseGif(GifListData data) {
        // 判断当前fragment视图是否已销毁，若已销毁则直接返回
        if (rootView == null || progressTextView == null || contentTextView == null || gifImageView == null || progressView == null) {
            // Returning here makes late calls from the parent harmless after the view is torn
            // down.
            return;
        }

        if (data == null) {
            // The stored entry is cleared so that share reports failure, and a retry tap comes
            // back to this branch until the parent supplies data.
            gifListData = null;
            progressTextView.setVisibility(View.VISIBLE);
            progressTextView.setText("图片加载失败,点击重试");
            return;
        }

        this.gifListData = data;
        contentTextView.setText(gifListData.getName());

        // -1 is passed as the fallback id. The target width is the screen width minus 10 dp, for
        // example 1080 − 30 = 1050 px at density 3.
        GifHelper.displayImage(ConvertUtil.convertToInt(gifListData.getId(), -1), gifListData.getLink(), gifListData.getThumblink(), ScreenUtil.getScreenWidth() - CommonUtils.dip2px(10.0F), gifImageView, progressView, progressTextView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The entry is read again on each view creation. After onDestroyView clears it, a
        // recreated view returns to the argument entry.
        gifListData = getArguments().getParcelable(KEY_GIF_LIST_DATA);
        // The cast assumes the parent fragment is a GifListFragment, and any other parent throws
        // here.
        listFragment = (GifListFragment) getParentFragment();

        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_gif_detail, container, false);
        gifImageView = (GifImageView) rootView.findViewById(R.id.gif_piv);
        progressTextView = (TextView) rootView.findViewById(R.id.progress_tv);
        contentTextView = (TextView) rootView.findViewById(R.id.content_tv);
        progressView = (DownloadProgressView) rootView.findViewById(R.id.progress_pw);

        // Tapping the failure text retries the load of the current entry, and fast repeat taps are
        // ignored.
        progressTextView.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            onChooseGif(gifListData);
        });

        rootView.findViewById(R.id.weixin_share_iv).setOnClickListener(v -> share(ShareMedia.WEIXIN));
        rootView.findViewById(R.id.qq_share_iv).setOnClickListener(v -> share(ShareMedia.QQ));
        rootView.findViewById(R.id.close_iv).setOnClickListener(v -> listFragment.exitDetailFragment());
        rootView.findViewById(R.id.gif_arrow_left_iv).setOnClickListener(v -> listFragment.selectLast());
        rootView.findViewById(R.id.gif_arrow_right_iv).setOnClickListener(v -> listFragment.selectNext());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every field is cleared so the fragment holds no views or parent reference while its view
        // is gone. onChooseGif relies on these nulls.
        gifListData = null;
        listFragment = null;
        rootView = null;
        gifImageView = null;
        progressTextView = null;
        contentTextView = null;
        progressView = null;
    }

    private void share(ShareMedia shareMedia) {
        // 获取当前显示的gif地址
        if (gifListData == null) {
            ToastUtil.showShort("分享失败");
            return;
        }

        // The cache file exists only after GifHelper has finished downloading the link, so its
        // presence gates sharing.
        String cachePath = GifHelper.getCachePath(mActivity, gifListData.getLink());
        if (!new File(cachePath).exists()) {
            ToastUtil.showShort("图片加载完成才能分享哦~");
            return;
        }

        // The id uses the same -1 fallback as display, and the cached file path is passed along
        // with the link.
        WallpaperShareUtils.shareGif(mActivity, shareMedia, ConvertUtil.convertToInt(gifListData.getId(), -1), gifListData.getLink(), cachePath);
    }
}
