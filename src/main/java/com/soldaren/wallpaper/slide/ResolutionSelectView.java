/*
 * Lists every EResolution in a horizontal, spaced row and tracks which one is selected, starting
 * at SUPER. The other two constructors lead to the three-argument one, which stores the context
 * and builds the list, so the adapter exists before any setter runs. A tap changes the selection
 * and notifies the listener, except while the preview status is ENCODING, when a toast is shown
 * instead. Each entry also shows an ad label depending on its resolution and on ad availability.
 */
package com.soldaren.wallpaper.slide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;

import java.util.Arrays;
import java.util.List;

public class ResolutionSelectView extends FrameLayout {
	private List<EResolution> resolutions;
	private Context mContext;
	private EResolution selectedResolution = EResolution.SUPER;
	private ResolutionAdapter adapter;
	private OnSelectListener selectListener;
	private SlideStatus mStatus;

	public interface OnSelectListener {
		void onSelect(EResolution resolution);
	}

	public ResolutionSelectView(@NonNull Context context) {
		this(context, null);
	}

	private void init() {
		// A fixed-size list in enum declaration order; positions never change, and the click
		// handlers rely on this because they keep the position they were bound with.
		resolutions = Arrays.asList(EResolution.values());

		View root = LayoutInflater.from(mContext).inflate(R.layout.wallpaperdd_resolution_select_view, this, true);

		RecyclerView recyclerView = root.findViewById(R.id.content_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		// The gap between entries is 20 dp converted to pixels.
		recyclerView.addItemDecoration(new LinearItemDecoration(CommonUtils.dip2px(20)));

		adapter = new ResolutionAdapter();
		recyclerView.setAdapter(adapter);
	}

	public void setDefaultResolution(EResolution resolution) {
		if (resolution != null) {
			selectedResolution = resolution;
			// This only rebinds the highlight; the listener is not told about the change.
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setPreviewStatus(SlideStatus status) {
		// Null is ignored, so once set, the status can be replaced but not cleared.
		if (status != null) {
			mStatus = status;
		}
	}

	private class ResolutionAdapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
			holder
					.setText(R.id.text_tv, resolutions.get(i).getDesc())
					.setSelected(R.id.text_tv, resolutions.get(i) == selectedResolution);

			holder.setOnClickListener(R.id.main_item, v -> {
				if (mStatus == SlideStatus.ENCODING) {
					ToastUtil.showShort("正在录制，无法更换分辨率");
					return;
				}
				// A tap changes nothing unless a listener is set and the tapped entry differs from
				// the current one, so tapping the selected entry again sends no event.
				if (selectListener != null && resolutions != null && resolutions.get(i) != selectedResolution) {
					selectedResolution = resolutions.get(i);
					adapter.notifyDataSetChanged();
					selectListener.onSelect(selectedResolution);
				}
			});

			// The ad label needs both the resolution to require a reward ad and the ad check to
			// pass.
			holder.setVisible(R.id.ad_tv, resolutions.get(i).needRewardAd() && WallpaperddRewardAd.isAdEnable(1002));
		}

		@Override
		public int getItemCount() {
			return resolutions.size();
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			return ViewHolder.createViewHolder(mContext, viewGroup, R.layout.wallpaperdd_item_resolution_select);
		}
	}


	public ResolutionSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ResolutionSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
}
