/*
 * Presents every EResolution as a horizontal row of labels, marks the selected one and reports a
 * new choice to a listener. The constructors inflate the layout and create the adapter, so
 * setDefaultResolution only works after construction. setPreviewStatus tells the view when
 * recording is running, and taps are then refused. Each row shows an ad marker only when its
 * resolution is flagged for ads and the app configuration enables them.
 */
package com.soldaren.slidevideo.slide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.R;

import java.util.Arrays;
import java.util.List;

/**
 * 分辨率
 */
public class ResolutionSelectView extends FrameLayout {
    private Context context;
    private ResolutionAdapter adapter;
    private List<EResolution> resolutions;
    /**
     * Starts as SUPER, so that row is highlighted until setDefaultResolution or a tap changes it.
     */
    private EResolution selectedResolution = EResolution.SUPER;
    private OnSelectListener listener;
    private ESlidePreviewStatus previewStatus;


    public ResolutionSelectView(Context context) {
        this(context, null);
    }

    public void setDefaultResolution(EResolution defaultResolution) {
        // Null is ignored and keeps the current selection; this path never notifies the listener.
        if(defaultResolution != null) {
            selectedResolution = defaultResolution;
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnSelectListener{
        void onSelect(EResolution resolution);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setPreviewStatus(ESlidePreviewStatus status) {
        // Null is ignored, so the last non-null status stays in force.
        if(status != null) {
            this.previewStatus = status;
        }
    }

    public ResolutionSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResolutionSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Rows follow the enum's declaration order: 1080P, 720P, 480P.
        resolutions = Arrays.asList(EResolution.values());
        RecyclerView recyclerView = LayoutInflater.from(context).inflate(R.layout.slidevideo_resolution_select_view, this, true).findViewById(R.id.content_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new LinearItemDecoration((int) DensityUtil.dp2px(20)));
        adapter = new ResolutionAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class ResolutionAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return resolutions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.setText(R.id.text_tv, resolutions.get(position).getDesc())
                    .setSelected(R.id.text_tv, resolutions.get(position) == selectedResolution);
            // While the status is ENCODING, a tap only shows a toast. Otherwise a tap on the row
            // already selected does nothing, and a tap on a new row selects it, redraws all rows,
            // then tells the listener. With no listener set, taps change nothing.
            holder.setOnClickListener(R.id.main_item, view -> {
                if(previewStatus == ESlidePreviewStatus.ENCODING) {
                    ToastUtil.showShort("正在录制，无法更换分辨率");
                    return;
                }
                if(listener != null && resolutions != null && resolutions.get(position) != selectedResolution) {
                    selectedResolution = resolutions.get(position);
                    adapter.notifyDataSetChanged();
                    listener.onSelect(selectedResolution);
                }
            });
            // The ad marker needs both the resolution's own flag and the app-wide config switch,
            // so STANDARD never shows it.
            boolean isShowAd = resolutions.get(position).isShowAd();
            if(isShowAd) {
                isShowAd = App.getConfig().config().isShowSlideVideoAd();
            }
            holder.setVisible(R.id.ad_tv, isShowAd);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return ViewHolder.createViewHolder(context, parent, R.layout.slidevideo_item_resolution_select);
        }
    }
}
