/*
 * Shows a full-screen popup that lists every EResolution value in a vertical RecyclerView and
 * highlights the current choice. Tapping a row only changes the selection kept in this window. The
 * save button reports that selection through OnSelectListener and then closes the popup. Tapping
 * the backdrop closes it without reporting anything. Reward-ad hints appear only when the app
 * config enables reward ads: the banner then shows, and so does a label on rows whose resolution
 * has isShowAd set.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.BasePopupWindow;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.template.App;
import com.soldaren.template.R;

import java.util.Arrays;
import java.util.List;

/**
 * 选择分辨率
 */
public class SelectResolutionPopupWindow extends BasePopupWindow {
    private Context context;
    private View contentView;
    private List<EResolution> resolutions;
    private OnSelectListener onSelectListener;
    private ResolutionAdapter adapter;

    /**
     * The constructor overwrites this; it is also what save reports when the user never taps a
     * row.
     */
    private EResolution selectedResolution = EResolution.SUPER;
    public interface OnSelectListener {
        void onSelect(EResolution template);
    }

    public SelectResolutionPopupWindow(Context context, EResolution resolution) {
        super(context);
        this.context = context;
        this.selectedResolution = resolution;
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_dialog_resolution_select, null);
        // Rows follow enum declaration order, and Arrays.asList gives a fixed-size list, so
        // positions stay stable.
        resolutions = Arrays.asList(EResolution.values());

        RecyclerView resolutionRv = contentView.findViewById(R.id.content_rv);
        resolutionRv.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        resolutionRv.addItemDecoration(new LinearItemDecoration(2, true));

        adapter = new ResolutionAdapter();
        resolutionRv.setAdapter(adapter);

        // The listener is read at click time, so setOnSelectListener can be called after
        // construction.
        contentView.findViewById(R.id.save_btn).setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onSelect(selectedResolution);
            }
            dismiss();
        });

        View adTipLl = contentView.findViewById(R.id.ad_tip_ll);
        if (App.getConfig().config().isShowRewardAd()) {
            adTipLl.setVisibility(View.VISIBLE);
        } else {
            adTipLl.setVisibility(View.GONE);
        }

        // The content view fills the screen, so a tap that misses the inner widgets lands here and
        // closes without calling onSelect.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
    /**
     * Centred on the activity's content root, which must already be attached.
     */
    public void show(Activity activity) {
        showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    private class ResolutionAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return resolutions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setText(R.id.text_tv, resolutions.get(position).getDesc())
                    .setSelected(R.id.text_tv, resolutions.get(position) == selectedResolution);
            // The position is captured at bind time, which holds because the list never changes. The
            // full refresh clears the old row's highlight.
            holder.setOnClickListener(R.id.main_item, v -> {
                // Tapping the row that is already selected does nothing, so no refresh happens.
                if (resolutions != null && resolutions.get(position) != selectedResolution) {
                    selectedResolution = resolutions.get(position);
                    adapter.notifyDataSetChanged();
                }
            });
            // The ad label needs both the per-resolution flag and the global reward-ad switch.
            boolean showAd = resolutions.get(position).isShowAd() && App.getConfig().config().isShowRewardAd();
            holder.setVisible(R.id.ad_tv, showAd);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return ViewHolder.createViewHolder(context, parent, R.layout.template_item_resolution_select);
        }
    }
}
