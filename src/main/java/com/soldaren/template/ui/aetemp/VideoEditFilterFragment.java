/*
 * Shows a horizontal list of filter previews and reports the chosen filter type to the host
 * through IAETempFilter. onCreate builds an empty list, a bitmap cache and a FilterGenerateTask,
 * and both the adapter and the generation callback share that list and cache. onActivityCreated
 * starts generation when the list is empty. Each generated frame appends one bitmap and one
 * FilterInfo in step, so a list position and a cache index point to the same filter. onDestroy
 * cancels the task and clears the cache.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansosdk.videoeditor.FilterLibrary;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.template.R;

import java.util.ArrayList;

public class VideoEditFilterFragment extends BaseFragment {
    private static final String TAG = "VideoEditFilterFragment";

    /**
     * Filled only by the generation callback, in the same order as filterInfos.
     */
    private IBitmapCache bitmapCache;
    private ArrayList<VideoEditFilterAdapter.FilterInfo> filterInfos;
    private VideoEditFilterAdapter filterAdapter;
    private FilterGenerateTask filterGenerateTask;
    private IAETempFilter aeTempFilter;

    public interface IAETempFilter {
        void switchFilterTo(FilterLibrary.FilterType type);
    }

    /**
     * The arguments bundle is empty. The host callback is kept in a field rather than in the
     * arguments.
     */
    public static VideoEditFilterFragment newInstance(IAETempFilter aeTempFilter) {
        Bundle args = new Bundle();

        VideoEditFilterFragment fragment = new VideoEditFilterFragment();
        fragment.setArguments(args);
        fragment.setAETempFilter(aeTempFilter);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Generation starts only if the list holds no entries yet. The task must already exist,
        // which onCreate ensures.
        if (filterInfos.size() == 0) {
            filterGenerateTask.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filterInfos = new ArrayList<>();
        bitmapCache = new BitmapLruCache();
        filterGenerateTask = new FilterGenerateTask();
        // Each preview bitmap is requested at 56 by 80 dp, converted with DensityUtil.
        filterGenerateTask.setBmpSize((int) DensityUtil.dp2px(56), (int) DensityUtil.dp2px(80));
        filterGenerateTask.setOnFilterGenerateListener(new FilterGenerateCallback());

        filterAdapter = new VideoEditFilterAdapter(mActivity, bitmapCache, filterInfos);
        // The position is ignored; only the filter type is passed on to the host.
        filterAdapter.setOnFilterSelectListener((position, info) -> {
            if (aeTempFilter != null) {
                aeTempFilter.switchFilterTo(info.filterType);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.template_fragment_ae_temp_filter, container, false);
        RecyclerView filterRecyclerView = root.findViewById(R.id.filter_rv);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        int space = (int) DensityUtil.dp2px(5);
        // The horizontal list gets 5 dp item spacing, with the other two decoration values at
        // three times that.
        filterRecyclerView.addItemDecoration(new LinearItemDecoration(space,
                space * 3, space * 3));
        filterRecyclerView.setAdapter(filterAdapter);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here stops further previews. The field is then nulled so the task is not
        // reused.
        if (filterGenerateTask != null) {
            filterGenerateTask.cancel();
            filterGenerateTask = null;
        }

        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    public void setAETempFilter(IAETempFilter aeTempFilter) {
        this.aeTempFilter = aeTempFilter;
    }

    /**
     * Each output frame adds its bitmap and its FilterInfo in the same call, which keeps the two
     * collections index-aligned, and then rebinds the whole list.
     */
    private class FilterGenerateCallback implements FilterGenerateTask.OnFilterGenerateListener {

        @Override
        public void onOutFrame(FilterLibrary.FilterType type, Bitmap bitmap) {
            if (bitmapCache != null) {
                bitmapCache.add(bitmap);
            }

            if (filterInfos != null) {
                filterInfos.add(new VideoEditFilterAdapter.FilterInfo(type.getName(), type));
            }

            if (filterAdapter != null) {
                filterAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Nothing to do on completion, because every frame has already refreshed the list.
         */
        @Override
        public void onCompleted() {

        }
    }
}
